/*
 * Builds the chest-style menus for a step-by-step gift-creation flow and keeps each player's
 * unfinished choices in a map keyed by the player's UUID string. openAppearanceSelectionGUI must
 * run first, because it creates the per-player GiftCreationState that the later screens read and
 * fill in: gift name, lore, slot count and the live content inventory. The name and lore screens
 * fill in sender and recipient placeholders, the slot screen sorts slot configs and can show
 * prices, and the content screen reserves its last slot for a confirm button. getGiftContents and
 * returnItemsToPlayer read the player's items back from the content slots, and clearPlayerState or
 * clearAll discard the state.
 */
package com.torbelix.playerPresents.manager;

import com.torbelix.playerPresents.PlayerPresents;
import com.torbelix.playerPresents.util.ComponentUtil;
import com.torbelix.playerPresents.util.MessageFormatter;
import com.torbelix.playerPresents.util.SkullUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GUIManager {
    private final PlayerPresents plugin;
    /**
     * Holds one state per player, keyed by UUID string rather than by name. An entry is replaced
     * whenever the appearance screen opens and is removed only by clearPlayerState or clearAll.
     */
    private final Map<String, GiftCreationState> playerStates = new HashMap<>();

    public GUIManager(PlayerPresents plugin) {
        this.plugin = plugin;
    }

    /**
     * Places one preview per preset in the presets map's iteration order and stops once all 27
     * slots are used. A preset whose preview comes back null does not use up a slot, so the next
     * preset takes its place.
     */
    public void openAppearanceSelectionGUI(Player player, String recipientName) {
        String title = plugin.getLangManager().getMessage(player, "gui.appearance-title");
        Inventory inv = Bukkit.createInventory(null, 27, title);

        int slot = 0;
        for (GiftPresetsManager.PresentTemplate preset : plugin.getPresetsManager().getPresets().values()) {
            if (slot >= inv.getSize()) break;
            ItemStack item = createPreviewItem(player, preset);
            if (item != null) {
                inv.setItem(slot, item);
                slot++;
            }
        }

        String playerId = player.getUniqueId().toString();
        // Putting a new state here discards any earlier choices for this player, so reopening the
        // appearance screen restarts the flow with the given recipient.
        playerStates.put(playerId, new GiftCreationState(recipientName));

        player.openInventory(inv);
    }

    // Náhled vzhledu včetně výchozího popisu s dosazenými placeholdery
    private ItemStack createPreviewItemWithInfo(Player player, GiftPresetsManager.PresentTemplate preset, String from, String to, String finalName, String finalLore) {
        // Builds a preview with the preset's full name and lore, with {from} and {for} replaced as
        // literal text rather than through the placeholder config, then appends fixed footer
        // lines. Any exception along the way yields a plain PAPER item instead.
        try {
            // The configured item name is upper-cased to match enum constants, e.g. "player_head"
            // becomes PLAYER_HEAD. An unknown name makes valueOf throw, which lands in the catch
            // and returns PAPER.
            Material mat = Material.valueOf(preset.getMaterial().getItem().toUpperCase());
            ItemStack item = new ItemStack(mat);

            // Nastavení hlavy s base64, pokud je dostupné
            if (mat == Material.PLAYER_HEAD && preset.getMaterial().getBase64() != null) {
                item = createSkullFromBase64(item, preset.getMaterial().getBase64());
            }

            ItemMeta meta = item.getItemMeta();
            if (meta == null) {
                // Falls back to the item factory when the stack has no meta. If that is also null,
                // the item is returned without a name or lore.
                meta = Bukkit.getItemFactory().getItemMeta(mat);
            }

            if (meta != null) {
                // Model data is set only for non-head materials with a positive value; heads get
                // their look from the base64 texture instead.
                if (mat != Material.PLAYER_HEAD && preset.getMaterial().getModelData() > 0) {
                    meta.setCustomModelData(preset.getMaterial().getModelData());
                }

                // Aplikace placeholders na název
                String rawDisplayName = preset.getName().getFullName();
                // Nahradit placeholdery
                rawDisplayName = rawDisplayName.replace("{from}", from)
                        .replace("{for}", to);
                rawDisplayName = MessageFormatter.formatMessage(player, rawDisplayName);
                ComponentUtil.setDisplayName(meta, rawDisplayName);

                // Přídání skutečného loru dárku do náhledu včetně placeholderů
                List<String> lore = new ArrayList<>();

                // Přidat výchozí lore
                lore.add("§7Výchozí popis:");
                for (String loreLine : preset.getLore()) {
                    String processedLine = loreLine
                            .replace("{from}", from)
                            .replace("{for}", to);
                    processedLine = MessageFormatter.formatMessage(player, processedLine);
                    lore.add(processedLine);
                }

                // A lone colour code renders as a blank grey line, which separates the preset lore
                // from the footer.
                lore.add("§7");  // Prázdný řádek pro oddělení

                lore.add("§eNahled vybraného vzhledu");

                meta.setLore(lore);
                item.setItemMeta(meta);
            }

            return item;
        } catch (Exception e) {
            plugin.getLog().warn("Error creating preview item with info: " + e.getMessage());
            return new ItemStack(Material.PAPER);
        }
    }

    /**
     * Uses the preset's short display text as the name and, unlike the other builders, sets it
     * through the plain setDisplayName call rather than ComponentUtil. Any failure returns PAPER
     * and logs the preset id.
     */
    private ItemStack createPreviewItem(Player player, GiftPresetsManager.PresentTemplate preset) {
        try {
            Material mat = Material.valueOf(preset.getMaterial().getItem().toUpperCase());
            ItemStack item = new ItemStack(mat);

            // Set custom skull texture if available
            if (mat == Material.PLAYER_HEAD && preset.getMaterial().getBase64() != null) {
                item = createSkullFromBase64(item, preset.getMaterial().getBase64());
            }

            // Nastavení CMD pro vlastní předměty
            if (mat != Material.PLAYER_HEAD && preset.getMaterial().getModelData() > 0) {
                // The meta is written back here before it is fetched again below, so the second
                // getItemMeta already carries the model data.
                ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    meta.setCustomModelData(preset.getMaterial().getModelData());
                    item.setItemMeta(meta);
                }
            }

            // A fresh meta copy is taken for the name; applying the name to the earlier copy would
            // require that copy to be written back last.
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                // Použít zobrazovaný název šablony
                String displayName = MessageFormatter.formatMessage(player, preset.getDisplay());
                meta.setDisplayName(displayName);
                item.setItemMeta(meta);
            }

            return item;
        } catch (Exception e) {
            plugin.getLog().warn("Error creating preview item for " + preset.getId() + ": " + e.getMessage());
            return new ItemStack(Material.PAPER);
        }
    }

    /**
     * Delegates to SkullUtil; the returned stack replaces the caller's item.
     */
    private ItemStack createSkullFromBase64(ItemStack item, String base64) {
        return SkullUtil.createSkullFromBase64(item, base64);
    }

    /**
     * The preset named by presetName supplies the material, texture and model data for every
     * option, while each option's text comes from a preset that has a custom name. Slots 0 to 24
     * hold options, slot 25 holds the optional custom-name book and slot 26 the back arrow. An
     * unknown preset sends a message and opens nothing.
     */
    public void openNameSelectionGUI(Player player, String presetName) {
        String title = plugin.getLangManager().getMessage(player, "gui.name-title");
        Inventory inv = Bukkit.createInventory(null, 27, title);

        // Získat šablonu dárku z presetName
        GiftPresetsManager.PresentTemplate preset = plugin.getPresetsManager().getPreset(presetName);
        if (preset == null) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "gui.appearance-not-found"));
            return;
        }

        // Získat stav dárku
        GiftCreationState state = getPlayerState(player);
        // Without a state the recipient becomes an empty string, so recipient placeholders resolve
        // to nothing.
        String to = state != null ? state.getRecipient() : "";

        // Připravit placeholdery pro zpracování
        Map<String, String> additionalPlaceholders = new HashMap<>();

        // Získat formáty placeholderů z konfigurace jazyka
        Map<String, String> formatMap = plugin.getLangManager().getPlaceholderConfig().getPlaceholderFormats();

        // Přidat mapování místo hardcodování
        for (String key : formatMap.keySet()) {
            // Keys are matched by substring, case-insensitively. "from" is tested first, so a key
            // containing both words maps to the sender, and keys containing neither stay unmapped
            // and are left to replacePlaceholders as they are.
            if (key.toLowerCase().contains("from")) {
                additionalPlaceholders.put(key, player.getName()); // Odesílatel
            } else if (key.toLowerCase().contains("for")) {
                additionalPlaceholders.put(key, to); // Příjemce
            }
        }

        // Add name options from presets with custom names
        int slot = 0;
        for (GiftPresetsManager.PresentTemplate nameOption : plugin.getPresetsManager().getPresetsWithCustomName().values()) {
            // Capping at 25 options keeps slots 25 and 26 free for the custom-name button and the
            // back button.
            if (slot >= 25) break; // Ponechán prostor pro vlastní jméno

            // Načíst plné jméno - zpracování placeholderů v plném jménu
            String displayName = nameOption.getName().getFullName();
            displayName = plugin.getLangManager().getPlaceholderConfig().replacePlaceholders(displayName, additionalPlaceholders);
            displayName = MessageFormatter.formatMessage(player, displayName);

            // Every option shares the chosen preset's appearance and differs only in its resolved
            // name.
            ItemStack item = createPresetItemWithName(preset, displayName);
            inv.setItem(slot, item);
            slot++;
        }

        // Add custom name button if enabled in config
        if (plugin.getConfigManager().isCustomNameButtonEnabled()) {
            String customName = plugin.getLangManager().getMessage(player, "gui.name-custom");
            String customLore = plugin.getLangManager().getMessage(player, "gui.name-custom-help");
            ItemStack customNameItem = createNamedItem(Material.WRITABLE_BOOK, customName, customLore);
            inv.setItem(25, customNameItem);
        }

        // Add back button
        ItemStack back = createNamedItem(Material.ARROW,
                plugin.getLangManager().getMessage(player, "gui.back-button"),
                plugin.getLangManager().getMessage(player, "gui.back-button-lore"));
        inv.setItem(26, back);

        player.openInventory(inv);
    }

    /**
     * Needs an existing state whose preset name resolves to a preset. Otherwise it sends a message
     * and returns without opening anything. Every option shows the same resolved gift name and
     * appearance and differs only in its lore. The layout matches the name screen: options in 0 to
     * 24, the custom button in 25, back in 26.
     */
    public void openLoreSelectionGUI(Player player, String giftName) {
        String title = plugin.getLangManager().getMessage(player, "gui.lore-title");
        Inventory inv = Bukkit.createInventory(null, 27, title);

        GiftCreationState state = getPlayerState(player);
        if (state == null) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "gui.state-not-found"));
            return;
        }

        // Získat šablonu dárku
        GiftPresetsManager.PresentTemplate preset = plugin.getPresetsManager().getPreset(state.getPresetName());
        if (preset == null) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "gui.appearance-not-found"));
            return;
        }

        // Získat příjemce pro nahrazení placeholderů
        String to = state.getRecipient();

        // Připravit placeholdery pro zpracování
        Map<String, String> additionalPlaceholders = new HashMap<>();

        // Získat formáty placeholderů z konfigurace jazyka
        Map<String, String> formatMap = plugin.getLangManager().getPlaceholderConfig().getPlaceholderFormats();

        // Přidat mapování místo hardcodování
        for (String key : formatMap.keySet()) {
            if (key.toLowerCase().contains("from")) {
                additionalPlaceholders.put(key, player.getName()); // Odesílatel
            } else if (key.toLowerCase().contains("for")) {
                additionalPlaceholders.put(key, to); // Příjemce
            }
        }

        // Zpracovat název dárku s placeholdery pro zobrazení v GUI
        String formattedDisplayName = plugin.getLangManager().getPlaceholderConfig().replacePlaceholders(giftName, additionalPlaceholders);
        formattedDisplayName = MessageFormatter.formatMessage(player, formattedDisplayName);

        // Add lore options from presets with custom lore
        int slot = 0;
        for (GiftPresetsManager.PresentTemplate loreOption : plugin.getPresetsManager().getPresetsWithCustomLore().values()) {
            if (slot >= 25) break;

            // Načíst lore z šablony - zpracovat každý řádek s placeholdery
            List<String> processedLore = new ArrayList<>();
            // Each lore line is resolved separately, first through the placeholder config and then
            // through MessageFormatter.
            for (String loreLine : loreOption.getLore()) {
                String processed = plugin.getLangManager().getPlaceholderConfig().replacePlaceholders(loreLine, additionalPlaceholders);
                processed = MessageFormatter.formatMessage(player, processed);
                processedLore.add(processed);
            }

            // The preset from the state supplies the appearance; loreOption supplies only the
            // lines.
            ItemStack item = createPresetItemWithLore(preset, formattedDisplayName, processedLore);
            inv.setItem(slot, item);
            slot++;
        }

        // Add custom lore button if enabled in config
        if (plugin.getConfigManager().isCustomLoreButtonEnabled()) {
            String customLore = plugin.getLangManager().getMessage(player, "gui.lore-custom");
            String customHelp = plugin.getLangManager().getMessage(player, "gui.lore-custom-help");
            ItemStack customLoreItem = createNamedItem(Material.WRITABLE_BOOK, customLore, customHelp);
            inv.setItem(25, customLoreItem);
        }

        // Add back button
        ItemStack back = createNamedItem(Material.ARROW,
                plugin.getLangManager().getMessage(player, "gui.back-button"),
                plugin.getLangManager().getMessage(player, "gui.back-button-lore"));
        inv.setItem(26, back);

        // Uložit zvolený název dárku
        if (state != null) {
            // Saved unresolved, so the stored name keeps its placeholder keys.
            state.setGiftName(giftName);
        }

        player.openInventory(inv);
    }

    /**
     * Shows one chest per slot config, sorted by slot count, with an optional price line. The slot
     * count is stored on each chest so a click can be mapped back to a choice. The back arrow goes
     * in the last slot, and the lore passed in is saved to the state.
     */
    public void openSlotSelectionGUI(Player player, String giftLore) {
        String title = plugin.getLangManager().getMessage(player, "gui.slots-title");

        // Vypočítat dynamickou velikost inventáře na základě počtu slotů
        int slotCount = plugin.getPresetsManager().getSlotConfigs().size();
        int inventorySize = 27; // Výchozí velikost

        // Přizpůsobit velikost na základě počtu možnosti, dbát na to, aby minimálně pokrýl všechny možnosti
        if (slotCount > 9) {
            // Integer division rounds up to a whole row. For example, 12 configs give (12 + 8) / 9
            // = 2 rows, which is 18 slots, and 30 configs give 4 rows, which is 36 slots.
            inventorySize = ((slotCount + 8) / 9) * 9; // Zaokrouhlí na nejbližší násobek 9
            if (inventorySize > 54) inventorySize = 54; // Maximální velikost inventáře je 54
        }

        Inventory inv = Bukkit.createInventory(null, inventorySize, title);

        int slot = 0;
        // Seřadit konfigurace podle počtu slotů
        List<GiftPresetsManager.SlotConfig> sortedConfigs = new ArrayList<>(plugin.getPresetsManager().getSlotConfigs().values());
        // Sorts ascending by slot count so the smallest option comes first. List.sort is stable,
        // so configs with equal counts keep their map order.
        sortedConfigs.sort((a, b) -> Integer.compare(a.getSlots(), b.getSlots()));

        // Načíst lokalizované šablony
        String slotsInfoTemplate = plugin.getLangManager().getMessage(player, "gui.slots-info");
        String clickToSelect = plugin.getLangManager().getMessage(player, "gui.click-to-select");
        // Price settings are read once before the loop rather than once per config.
        boolean vaultEnabled = plugin.getConfigManager().isVaultEnabled();
        String costType = plugin.getPresetsManager().loadCostType();
        double basePrice = plugin.getPresetsManager().loadBaseDynamicPrice();
        double pricePerSlot = plugin.getPresetsManager().loadPricePerSlot();

        for (GiftPresetsManager.SlotConfig config : sortedConfigs) {
            String slotsText = slotsInfoTemplate.replace("%SLOTS%", String.valueOf(config.getSlots()));

            // Vytvoří dynamický lore pokaždý
            List<String> loreLines = new ArrayList<>();
            loreLines.add(slotsText);
            loreLines.add(clickToSelect);

            // Přidat informace o ceně, pokud Vault je enabled
            if (vaultEnabled) {
                // Cost types other than "dynamic" and "static" leave the cost at 0, which
                // suppresses the price line.
                double cost = 0;

                // Určit cenu podle typu nastavení
                if ("dynamic".equalsIgnoreCase(costType)) {
                    // Dynamické ceny - výpočet z díl ceny + (počet slotů * cena za slot)
                    cost = basePrice + (config.getSlots() * pricePerSlot);
                } else if ("static".equalsIgnoreCase(costType)) {
                    // Statické ceny - načíst konkrétní cenu pro daný počet slotů
                    cost = plugin.getPresetsManager().loadStaticPrice(config.getSlots());
                }

                // Přidat jenom, pokud je cena větší než 0
                if (cost > 0) {
                    String costTemplate = plugin.getLangManager().getMessage(player, "gui.slot-cost");
                    // String.valueOf on a double always prints a decimal part, e.g. 190.0.
                    String formattedCost = costTemplate.replace("%COST%", String.valueOf(cost));
                    loreLines.add(formattedCost);
                }
            }

            ItemStack item = createNamedItem(
                    Material.CHEST,
                    config.getDisplayName(),
                    loreLines.toArray(new String[0])
            );

            // Nastavení CMD pro zdroj k identifikaci kliknutí hráče
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                // The custom model data carries the slot count itself, e.g. 18 for an 18-slot
                // config, so a click handler can read the chosen size straight from the item.
                meta.setCustomModelData(config.getSlots());
                item.setItemMeta(meta);
            }

            inv.setItem(slot, item);
            slot++;
        }

        // Přidat tlačítko zpět
        ItemStack back = createNamedItem(Material.ARROW,
                plugin.getLangManager().getMessage(player, "gui.back-button"),
                plugin.getLangManager().getMessage(player, "gui.back-button-lore"));
        // The back button takes the last slot of whatever size was computed.
        inv.setItem(inventorySize - 1, back);

        // Uložit aktuální lore dárku
        GiftCreationState state = getPlayerState(player);
        if (state != null) {
            state.setGiftLore(giftLore);
        }

        player.openInventory(inv);
    }

    /**
     * The size is always at least one slot larger than maxSlots, which leaves room for the confirm
     * button. For example, maxSlots 5 gives 9 slots (content 0–4, filler 5–7, confirm 8), and
     * maxSlots 9 gives 18 slots (content 0–8, filler 9–16, confirm 17).
     */
    public void openContentGUI(Player player, int maxSlots) {
        // Vypočítat velikost inventáře na základě počtu slotů
        int size = (maxSlots / 9 + 1) * 9; // Zaokrouhlení na násobek 9 s volným slotem pro potvrzovací tlačítko
        if (size > 54) size = 54; // Maximální velikost inventáře je 54
        // After the 54 cap, maxSlots 60 becomes 53, so content fills 0–52 and the confirm button
        // sits at 53. The title and the state use this clamped value.
        if (maxSlots >= size) maxSlots = size - 1; // Poslední slot patří potvrzovacímu tlačítku

        String title = plugin.getLangManager().getMessage(player, "gui.content-title-format");
        title = title.replace("%SLOTS%", String.valueOf(maxSlots))
                .replace("%SIZE%", String.valueOf(size));

        Inventory inv = Bukkit.createInventory(null, size, title);

        // Vyplnit zbývající sloty výplňovými předměty
        Material placeholderMat = Material.valueOf(
                plugin.getConfig().getString("gui.placeholder-item", "GRAY_STAINED_GLASS_PANE"));
        // The language message is fetched even when the config key exists; it is used only as the
        // default.
        String placeholderName = plugin.getConfig().getString("gui.placeholder-name",
                plugin.getLangManager().getMessage(player, "gui.placeholder-name"));

        // Vyplnit výplňovými sloty (místa, které nejsou potřeba)
        for (int i = maxSlots; i < size; i++) {
            ItemStack placeholder = createNamedItem(placeholderMat, placeholderName);
            inv.setItem(i, placeholder);
        }

        // Vždy přidat potvrzovací tlačítko v posledním slotu
        Material confirmMat = Material.valueOf(
                plugin.getConfig().getString("gui.confirm-button-item", "LIME_CONCRETE"));
        // Name and lore come from the config, not from the language files; a missing lore list
        // gives an empty array and so no lore.
        String confirmName = plugin.getConfig().getString("gui.confirm-button-name", "§a✓ Create Gift");
        List<String> confirmLore = plugin.getConfig().getStringList("gui.confirm-button-lore");
        ItemStack confirmButton = createNamedItem(confirmMat, confirmName, confirmLore.toArray(new String[0]));

        // Přidat vlastní CMD k identifikaci potvrzovacího tlačítka
        ItemMeta confirmMeta = confirmButton.getItemMeta();
        if (confirmMeta != null) {
            confirmMeta.setCustomModelData(9999); // Speciální CMD k identifikaci
            confirmButton.setItemMeta(confirmMeta);
        }

        // Umístit v poslední pozici
        inv.setItem(size - 1, confirmButton);

        // The state keeps this exact inventory object together with the clamped slot count.
        // isPlayerInContentGUI, getGiftContents and returnItemsToPlayer all depend on both.
        // Without a state the inventory still opens but is not tracked.
        GiftCreationState state = getPlayerState(player);
        if (state != null) {
            state.setContentInventory(inv);
            state.setSlots(maxSlots);
        }

        player.openInventory(inv);
    }

    /**
     * Returns null when the player has no active flow.
     */
    public GiftCreationState getPlayerState(Player player) {
        return playerStates.get(player.getUniqueId().toString());
    }

    /**
     * Reads only indexes below the stored slot count, so filler and the confirm button, which
     * always sit at or after that index, are never returned. The items are clones, so later
     * changes in the inventory do not alter the list, and an empty list is returned when there is
     * no state or inventory.
     */
    public List<ItemStack> getGiftContents(Player player) {
        GiftCreationState state = getPlayerState(player);
        if (state != null && state.getContentInventory() != null) {
            List<ItemStack> items = new ArrayList<>();
            int slots = state.getSlots();

            for (int i = 0; i < slots; i++) {
                ItemStack item = state.getContentInventory().getItem(i);
                // Výplň a potvrzovací tlačítko leží až za sloty obsahu, zde jsou jen předměty hráče
                if (item != null &&
                        !item.getType().isAir()) {
                    items.add(item.clone());
                }
            }

            return items;
        }
        return new ArrayList<>();
    }

    /**
     * Applies the preset's material, texture and model data, then sets a name the caller has
     * already resolved. Any exception yields PAPER.
     */
    private ItemStack createPresetItemWithName(GiftPresetsManager.PresentTemplate preset, String displayName) {
        try {
            Material mat = Material.valueOf(preset.getMaterial().getItem().toUpperCase());
            ItemStack item = new ItemStack(mat);

            if (mat == Material.PLAYER_HEAD && preset.getMaterial().getBase64() != null) {
                item = createSkullFromBase64(item, preset.getMaterial().getBase64());
            }

            if (mat != Material.PLAYER_HEAD && preset.getMaterial().getModelData() > 0) {
                ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    meta.setCustomModelData(preset.getMaterial().getModelData());
                    item.setItemMeta(meta);
                }
            }

            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                // Použít předaný název, ne z přednastavení - už je zpracován
                ComponentUtil.setDisplayName(meta, displayName);
                item.setItemMeta(meta);
            }

            return item;
        } catch (Exception e) {
            plugin.getLog().warn("Error creating preset item with name: " + e.getMessage());
            return new ItemStack(Material.PAPER);
        }
    }

    /**
     * Same appearance steps as the name variant. A null or empty lore list leaves the item without
     * lore rather than setting an empty one.
     */
    private ItemStack createPresetItemWithLore(GiftPresetsManager.PresentTemplate preset, String displayName, List<String> lore) {
        try {
            Material mat = Material.valueOf(preset.getMaterial().getItem().toUpperCase());
            ItemStack item = new ItemStack(mat);

            if (mat == Material.PLAYER_HEAD && preset.getMaterial().getBase64() != null) {
                item = createSkullFromBase64(item, preset.getMaterial().getBase64());
            }

            if (mat != Material.PLAYER_HEAD && preset.getMaterial().getModelData() > 0) {
                ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    meta.setCustomModelData(preset.getMaterial().getModelData());
                    item.setItemMeta(meta);
                }
            }

            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                // Použít předaný název - už je zpracován
                ComponentUtil.setDisplayName(meta, displayName);
                // Použít předané lore - už je zpracován
                if (lore != null && !lore.isEmpty()) {
                    ComponentUtil.setLore(meta, lore);
                }
                item.setItemMeta(meta);
            }

            return item;
        } catch (Exception e) {
            plugin.getLog().warn("Error creating preset item with lore: " + e.getMessage());
            return new ItemStack(Material.PAPER);
        }
    }

    /**
     * The varargs lore may be empty, in which case no lore is set at all. Used for the buttons,
     * the filler and the slot chests.
     */
    public ItemStack createNamedItem(Material material, String displayName, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            ComponentUtil.setDisplayName(meta, displayName);
            if (lore.length > 0) {
                ComponentUtil.setLore(meta, Arrays.asList(lore));
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * The test is only that the inventory is non-null and has 27 slots, so it also matches the
     * name and lore screens and any 27-slot content inventory.
     */
    public boolean isAppearanceSelectionGUI(Inventory inv) {
        return inv != null &&
                inv.getSize() == 27;
    }

    /**
     * Applies exactly the same test as isAppearanceSelectionGUI, so both return the same answer
     * for any inventory.
     */
    public boolean isSlotSelectionGUI(Inventory inv) {
        return inv != null &&
                inv.getSize() == 27;
    }

    public boolean isContentInventory(Inventory inv) {
        if (inv == null) return false;

        // Kontrola velikosti inventáře
        int size = inv.getSize();
        // Accepts any chest size from 9 to 54 in steps of 9; checking that the inventory is a
        // specific player's content screen needs isPlayerInContentGUI.
        return size == 9 || size == 18 || size == 27 || size == 36 || size == 45 || size == 54;
    }

    public boolean isPlayerInContentGUI(Player player) {
        GiftCreationState state = getPlayerState(player);
        if (state != null && state.getContentInventory() != null) {
            // Reference comparison: only the very inventory object stored by openContentGUI
            // counts, not one with the same size or contents.
            return player.getOpenInventory().getTopInventory() == state.getContentInventory();
        }
        return false;
    }

    /**
     * Hands back clones of the items in the content slots: into the player's inventory if they all
     * fit, otherwise dropped at the player's feet when the full-inventory action is "drop". With
     * any other action nothing is returned. The content inventory itself is not emptied here.
     */
    public void returnItemsToPlayer(Player player) {
        GiftCreationState state = getPlayerState(player);
        if (state != null && state.getContentInventory() != null) {
            // Sebrat předměty ze slotů obsahu (výplň a potvrzovací tlačítko leží za nimi)
            List<ItemStack> itemsToReturn = getGiftContents(player);

            // Zkontrolovat, jestli inventář je plný předtím než se pokusit přidat items
            String fullAction = plugin.getConfigManager().getInventoryFullAction();
            // The space check happens before anything is added, so the items either all go into
            // the inventory or are all dropped, never split between the two.
            boolean canFit = hasInventorySpace(player, itemsToReturn);

            if (canFit) {
                // Vložit items do inventáře
                for (ItemStack item : itemsToReturn) {
                    player.getInventory().addItem(item);
                }
            } else if ("drop".equalsIgnoreCase(fullAction)) {
                // Vyhodit předměty na zem u hráče
                for (ItemStack item : itemsToReturn) {
                    player.getWorld().dropItemNaturally(player.getLocation(), item);
                }
            }
            // Jinak se předměty hráči nevrací
        }
    }

    // Zjistí, jestli hráč má dost prostoru ve svém inventáři pro tyto items
    private boolean hasInventorySpace(Player player, List<ItemStack> items) {
        // Výpočet požadovaného prostoru
        int spaceNeeded = 0;
        // Each item needs ceil(amount / max stack) slots, so 70 cobblestone (stack 64) needs 2 and
        // 3 ender pearls (stack 16) need 1, for a total of 3. Only completely empty slots count as
        // available, and partial stacks that could absorb items are ignored, so the check errs
        // toward reporting too little space.
        for (ItemStack item : items) {
            if (item != null && !item.getType().isAir()) {
                int maxStack = item.getMaxStackSize();
                int quantity = item.getAmount();
                spaceNeeded += Math.ceil((double) quantity / maxStack);
            }
        }

        // Počet dostupných slotů
        int availableSlots = 0;
        // Storage contents cover the main inventory slots and exclude armour and off-hand, so
        // those cannot receive returned items.
        ItemStack[] contents = player.getInventory().getStorageContents();
        for (ItemStack slot : contents) {
            if (slot == null || slot.getType().isAir()) {
                availableSlots++;
            }
        }

        return availableSlots >= spaceNeeded;
    }

    /**
     * Removing the entry makes every later screen and lookup behave as if the player had no flow.
     */
    public void clearPlayerState(Player player) {
        playerStates.remove(player.getUniqueId().toString());
    }

    /**
     * Drops every player's state at once; tracked content inventories are no longer reachable
     * through this class afterwards.
     */
    public void clearAll() {
        playerStates.clear();
    }

    /**
     * Mutable per-player record for one gift being built. The recipient is fixed at construction.
     * The other fields stay null, or 0 for slots, until the screens set them, and presetName must
     * be set through setPresetName before the lore screen can open.
     */
    public static class GiftCreationState {
        private final String recipient;
        private String presetName;
        private String giftName;
        private String giftLore;
        private int slots;
        /**
         * The live inventory shown on the content screen, kept so the player's items can be read
         * back from it and compared by reference.
         */
        private Inventory contentInventory;

        public GiftCreationState(String recipient) {
            this.recipient = recipient;
            this.slots = 0;
        }

        public String getRecipient() {
            return recipient;
        }

        public String getPresetName() {
            return presetName;
        }

        public void setPresetName(String presetName) {
            this.presetName = presetName;
        }

        public String getGiftName() {
            return giftName;
        }

        public void setGiftName(String giftName) {
            this.giftName = giftName;
        }

        public String getGiftLore() {
            return giftLore;
        }

        public void setGiftLore(String giftLore) {
            this.giftLore = giftLore;
        }

        public int getSlots() {
            return slots;
        }

        public void setSlots(int slots) {
            this.slots = slots;
        }

        public Inventory getContentInventory() {
            return contentInventory;
        }

        public void setContentInventory(Inventory inv) {
            this.contentInventory = inv;
        }
    }
}
