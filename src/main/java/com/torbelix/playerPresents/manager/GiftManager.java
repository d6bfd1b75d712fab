package com.torbelix.playerPresents.manager;

import com.torbelix.playerPresents.PlayerPresents;
import com.torbelix.playerPresents.util.GiftUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Manages gift operations including creation, validation, and opening.
 */
public class GiftManager {

    private final PlayerPresents plugin;
    private final NamespacedKey giftKey;
    private final NamespacedKey creatorKey;
    private final NamespacedKey timestampKey;
    private final NamespacedKey contentsKey;
    private final NamespacedKey giftNameKey;
    private final NamespacedKey giftLoreKey;
    private final NamespacedKey customModelDataKey;

    /**
     * Constructs a new GiftManager.
     *
     * @param plugin The main plugin instance
     */
    public GiftManager(PlayerPresents plugin) {
        this.plugin = plugin;
        // These key strings are written into each gift's persistent data. If any of them changes,
        // gifts that already exist stop being recognised or lose that field.
        this.giftKey = new NamespacedKey(plugin, "giftpack.is_gift");
        this.creatorKey = new NamespacedKey(plugin, "giftpack.creator");
        this.timestampKey = new NamespacedKey(plugin, "giftpack.timestamp");
        this.contentsKey = new NamespacedKey(plugin, "giftpack.contents");
        this.giftNameKey = new NamespacedKey(plugin, "giftpack.gift_name");
        this.giftLoreKey = new NamespacedKey(plugin, "giftpack.gift_lore");
        this.customModelDataKey = new NamespacedKey(plugin, "giftpack.custom_model_data");
    }

    /**
     * Creates a gift item with the specified contents.
     *
     * @param baseItem The base item to convert to a gift
     * @param creator The player creating the gift
     * @param contents The list of items to store in the gift
     * @param giftName Optional custom name for the gift
     * @param giftLore Optional custom lore for the gift
     * @param customModelData Custom model data for resource packs (0 = not set)
     * @return The gift item
     */
    public ItemStack createGift(ItemStack baseItem, Player creator, List<ItemStack> contents, String giftName, String giftLore, int customModelData) {
        ItemStack gift = baseItem.clone();
        // The contents are stored once in the item's data, so the gift is kept to a single item
        // and never a stack.
        gift.setAmount(1);
        
        ItemMeta meta = gift.getItemMeta();
        if (meta == null) {
            // This falls back to fresh metadata for the item's type when the clone has none, so
            // the data container below can still be reached.
            meta = plugin.getServer().getItemFactory().getItemMeta(gift.getType());
        }
        
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        
        // Mark as gift
        pdc.set(giftKey, PersistentDataType.BYTE, (byte) 1);
        
        // Store creator UUID
        pdc.set(creatorKey, PersistentDataType.STRING, creator.getUniqueId().toString());
        
        // Store creation timestamp
        pdc.set(timestampKey, PersistentDataType.LONG, System.currentTimeMillis());
        
        // Serialize and store contents
        String serializedContents = GiftUtils.serializeItems(contents);
        pdc.set(contentsKey, PersistentDataType.STRING, serializedContents);
        
        // Store gift name
        pdc.set(giftNameKey, PersistentDataType.STRING, giftName != null ? giftName : "");
        
        // Store gift lore
        pdc.set(giftLoreKey, PersistentDataType.STRING, giftLore != null ? giftLore : "");
        
        // Store and set custom model data if provided
        if (customModelData > 0) {
            pdc.set(customModelDataKey, PersistentDataType.INTEGER, customModelData);
            meta.setCustomModelData(customModelData);
        }
        
        gift.setItemMeta(meta);
        return gift;
    }

