/*
 * Loads regex content filters from filter.yml in the plugin's data folder, first copying the
 * bundled default there if the file is absent, and compiles them per category. The constructor and
 * reload both rebuild the compiled map from the file. Both query methods run find() with every
 * compiled pattern, so a match anywhere in the text counts.
 */
package com.torbelix.playerPresents.manager;

import com.torbelix.playerPresents.PlayerPresents;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class FilterManager {
    private final PlayerPresents plugin;
    private FileConfiguration filterConfig;
    private File filterFile;
    /**
     * Maps each category to its compiled patterns. It holds only categories with at least one
     * regex that compiled.
     */
    private Map<String, List<Pattern>> compiledPatterns;

    public FilterManager(PlayerPresents plugin) {
        this.plugin = plugin;
        this.compiledPatterns = new HashMap<>();
        loadFilterConfig();
    }

    private void loadFilterConfig() {
        createFilterFileIfNotExists();
        filterConfig = YamlConfiguration.loadConfiguration(filterFile);
        compilePatterns();
        plugin.getLogger().info("Content filter loaded with " + compiledPatterns.size() + " categories");
    }

    private void createFilterFileIfNotExists() {
        filterFile = new File(plugin.getDataFolder(), "filter.yml");
        if (!filterFile.exists()) {
            plugin.saveResource("filter.yml", false);
        }
    }

    private void compilePatterns() {
        // Clearing first means a reload also drops categories that were removed from the file.
        compiledPatterns.clear();
        
        if (filterConfig == null || !filterConfig.contains("filters")) {
            plugin.getLogger().warning("No filters section found in filter.yml");
            return;
        }

        // Only the direct children of "filters" are treated as categories, and each one's regexes
        // are read from its "regexes" list.
        for (String category : filterConfig.getConfigurationSection("filters").getKeys(false)) {
            List<String> regexStrings = filterConfig.getStringList("filters." + category + ".regexes");
            List<Pattern> patterns = new ArrayList<>();
            
            for (String regexStr : regexStrings) {
                // A regex that fails to compile is logged and skipped, and the other regexes in
                // its category are still used.
                try {
                    patterns.add(Pattern.compile(regexStr));
                } catch (Exception e) {
                    plugin.getLogger().warning("Invalid regex in filter category '" + category + "': " + regexStr);
                }
            }
            
            if (!patterns.isEmpty()) {
                compiledPatterns.put(category, patterns);
            }
        }
    }

    /**
     * Null or empty text never counts as filtered.
     */
    public boolean isFiltered(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }

        for (List<Pattern> patterns : compiledPatterns.values()) {
            for (Pattern pattern : patterns) {
                if (pattern.matcher(text).find()) {
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * Returns the first category with a matching pattern, or null. Iteration follows HashMap
     * order, so when several categories match, which one is returned is not defined.
     */
    public String getFilteredCategory(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }

        for (Map.Entry<String, List<Pattern>> entry : compiledPatterns.entrySet()) {
            for (Pattern pattern : entry.getValue()) {
                if (pattern.matcher(text).find()) {
                    return entry.getKey();
                }
            }
        }
        
        return null;
    }

    public void reload() {
        loadFilterConfig();
    }

    public FileConfiguration getConfig() {
        return filterConfig;
    }
}
