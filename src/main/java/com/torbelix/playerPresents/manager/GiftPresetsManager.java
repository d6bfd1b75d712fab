/*
 * Reads gift presets and slot sizes from gift.yml in the plugin's data folder into in-memory maps
 * when the manager is constructed, and builds a finished item stack from a preset on request.
 * loadPresets joins the Materials, Name and Lore subsections of Presents by their shared key. Only
 * keys under Materials become presets, and a missing name or lore is filled with a default. The
 * two boolean maps record which keys had their own Name or Lore entry, and the filter getters read
 * them. The cost methods are not cached: each one re-reads gift.yml on every call. reload runs the
 * file updater, then clears all four maps before loading again, because the loaders only add
 * entries and never remove them.
 */
package com.torbelix.playerPresents.manager;

import com.torbelix.playerPresents.PlayerPresents;
import com.torbelix.playerPresents.util.ComponentUtil;
import com.torbelix.playerPresents.util.ConfigUpdateUtil;
import com.torbelix.playerPresents.util.MessageFormatter;
import com.torbelix.playerPresents.util.SkullUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GiftPresetsManager {
    
    private final PlayerPresents plugin;
    /**
     * Insertion order follows the numeric sort of the Materials keys, so getPresets and both
     * filter getters return presets in that order.
     */
    private final Map<String, PresentTemplate> presets = new LinkedHashMap<>();
    private final Map<String, SlotConfig> slotConfigs = new LinkedHashMap<>();
    /**
     * Set to true only when a Name subsection exists for the key, and never set to false. A key
     * can appear here without a preset; the filters ignore it because they iterate over presets.
     */
    private final Map<String, Boolean> hasCustomName = new LinkedHashMap<>();
    /**
     * Set to true whenever a Lore subsection exists, even if its list is empty and the preset
     * falls back to the default lore.
     */
    private final Map<String, Boolean> hasCustomLore = new LinkedHashMap<>();
    /**
     * Used only by reload, to bring gift.yml up to date before the maps are rebuilt.
     */
    private ConfigUpdateUtil updateUtil;

    
    /**
     * loadPresets must run first. It copies gift.yml out of the plugin jar when the file is
     * missing, and loadSlotConfigs reads that file without creating it.
     */
    public GiftPresetsManager(PlayerPresents plugin) {
        this.plugin = plugin;
        this.updateUtil = new ConfigUpdateUtil(plugin);
        loadPresets();
        loadSlotConfigs();
    }
    
    private void loadPresets() {
        File giftFile = new File(plugin.getDataFolder(), "gift.yml");
        if (!giftFile.exists()) {
            plugin.saveResource("gift.yml", false);
        }
        
        try {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(giftFile);
            
            ConfigurationSection presentsSection = config.getConfigurationSection("Presents");
            // Without a Presents section the presets map stays empty and getPreset returns null
            // for every name. Slot configs still load separately afterwards.
            if (presentsSection == null) {
                plugin.getLog().warn("No Presents in gift.yml");
                return;
            }
            
            ConfigurationSection materialsSection = presentsSection.getConfigurationSection("Materials");
            Map<String, PresentMaterial> materials = new LinkedHashMap<>();
            Map<String, String> displays = new LinkedHashMap<>();
            
            if (materialsSection != null) {
                List<String> keys = new ArrayList<>(materialsSection.getKeys(false));
                // Keys are ordered by the digits they contain, so "gift2" (2) comes before
                // "gift10" (10), where string order would put it after. Keys without digits all
                // map to 0 and tie, and List.sort is stable, so tied keys keep the section's own
                // order.
                keys.sort((a, b) -> Integer.compare(extractNumber(a), extractNumber(b)));
                
                for (String key : keys) {
                    ConfigurationSection matSection = materialsSection.getConfigurationSection(key);
                    if (matSection != null) {
                        // A model-data of 0 means none, because createItemFromMaterial applies
                        // model data only when it is above 0. A null base64 keeps a player head
                        // plain.
                        String item = matSection.getString("item", "PAPER");
                        int modelData = matSection.getInt("model-data", 0);
                        String base64 = matSection.getString("base64", null);
                        // display is kept in a separate map under the same key, and the merge loop
                        // reads it back into the template.
                        String display = matSection.getString("display", "§6Dar");
                        materials.put(key, new PresentMaterial(item, modelData, base64));
                        displays.put(key, display);
                    }
                }
            }
            
            ConfigurationSection namesSection = presentsSection.getConfigurationSection("Name");
            Map<String, PresentName> names = new LinkedHashMap<>();
            
            if (namesSection != null) {
                List<String> keys = new ArrayList<>(namesSection.getKeys(false));
                keys.sort((a, b) -> Integer.compare(extractNumber(a), extractNumber(b)));
                
                for (String key : keys) {
                    ConfigurationSection nameSection = namesSection.getConfigurationSection(key);
                    if (nameSection != null) {
                        String name = nameSection.getString("name", "§6Dar");
                        // A configured name is used as both the full name and the display value.
                        names.put(key, new PresentName(name, name));
                        hasCustomName.put(key, true);
                    }
                }
            }
            
            ConfigurationSection loreSection = presentsSection.getConfigurationSection("Lore");
            Map<String, List<String>> lores = new LinkedHashMap<>();
            
            if (loreSection != null) {
                List<String> keys = new ArrayList<>(loreSection.getKeys(false));
                keys.sort((a, b) -> Integer.compare(extractNumber(a), extractNumber(b)));
                
                for (String key : keys) {
                    ConfigurationSection loreSec = loreSection.getConfigurationSection(key);
                    if (loreSec != null) {
                        // An empty list is still stored and still flagged as custom, but the merge
                        // below replaces empty lore with the default lines.
                        List<String> lore = loreSec.getStringList("lore");
                        lores.put(key, lore != null ? lore : new ArrayList<>());
                        hasCustomLore.put(key, true);
                    }
                }
            }
            
            // Only Materials keys drive this loop. A Name or Lore entry whose key has no material
            // produces no preset.
            for (String key : materials.keySet()) {
                PresentMaterial mat = materials.get(key);
                PresentName name = names.get(key);
                List<String> lore = lores.get(key);
                String display = displays.get(key);
                
                // With no Name entry the key itself becomes the name. For example, key "gift3"
                // gets a full name of "§6gift3" and a display value of "gift3".
                PresentName finalName = name != null ? name : new PresentName("§6" + key, key);
                // Missing and empty lore are treated alike: both get two default lines that carry
                // the {from} and {for} tokens for createPresetItem to fill.
                List<String> finalLore = (lore != null && !lore.isEmpty()) 
                    ? lore 
                    : new ArrayList<>(Arrays.asList(
                        "§7A gift from §f{from}§7 to §f{for}",
                        "§eRight-click to unwrap"));

                
                PresentTemplate template = new PresentTemplate(key, mat, finalName, finalLore, display);
                presets.put(key, template);
            }
            
        } catch (Exception e) {
            plugin.getLog().warn("Error loading gift.yml: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Removes every non-digit and joins the remaining digits, so "a1b2" yields 12. A digit run too
     * large for an int makes parseInt throw, and that is caught and returned as 0.
     */
    private int extractNumber(String str) {
        try {
            String number = str.replaceAll("[^0-9]", "");
            return number.isEmpty() ? 0 : Integer.parseInt(number);
        } catch (Exception e) {
            return 0;
        }
    }
    
    /**
     * Slot keys are not sorted; they keep the order that getKeys returns. If the Slots section is
     * absent, three built-in entries are used: small (3), medium (6) and large (9).
     */
    private void loadSlotConfigs() {
        File giftFile = new File(plugin.getDataFolder(), "gift.yml");
        try {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(giftFile);
            ConfigurationSection slotsSection = config.getConfigurationSection("Slots");
            if (slotsSection == null) {
                slotConfigs.put("small", new SlotConfig("small", 3, "§6Malý dar (3 sloty)"));
                slotConfigs.put("medium", new SlotConfig("medium", 6, "§eStřední dar (6 slotů)"));
                slotConfigs.put("large", new SlotConfig("large", 9, "§cVelký dar (9 slotů)"));
                return;
            }
            for (String key : slotsSection.getKeys(false)) {
                ConfigurationSection slotSec = slotsSection.getConfigurationSection(key);
                if (slotSec != null) {
                    // No range check is made, so 0 or a negative count is stored exactly as
                    // configured.
                    int slots = slotSec.getInt("slots", 3);
                    // The default display name embeds the slot count, so slots 5 produces text
                    // containing "(5 ".
                    String displayName = slotSec.getString("display-name", "§6Dar (" + slots + " slotů)");
                    slotConfigs.put(key, new SlotConfig(key, slots, displayName));
                }
            }
        } catch (Exception e) {
            // An exception here can leave slotConfigs partly filled or empty.
            plugin.getLog().warn("Error loading slots: " + e.getMessage());
        }
    }
    
    public PresentTemplate getPreset(String name) {
        return presets.get(name);
    }
    
    /**
     * The copy shields the internal map from changes by the caller, but it holds the same template
     * objects.
     */
    public Map<String, PresentTemplate> getPresets() {
        return new LinkedHashMap<>(presets);
    }
    
    /**
     * Returns only the presets that had their own Name entry, in preset order.
     */
    public Map<String, PresentTemplate> getPresetsWithCustomName() {
        Map<String, PresentTemplate> result = new LinkedHashMap<>();
        for (Map.Entry<String, PresentTemplate> entry : presets.entrySet()) {
            if (hasCustomName.getOrDefault(entry.getKey(), false)) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }
    
    /**
     * Returns only the presets that had a Lore subsection, including ones whose lore list was
     * empty.
     */
    public Map<String, PresentTemplate> getPresetsWithCustomLore() {
        Map<String, PresentTemplate> result = new LinkedHashMap<>();
        for (Map.Entry<String, PresentTemplate> entry : presets.entrySet()) {
            if (hasCustomLore.getOrDefault(entry.getKey(), false)) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }
    
    /**
     * An unknown type falls back to the "medium" entry. If a configured Slots section has no
     * medium key, that fallback is null.
     */
    public SlotConfig getSlotConfig(String type) {
        return slotConfigs.getOrDefault(type, slotConfigs.get("medium"));
    }
    
    public Map<String, SlotConfig> getSlotConfigs() {
        return new LinkedHashMap<>(slotConfigs);
    }
    
    /**
     * Reads gift.yml from disk on every call. Both a missing key and a read failure give
     * "dynamic".
     */
    public String loadCostType() {
        File giftFile = new File(plugin.getDataFolder(), "gift.yml");
        try {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(giftFile);
            return config.getString("Cost.type", "dynamic");
        } catch (Exception e) {
            plugin.getLog().warn("Error loading cost type: " + e.getMessage());
            return "dynamic";
        }
    }
    
    /**
     * Defaults to 150.0 when the key is missing or the read fails.
     */
    public double loadBaseDynamicPrice() {
        File giftFile = new File(plugin.getDataFolder(), "gift.yml");
        try {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(giftFile);
            return config.getDouble("Cost.dynamic-gift-cost.base-price", 150.0);
        } catch (Exception e) {
            plugin.getLog().warn("Error loading base price: " + e.getMessage());
            return 150.0;
        }
    }
    
    /**
     * Defaults to 75.0 when the key is missing or the read fails.
     */
    public double loadPricePerSlot() {
        File giftFile = new File(plugin.getDataFolder(), "gift.yml");
        try {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(giftFile);
            return config.getDouble("Cost.dynamic-gift-cost.price-per-slot", 75.0);
        } catch (Exception e) {
            plugin.getLog().warn("Error loading price per slot: " + e.getMessage());
            return 75.0;
        }
    }
    
    /**
     * The key is built from the slot count: slots 6 reads Cost.static-gift-cost.price-slot6. A
     * missing key gives 0.0.
     */
    public double loadStaticPrice(int slots) {
        File giftFile = new File(plugin.getDataFolder(), "gift.yml");
        try {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(giftFile);
            String slotKey = "Cost.static-gift-cost.price-slot" + slots;
            return config.getDouble(slotKey, 0.0);
        } catch (Exception e) {
            plugin.getLog().warn("Error loading static price for slot " + slots + ": " + e.getMessage());
            return 0.0;
        }
    }
    
    /**
     * No player context is passed to the formatter, and null name and lore mean the template's own
     * values are used.
     */
    public ItemStack createPresetItem(String presetName, String from, String to) {
        return createPresetItem(null, presetName, from, to, null, null);
    }
    
    public ItemStack createPresetItem(String presetName, String from, String to, String customName, String customLore) {
        return createPresetItem(null, presetName, from, to, customName, customLore);
    }
    
    /**
     * Returns null when the preset name is unknown, when no item could be built, or when the item
     * has no meta. Placeholders are substituted first and formatting is applied afterwards, to
     * both the name and each lore line.
     */
    public ItemStack createPresetItem(Player player, String presetName, String from, String to, String customName, String customLore) {
        PresentTemplate preset = presets.get(presetName);
        if (preset == null) {
            return null;
        }
        
        ItemStack item = createItemFromMaterial(preset.getMaterial(), presetName);
        if (item == null) {
            return null;
        }
        
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return null;
        }
        
        // Save custom model data before any meta operations
        int customModelData = 0;
        if (meta.hasCustomModelData()) {
            customModelData = meta.getCustomModelData();
        }
        
        // A custom name replaces the template's full name entirely, but placeholders are still
        // applied to it below.
        String displayName = customName != null ? customName : preset.getName().getFullName();
        
        // Use PlaceholderConfig for replacements
        Map<String, String> placeholderFormats = plugin.getLangManager().getPlaceholderConfig().getPlaceholderFormats();
        Map<String, String> placeholders = new HashMap<>();
        
        // Map to standard keys
        for (String key : placeholderFormats.keySet()) {
            // Each configured placeholder key is classified by substring, and the "from" check
            // comes first. A key containing both words, such as "fromfor", gets the sender. A key
            // containing neither is left out, so its token stays unreplaced.
            if (key.toLowerCase().contains("from")) {
                placeholders.put(key, from);
            } else if (key.toLowerCase().contains("for")) {
                placeholders.put(key, to);
            }
        }
        
        // Fallback
        if (placeholders.isEmpty()) {
            placeholders.put("from", from);
            placeholders.put("for", to);
        }
        
        displayName = plugin.getLangManager().getPlaceholderConfig().replacePlaceholders(displayName, placeholders);
        displayName = MessageFormatter.formatMessage(player, displayName);
        ComponentUtil.setDisplayName(meta, displayName);
        
        List<String> lore = new ArrayList<>();
        
        if (customLore != null) {
            // Process placeholders in custom lore
            String processedLore = plugin.getLangManager().getPlaceholderConfig().replacePlaceholders(customLore, placeholders);
            String formattedFullLore = MessageFormatter.formatMessage(player, processedLore);
            // The two-character sequence backslash-n becomes a real line break, so a single custom
            // lore string can hold several lines. For example, "Hi\nBye" becomes the lines "Hi"
            // and "Bye", and each is trimmed.
            formattedFullLore = formattedFullLore.replace("\\n", "\n");
            
            String[] loreLines = formattedFullLore.split("\n");
            for (String line : loreLines) {
                lore.add(line.trim());
            }
        } else {
            // getLore returns a fresh copy, so reading it here cannot change the template.
            for (String line : preset.getLore()) {
                String loreLine = plugin.getLangManager().getPlaceholderConfig().replacePlaceholders(line, placeholders);
                loreLine = MessageFormatter.formatMessage(player, loreLine);
                lore.add(loreLine);
            }
        }
        
        ComponentUtil.setLore(meta, lore);
        
        // Restore custom model data after all lore operations
        if (customModelData > 0) {
            meta.setCustomModelData(customModelData);
        }
        
        item.setItemMeta(meta);
        return item;
    }
    /**
     * The item name is upper-cased before Material.valueOf, so "paper" and "PAPER" both work. An
     * unknown name logs a warning and yields plain PAPER without model data. A player head with
     * base64 is handed to SkullUtil and never gets model data. A head without base64 stays a plain
     * head.
     */
    private ItemStack createItemFromMaterial(PresentMaterial material, String presetName) {
        try {
            Material mat = Material.valueOf(material.getItem().toUpperCase());
            ItemStack item = new ItemStack(mat);
            
            if (mat == Material.PLAYER_HEAD && material.getBase64() != null) {
                return createSkullFromBase64(item, material.getBase64());
            }
            
            if (mat != Material.PLAYER_HEAD && material.getModelData() > 0) {
                ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    meta.setCustomModelData(material.getModelData());
                    item.setItemMeta(meta);
                }
            }
            
            return item;
        } catch (IllegalArgumentException e) {
            plugin.getLog().warn("Unknown material: " + material.getItem());
            return new ItemStack(Material.PAPER);
        }
    }
    
    private ItemStack createSkullFromBase64(ItemStack item, String base64) {
        return SkullUtil.createSkullFromBase64(item, base64);
    }
    
    /**
     * The updater runs before the maps are cleared, so if it throws, the catch skips the clear and
     * the old presets stay in use. The maps must be cleared because the load methods only add
     * entries.
     */
    public void reload() {
        try {
            // Update gift.yml before reloading
            File giftFile = new File(plugin.getDataFolder(), "gift.yml");
            updateUtil.updateGiftFile(giftFile);
            
            presets.clear();
            slotConfigs.clear();
            hasCustomName.clear();
            hasCustomLore.clear();
            loadPresets();
            loadSlotConfigs();
            plugin.getLog().info("Gift presets reloaded");
        } catch (Exception e) {
            plugin.getLog().warn("Error reloading presets: " + e.getMessage());
        }
    }
    
    /**
     * Holds one preset. The lore list is copied both in the constructor and in the getter, so no
     * outside list shares storage with it.
     */
    public static class PresentTemplate {
        private final String id;
        private final PresentMaterial material;
        private final PresentName name;
        private final List<String> lore;
        private final String display;
        
        public PresentTemplate(String id, PresentMaterial material, PresentName name, List<String> lore) {
            // The four-argument form supplies the same default display value that a null display
            // gets in the five-argument form.
            this(id, material, name, lore, "§6Dar");
        }
        
        public PresentTemplate(String id, PresentMaterial material, PresentName name, List<String> lore, String display) {
            this.id = id;
            this.material = material;
            this.name = name;
            this.lore = new ArrayList<>(lore);
            this.display = display != null ? display : "§6Dar";
        }
        
        public String getId() { return id; }
        public PresentMaterial getMaterial() { return material; }
        public PresentName getName() { return name; }
        public List<String> getLore() { return new ArrayList<>(lore); }
        public String getDisplay() { return display; }
    }
    
    /**
     * Holds the raw values from the config. The item name is not checked against Material until
     * createItemFromMaterial runs.
     */
    public static class PresentMaterial {
        private final String item;
        private final int modelData;
        private final String base64;
        
        public PresentMaterial(String item, int modelData, String base64) {
            this.item = item;
            this.modelData = modelData;
            this.base64 = base64;
        }
        
        public String getItem() { return item; }
        public int getModelData() { return modelData; }
        public String getBase64() { return base64; }
    }
    
    /**
     * For configured names both fields hold the same text. For default names display holds the
     * bare key and fullName holds the colored key.
     */
    public static class PresentName {
        private final String fullName;
        private final String display;
        
        public PresentName(String fullName, String display) {
            this.fullName = fullName;
            this.display = display;
        }
        
        public String getFullName() { return fullName; }
        public String getDisplay() { return display; }
    }
    
    /**
     * id is the key under Slots (or one of the built-in small, medium and large). slots is the
     * count read from the config, with no range check.
     */
    public static class SlotConfig {
        private final String id;
        private final int slots;
        private final String displayName;
        
        public SlotConfig(String id, int slots, String displayName) {
            this.id = id;
            this.slots = slots;
            this.displayName = displayName;
        }
        
        public String getId() { return id; }
        public int getSlots() { return slots; }
        public String getDisplayName() { return displayName; }
    }
}