    /**
     * Checks if an item is a gift.
     *
     * @param item The item to check
     * @return true if the item is a gift
     */
    public boolean isGift(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            return false;
        }
        
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }
        
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // Only the presence of the marker as a BYTE counts. The stored value itself is never read.
        return pdc.has(giftKey, PersistentDataType.BYTE);
    }

    /**
     * Checks if a player can open a gift based on timing configuration.
     *
     * @param player The player attempting to open
     * @param gift The gift item
     * @return true if the player can open the gift
     */
    public boolean canOpenGift(Player player, ItemStack gift) {
        if (!isGift(gift)) {
            return false;
        }
        
        // Admins can always open
        if (player.hasPermission("playerpresents.admin")) {
            return true;
        }
        
        String openTime = plugin.getConfigManager().getOpenTime();
        
        // Always can open
        if (openTime.equals("always")) {
            return true;
        }
        
        try {
            // A numeric open-time is read as epoch milliseconds. At or after that moment anyone
            // may open the gift.
            long openTimestamp = Long.parseLong(openTime);
            long currentTime = System.currentTimeMillis();
            
            // Check if opening time has arrived
            if (currentTime >= openTimestamp) {
                return true;
            }
            
            // Before opening time, only creator can open
            return isCreator(gift, player);
            
        } catch (NumberFormatException e) {
            plugin.getLog().warn("Invalid open-time format: " + openTime);
            return true; // Default to allowing if config is invalid
        }
    }

    /**
     * Checks if the player is the creator of the gift.
     *
     * @param gift The gift item
     * @param player The player to check
     * @return true if the player is the creator
     */
    public boolean isCreator(ItemStack gift, Player player) {
        if (!isGift(gift)) {
            return false;
        }
        
        ItemMeta meta = gift.getItemMeta();
        if (meta == null) {
            return false;
        }
        
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        String creatorUuid = pdc.get(creatorKey, PersistentDataType.STRING);
        
        // The check compares string forms, so it matches the exact UUID text written by
        // createGift.
        return creatorUuid != null && creatorUuid.equals(player.getUniqueId().toString());
    }

    /**
     * Opens a gift and gives the contents to the player.
     *
     * @param player The player opening the gift
     * @param gift The gift item
     * @return true if the gift was opened successfully
     */
    public boolean openGift(Player player, ItemStack gift) {
        if (!isGift(gift)) {
            return false;
        }
        
        try {
            ItemMeta meta = gift.getItemMeta();
            if (meta == null) {
                return false;
            }
            
            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            String serializedContents = pdc.get(contentsKey, PersistentDataType.STRING);
            
            // A gift with missing or empty contents is refused rather than opened as empty.
            if (serializedContents == null || serializedContents.isEmpty()) {
                return false;
            }
            
            List<ItemStack> contents = GiftUtils.deserializeItems(serializedContents);
            
            // Check inventory space
            String inventoryFullAction = plugin.getConfigManager().getInventoryFullAction();
            // The space check runs before anything is given. "block" returns with nothing handed
            // out. Any action other than "block" or "drop" falls through to adding items normally.
            boolean hasSpace = hasInventorySpace(player, contents);
            
            if (!hasSpace) {
                if ("block".equalsIgnoreCase(inventoryFullAction)) {
                    return false;
                } else if ("drop".equalsIgnoreCase(inventoryFullAction)) {
                    // Drop items at player's location
                    for (ItemStack item : contents) {
                        // In "drop" mode every item is dropped at the player's feet, including
                        // those that would have fit.
                        if (item != null && item.getType() != Material.AIR) {
                            player.getWorld().dropItemNaturally(player.getLocation(), item);
                        }
                    }
                    // A drop counts as a successful open, so it is counted the same as a normal
                    // open.
                    plugin.getMetricsManager().incrementGiftsOpened();
                    return true;
                }
            }
            
            // Give items to player
            for (ItemStack item : contents) {
                if (item != null && item.getType() != Material.AIR) {
                    player.getInventory().addItem(item);
                }
            }
            
            plugin.getMetricsManager().incrementGiftsOpened();
            return true;
            
        } catch (Exception e) {
            plugin.getLog().warn("Error opening gift: " + e.getMessage());
            return false;
        }
    }

    /**
     * Checks if a player has enough inventory space for all items.
     *
     * @param player The player to check
     * @param items The items to check space for
     * @return true if there is enough space
     */
    private boolean hasInventorySpace(Player player, List<ItemStack> items) {
        int requiredSlots = 0;
        
        for (ItemStack item : items) {
            if (item != null && item.getType() != Material.AIR) {
                // Calculate how many slots this item requires based on max stack size
                int maxStackSize = item.getMaxStackSize();
                int amount = item.getAmount();
                // Each item needs ceil(amount / max stack) slots. For example, 100 of an item that
                // stacks to 64 needs 2 slots. The double from Math.ceil is narrowed back to int by
                // +=.
                requiredSlots += Math.ceil((double) amount / maxStackSize);
            }
        }
        
        // Count available slots (only main inventory, not armor/offhand)
        int emptySlots = 0;
        // Storage contents leave out armor and offhand. Only completely empty slots are counted,
        // not room left on partial stacks.
        for (ItemStack slot : player.getInventory().getStorageContents()) {
            if (slot == null || slot.getType() == Material.AIR) {
                emptySlots++;
            }
        }
        
        return emptySlots >= requiredSlots;
    }

    /**
     * Validates that gift contents don't include blacklisted items.
     *
     * @param items The items to validate
     * @return true if all items are allowed
     */
    public boolean validateGiftContents(List<ItemStack> items) {
        for (ItemStack item : items) {
            if (item != null && item.getType() != Material.AIR) {
                // The blacklist is checked against the material's enum name, such as
                // "DIAMOND_BLOCK".
                String materialName = item.getType().name();
                // The first blacklisted item rejects the whole list. Null and air entries are
                // ignored.
                if (plugin.getConfigManager().isBlacklisted(materialName)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Gets the creator UUID from a gift item.
     *
     * @param gift The gift item
     * @return The creator UUID, or null if not found
     */
    public UUID getCreatorUUID(ItemStack gift) {
        if (!isGift(gift)) {
            return null;
        }
        
        ItemMeta meta = gift.getItemMeta();
        if (meta == null) {
            return null;
        }
        
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        String creatorUuid = pdc.get(creatorKey, PersistentDataType.STRING);
        
        try {
            // A stored creator value that is not a valid UUID yields null rather than throwing.
            return creatorUuid != null ? UUID.fromString(creatorUuid) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Gets the creation timestamp from a gift item.
     *
     * @param gift The gift item
     * @return The creation timestamp, or 0 if not found
     */
    public long getCreationTimestamp(ItemStack gift) {
        if (!isGift(gift)) {
            return 0;
        }
        
        ItemMeta meta = gift.getItemMeta();
        if (meta == null) {
            return 0;
        }
        
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        Long timestamp = pdc.get(timestampKey, PersistentDataType.LONG);
        
        // Zero stands in for "no timestamp", both for non-gifts and for gifts lacking the field.
        return timestamp != null ? timestamp : 0;
    }

    /**
     * Gets the contents of a gift without opening it.
     *
     * @param gift The gift item
     * @return The list of items in the gift, or empty list if not a valid gift
     */
    public List<ItemStack> getGiftContents(ItemStack gift) {
        if (!isGift(gift)) {
            return new ArrayList<>();
        }
        
        try {
            ItemMeta meta = gift.getItemMeta();
            if (meta == null) {
                return new ArrayList<>();
            }
            
            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            String serializedContents = pdc.get(contentsKey, PersistentDataType.STRING);
            
            if (serializedContents == null || serializedContents.isEmpty()) {
                return new ArrayList<>();
            }
            
            // Deserialisation failures are caught below, so callers always get a list, never null.
            return GiftUtils.deserializeItems(serializedContents);
            
        } catch (Exception e) {
            plugin.getLog().warn("Error getting gift contents: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * Gets the custom name of a gift.
     *
     * @param gift The gift item
     * @return The gift name, or null if not set
     */
    public String getGiftName(ItemStack gift) {
        if (!isGift(gift)) {
            return null;
        }
        
        ItemMeta meta = gift.getItemMeta();
        if (meta == null) {
            return null;
        }
        
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        String name = pdc.get(giftNameKey, PersistentDataType.STRING);
        
        return name != null && !name.isEmpty() ? name : null;
    }

    /**
     * Gets the custom lore of a gift.
     *
     * @param gift The gift item
     * @return The gift lore, or null if not set
     */
    public String getGiftLore(ItemStack gift) {
        if (!isGift(gift)) {
            return null;
        }
        
        ItemMeta meta = gift.getItemMeta();
        if (meta == null) {
            return null;
        }
        
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        String lore = pdc.get(giftLoreKey, PersistentDataType.STRING);
        
        return lore != null && !lore.isEmpty() ? lore : null;
    }
}
