package com.torbelix.playerPresents.util;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Doplní chybějící klíče v config.yml a language souborech z resources verze,
 * gift.yml pouze kontroluje a chybějící klíče vypíše.
 * Existující soubory se upravují text-based přístupem (nové klíče se připisují na konec).
 */
public class ConfigUpdateUtil {
    private final JavaPlugin plugin;
    
    public ConfigUpdateUtil(JavaPlugin plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Zkontroluje a doplní chybějící klíče v language souboru bez ztráty komentářů
     */
    public boolean updateLanguageFile(File langFile, String defaultResourceName) {
        // Returns false without touching the file when the bundled default is absent, or when any
        // read, parse or write step throws.
        try {
            // Načti default z JAR
            InputStream defaultStream = plugin.getResource(defaultResourceName);
            if (defaultStream == null) {
                plugin.getLogger().warning("Resource not found: " + defaultResourceName);
                return false;
            }
            
            YamlConfiguration defaultConfig = YamlConfiguration.loadConfiguration(
                new InputStreamReader(defaultStream, StandardCharsets.UTF_8));
            
            // Načti existing jako text lines
            List<String> existingLines = Files.readAllLines(langFile.toPath(), StandardCharsets.UTF_8);
            String existingContent = String.join("\n", existingLines);
            // The parsed copy finds nested keys. The raw text is a second check, so a key still
            // counts as present when this parse yields nothing.
            YamlConfiguration existingConfig = YamlConfiguration.loadConfiguration(langFile);
            
            // Najdi chybějící klíče (vnořené sekce se hledají v načteném souboru, ploché klíče v textu)
            Set<String> defaultKeys = flattenKeys(defaultConfig);
            Set<String> missingKeys = new HashSet<>();
            
            for (String key : defaultKeys) {
                // Matches the whole dotted path at the start of a line, e.g. 'gui.title:'.
                // Pattern.quote makes the dots literal, so a nested 'title:' under 'gui:' is only
                // found by contains().
                String keyPattern = "^\\s*" + Pattern.quote(key) + "\\s*:"; 
                if (!existingConfig.contains(key) && !Pattern.compile(keyPattern, Pattern.MULTILINE).matcher(existingContent).find()) {
                    missingKeys.add(key);
                }
            }
            
            if (missingKeys.isEmpty()) {
                plugin.getLogger().info("Language file '" + langFile.getName() + "' is up to date.");
                return true;
            }
            
            // Přidat chybějící klíče na konec souboru s defaultními hodnotami
            StringBuilder newEntries = new StringBuilder();
            // missingKeys is a HashSet, so the appended keys come out in no fixed order.
            for (String key : missingKeys) {
                Object value = defaultConfig.get(key);
                // Each key is written as its full dotted path on one top-level line, with the
                // default value run through formatValue.
                newEntries.append(key).append(": ").append(formatValue(value)).append("\n");
            }
            
            if (newEntries.length() > 0) {
                existingLines.add("");
                // Splitting on newline turns a multi-line list value into separate lines before
                // the write.
                existingLines.addAll(Arrays.asList(newEntries.toString().split("\n")));
                
                Files.write(langFile.toPath(), existingLines, StandardCharsets.UTF_8);
                plugin.getLogger().info("Language file '" + langFile.getName() + "' updated with " + 
                    missingKeys.size() + " keys.");
            }
            
            return true;
        } catch (Exception e) {
            plugin.getLogger().warning("Error updating language file: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Zkontroluje a doplní chybějící klíče v config.yml bez ztráty komentářů
     */
    public boolean updateConfigFile(File configFile) {
        try {
            // A missing config.yml resource makes the reader constructor throw, which lands in the
            // catch and returns false.
            YamlConfiguration defaultConfig = YamlConfiguration.loadConfiguration(
                new InputStreamReader(plugin.getResource("config.yml"), StandardCharsets.UTF_8));
            YamlConfiguration existingConfig = YamlConfiguration.loadConfiguration(configFile);
            
            // Both sides are compared as sets of leaf paths, so only keys count; comments and
            // ordering in the user's file play no part.
            Set<String> defaultPaths = flattenKeys(defaultConfig);
            Set<String> existingPaths = flattenKeys(existingConfig);
            
            Set<String> missingPaths = new HashSet<>(defaultPaths);
            missingPaths.removeAll(existingPaths);
            
            if (missingPaths.isEmpty()) {
                plugin.getLogger().info("Config file is up to date.");
                return true;
            }
            
            List<String> existingLines = Files.readAllLines(configFile.toPath(), StandardCharsets.UTF_8);
            
            // The marker line is appended on every run that finds missing keys.
            existingLines.add("");
            existingLines.add("# === AUTO-ADDED KEYS (from newer plugin version) ===");
            
            for (String path : missingPaths) {
                Object value = defaultConfig.get(path);
                existingLines.add(path + ": " + formatValue(value));
            }
            
            Files.write(configFile.toPath(), existingLines, StandardCharsets.UTF_8);
            plugin.getLogger().info("Config file updated with " + missingPaths.size() + " keys.");
            
            return true;
        } catch (Exception e) {
            plugin.getLogger().warning("Error updating config file: " + e.getMessage());
        }
        return false;
    }
    
    /**
     * Zkontroluje chybějící klíče v gift.yml a vypíše je do konzole jako varování.
     * NIKDY nepřidává klíče ani nemění hodnoty v gift.yml - jen kontroluje.
     * 
     * Vrátí false pokud chybí default resource, soubor nelze načíst nebo nastane chyba.
     * U chybějících klíčů vrátí vždy true.
     */
    public boolean updateGiftFile(File giftFile) {
        try {
            InputStream defaultStream = plugin.getResource("gift.yml");
            if (defaultStream == null) {
                plugin.getLogger().warning("Resource not found: gift.yml");
                return false;
            }
            
            YamlConfiguration defaultConfig = YamlConfiguration.loadConfiguration(
                new InputStreamReader(defaultStream, StandardCharsets.UTF_8));
            
            // Načti existing soubor - pouze pro kontrolu, v paměti (nikdy se neukládá)
            YamlConfiguration existingConfig = null;
            
            try {
                // load() throws on broken YAML, whereas loadConfiguration logs and returns an
                // empty config. An empty config here would report every default key as missing.
                existingConfig = new YamlConfiguration();
                existingConfig.load(giftFile);
            } catch (Exception e) {
                // Soubor nelze načíst - vypiš chybu a vrať false
                plugin.getLogger().severe("ERROR: gift.yml is corrupted or has invalid YAML syntax!");
                plugin.getLogger().severe("Please fix the YAML syntax manually or delete the file to regenerate it.");
                plugin.getLogger().severe("Error details: " + e.getMessage());
                return false;
            }
            
            // Detekuj chybějící klíče, které stojí za hlášení
            Set<String> missingPaths = getFilteredMissingPaths(defaultConfig, existingConfig);
            
            if (missingPaths.isEmpty()) {
                plugin.getLogger().info("Gift file is up to date.");
                return true;
            }
            
            plugin.getLogger().warning("Gift file is missing the following keys:");
            for (String path : missingPaths) {
                plugin.getLogger().warning("  - " + path);
            }
            plugin.getLogger().warning("To add missing keys, delete gift.yml and restart the server to regenerate it.");
            
            // Chybějící klíče nejsou blokující, pouze upozornění
            return true;
        } catch (Exception e) {
            plugin.getLogger().warning("Error checking gift file: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Získá chybějící klíče, ale pouze ty, které stojí za to hlásit.
     * Ignoruje irrelevantní klíče a klíče dárků, které v gift.yml úmyslně nejsou.
     */
    private Set<String> getFilteredMissingPaths(YamlConfiguration defaultConfig, YamlConfiguration existingConfig) {
        // Leaf paths only. A key counts as missing when its exact dotted path is absent from the
        // user's file.
        Set<String> defaultPaths = flattenKeys(defaultConfig);
        Set<String> existingPaths = flattenKeys(existingConfig);
        
        // Klíče které jsou v default a nejsou v existing
        Set<String> missingPaths = new HashSet<>();
        
        for (String path : defaultPaths) {
            // Pokud klíč existuje v existing, OK
            if (existingPaths.contains(path)) {
                continue;
            }
            
            // IGNORUJ irrelevantní chybějící klíče
            if (isIrrelevantKey(path, defaultConfig, existingConfig)) {
                continue;
            }
            
            // IGNORUJ klíče dárku, který v gift.yml vůbec není nastaven
            if (isMissingPresentIntentionally(path, existingConfig)) {
                continue;
            }
            
            // Jinak to je skutečně chybějící klíč, který stojí za to hlásit
            missingPaths.add(path);
        }
        
        return missingPaths;
    }
    
    /**
     * Kontroluje, zda klíč je pro daný typ itemu irrelevantní
     */
    private boolean isIrrelevantKey(String path, YamlConfiguration defaultConfig, YamlConfiguration existingConfig) {
        if (!path.startsWith("Presents.Materials.")) {
            return false;
        }
        
        // Example: 'Presents.Materials.001.model-data' splits into Presents, Materials, 001,
        // model-data. With fewer than four parts there is no field to judge.
        String[] parts = path.split("\\.");
        if (parts.length < 4) {
            return false;
        }
        
        String presentKey = parts[2];
        String field = parts[3];
        String itemPath = "Presents.Materials." + presentKey + ".item";
        
        // Typ itemu z existing, jinak z default
        String itemType = existingConfig.getString(itemPath, null);
        if (itemType == null) {
            itemType = defaultConfig.getString(itemPath, null);
        }
        
        if (itemType == null) {
            return false;
        }
        
        // Pokud se jedná o PLAYER_HEAD a chybí model-data - je to irrelevantní
        if (field.equals("model-data") && "PLAYER_HEAD".equalsIgnoreCase(itemType)) {
            return true;
        }
        
        // Pokud se jedná o ne-PLAYER_HEAD a chybí base64 - je to irrelevantní
        if (field.equals("base64") && !"PLAYER_HEAD".equalsIgnoreCase(itemType)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Kontroluje, zda dárek v gift.yml úmyslně chybí, tj. nemá materiál, jméno ani lore.
     * V tomto případě se chybějící klíče pro tento dárek budou ignorovat.
     */
    private boolean isMissingPresentIntentionally(String path, YamlConfiguration existingConfig) {
        String[] parts = path.split("\\.");
        // This applies to any Presents path of three or more parts, e.g. 'Presents.Name.001' as
        // well as Materials paths. parts[2] is taken as the present id.
        if (parts.length < 3 || !parts[0].equals("Presents")) {
            return false;
        }
        
        // parts[0] = "Presents", parts[1] = "Materials", parts[2] = "001"
        String presentName = parts[2];
        
        // Pokud materiál dárku existuje, dárek není vynechán
        if (existingConfig.contains("Presents.Materials." + presentName)) {
            return false;
        }
        
        // Pokud chybí i jméno a lore, dárek je záměrně vynechán
        if (!existingConfig.contains("Presents.Name." + presentName) && 
            !existingConfig.contains("Presents.Lore." + presentName)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Vrátí všechny koncové klíče YAML konfigurace ve tvaru "klíč.podklíč" (bez sekcí).
     */
    private Set<String> flattenKeys(YamlConfiguration config) {
        Set<String> keys = new HashSet<>();
        for (String key : config.getKeys(true)) {
            // Sections are dropped, so 'a.b: 1' yields only 'a.b', and an empty section in the
            // defaults is never reported as missing.
            if (!config.isConfigurationSection(key)) {
                keys.add(key);
            }
        }
        return keys;
    }
    
    /**
     * Formátuje hodnotu do YAML formátu
     */
    private String formatValue(Object value) {
        // Writes the text null, which YAML reads back as null.
        if (value == null) return "null";
        if (value instanceof String str) {
            // Uvozovky i pro hodnoty začínající znakem, který YAML bere jako značku (&kotva, [seznam], {mapa}...)
            if (str.contains(":") || str.contains("#") || str.contains("\"")
                    || str.isEmpty() || "&*!|>'%@`[]{},?-".indexOf(str.charAt(0)) >= 0) {
                // Example: &aHi is written quoted, and a quote inside becomes backslash-quote.
                // Empty strings are quoted so they read back as empty text, not null.
                return "\"" + str.replace("\"", "\\\"") + "\"";
            }
            return str;
        }
        if (value instanceof List<?> list) {
            // An empty list stays inline as []. Otherwise each item goes on its own indented '  -
            // ' line after the key, formatted by the same rules.
            if (list.isEmpty()) return "[]";
            StringBuilder sb = new StringBuilder();
            for (Object item : list) {
                sb.append("\n  - ").append(formatValue(item));
            }
            return sb.toString();
        }
        // Numbers, booleans and anything else use toString.
        return value.toString();
    }
}
