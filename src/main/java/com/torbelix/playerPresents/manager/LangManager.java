/*
 * Loads every supported language file from the lang folder in the data folder into a map, picks
 * the active language from config.yml's language key, and returns messages by key with
 * placeholders replaced and formatting applied. The placeholder formats come from config.yml's
 * placeholders section and are exposed through getPlaceholderConfig, which GiftPresetsManager also
 * uses for gift names and lore. The constructor builds the placeholder config before loading
 * languages. reload rebuilds both, and it also runs the file updater on each language file before
 * loading it.
 */
package com.torbelix.playerPresents.manager;

import com.torbelix.playerPresents.util.ConfigUpdateUtil;
import com.torbelix.playerPresents.util.MessageFormatter;
import com.torbelix.playerPresents.util.PlaceholderConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Language Manager with external placeholder configuration
 */
public class LangManager {
    
    private final JavaPlugin plugin;
    private final Map<String, YamlConfiguration> languages = new HashMap<>();
    /**
     * This initial value is overwritten in the constructor by the config value or by the fallback.
     */
    private String currentLanguage = "en";
    private ConfigUpdateUtil updateUtil;
    private PlaceholderConfig placeholderConfig;
    /**
     * Each code maps to lang/lang_<code>.yml in both the data folder and the bundled resources.
     * isSupported checks against this list.
     */
    private static final String[] SUPPORTED_LANGS = {"cs", "en", "de", "es", "ru", "ja"};
    
    public LangManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.updateUtil = new ConfigUpdateUtil(plugin);
        this.currentLanguage = plugin.getConfig().getString("language", "en");
        
        // An unsupported value such as "fr" logs a warning and switches to en.
        if (!isSupported(currentLanguage)) {
            plugin.getLogger().warning("Language '" + currentLanguage + "' not supported. Falling back to 'en'");
            this.currentLanguage = "en";
        }
        
        // Load placeholder configuration
        loadPlaceholderConfig();
        
        loadLanguages();
    }
    
    /**
     * Load placeholder configuration from config.yml
     */
    private void loadPlaceholderConfig() {
        Map<String, String> placeholders = new HashMap<>();
        
        if (plugin.getConfig().contains("placeholders")) {
            for (String key : plugin.getConfig().getConfigurationSection("placeholders").getKeys(false)) {
                // When a key has no value, its format defaults to the key in braces; for example,
                // key "from" becomes "{from}".
                String format = plugin.getConfig().getString("placeholders." + key, "{" + key + "}");
                placeholders.put(key, format);
            }
        } else {
            // Fallback defaults
            placeholders.put("from", "{from}");
            placeholders.put("for", "{for}");
        }
        
        this.placeholderConfig = new PlaceholderConfig(placeholders);
        plugin.getLogger().info("Loaded placeholder configuration: " + placeholders);
    }
    
    private void loadLanguages() {
        File langFolder = new File(plugin.getDataFolder(), "lang");
        if (!langFolder.exists()) {
            langFolder.mkdirs();
        }
        
        // A file that is missing from the data folder is first copied from the bundled resource,
        // then loaded into the map.
        for (String lang : SUPPORTED_LANGS) {
            File langFile = new File(langFolder, "lang_" + lang + ".yml");
            
            if (!langFile.exists()) {
                plugin.saveResource("lang/lang_" + lang + ".yml", false);
            }
            
            try {
                YamlConfiguration config = YamlConfiguration.loadConfiguration(langFile);
                languages.put(lang, config);
                plugin.getLogger().info("Loaded language: " + lang);
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to load language: " + lang);
            }
        }
        
        plugin.getLogger().info("Active language: " + currentLanguage);
    }
    
    private boolean isSupported(String lang) {
        for (String supported : SUPPORTED_LANGS) {
            if (supported.equals(lang)) {
                return true;
            }
        }
        return false;
    }
    
    public String getMessage(String key) {
        return getMessage(null, currentLanguage, key, null);
    }
    
    public String getMessage(String language, String key) {
        return getMessage(null, language, key, null);
    }
    
    public String getMessage(String key, Map<String, String> placeholders) {
        return getMessage(null, currentLanguage, key, placeholders);
    }
    
    public String getMessage(Player player, String key) {
        return getMessage(player, currentLanguage, key, null);
    }
    
    public String getMessage(Player player, String key, Map<String, String> placeholders) {
        return getMessage(player, currentLanguage, key, placeholders);
    }
    
    /**
     * The language map is tried first, then en. If neither is loaded, or the key is absent, a red
     * Missing marker naming the key is returned instead of null. Placeholders are replaced only
     * when the map is non-empty, and formatting is always applied, even when the player is null.
     */
    private String getMessage(Player player, String language, String key, Map<String, String> placeholders) {
        YamlConfiguration config = languages.get(language);
        
        if (config == null) {
            config = languages.get("en");
        }
        
        if (config == null) {
            return "§c[Missing: " + key + "]";
        }
        
        String message = config.getString(key);
        if (message == null) {
            return "§c[Missing: " + key + "]";
        }
        
        // Replace placeholders using the configured formats
        if (placeholders != null && !placeholders.isEmpty()) {
            message = placeholderConfig.replacePlaceholders(message, placeholders);
        }
        
        return MessageFormatter.formatMessage(player, message);
    }
    
    /**
     * This mirrors the constructor: it re-reads the language setting and placeholders, then
     * reloads every file. Unlike the constructor, it calls updateLanguageFile on each file before
     * loading it.
     */
    public void reload() {
        try {
            String newLanguage = plugin.getConfig().getString("language", "en");
            if (!isSupported(newLanguage)) {
                plugin.getLogger().warning("Language '" + newLanguage + "' not supported. Falling back to 'en'");
                newLanguage = "en";
            }
            
            currentLanguage = newLanguage;
            loadPlaceholderConfig(); // Reload placeholders
            
            // The map is cleared first so a file that fails to load leaves no stale entry;
            // getMessage then falls back to en for that language.
            languages.clear();
            
            File langFolder = new File(plugin.getDataFolder(), "lang");
            if (!langFolder.exists()) {
                langFolder.mkdirs();
            }
            
            for (String lang : SUPPORTED_LANGS) {
                File langFile = new File(langFolder, "lang_" + lang + ".yml");
                
                if (!langFile.exists()) {
                    plugin.saveResource("lang/lang_" + lang + ".yml", false);
                }
                
                updateUtil.updateLanguageFile(langFile, "lang/lang_" + lang + ".yml");
                
                try {
                    YamlConfiguration config = YamlConfiguration.loadConfiguration(langFile);
                    languages.put(lang, config);
                    plugin.getLogger().info("Loaded language: " + lang);
                } catch (Exception e) {
                    plugin.getLogger().warning("Failed to load language: " + lang);
                }
            }
            
            plugin.getLogger().info("Active language: " + currentLanguage);
        } catch (Exception e) {
            plugin.getLogger().warning("Error reloading languages: " + e.getMessage());
        }
    }
    
    public String getCurrentLanguage() {
        return currentLanguage;
    }
    
    /**
     * Returns the internal array itself, so callers must not modify it.
     */
    public static String[] getSupportedLanguages() {
        return SUPPORTED_LANGS;
    }
    
    public PlaceholderConfig getPlaceholderConfig() {
        return placeholderConfig;
    }
}
