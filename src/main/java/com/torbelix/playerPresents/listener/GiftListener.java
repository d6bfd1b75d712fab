/*
 * Handles Bukkit events for gift items. A right-click in the air opens a gift only after passing
 * several checks in order: the open permission, the lock (the creator passes, and others need the
 * locked-open permission), and the gift manager's canOpenGift. Once opened, the gift is logged,
 * one item is consumed and effects play. Gift items are also blocked from being placed as blocks.
 * Every player message is looked up by key in the language manager and then passed through
 * MessageFormatter.
 */
package com.torbelix.playerPresents.listener;

import com.torbelix.playerPresents.PlayerPresents;
import com.torbelix.playerPresents.util.GiftLogger;
import com.torbelix.playerPresents.util.GiftValidationUtil;
import com.torbelix.playerPresents.util.MessageFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class GiftListener implements Listener {
    private final PlayerPresents plugin;

    public GiftListener(PlayerPresents plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();

        // Action names containing "RIGHT" cover right-clicks on both air and blocks, so the block
        // check below is what limits opening to right-clicks in the air.
        if (!event.getAction().toString().contains("RIGHT")) {
            return;
        }
        if (event.getClickedBlock() != null) {
            return;
        }
        if (item == null) {
            return;
        }
        if (!plugin.getGiftManager().isGift(item)) {
            return;
        }
        // Cancelling on each rejection stops the default use of the held item as well as the
        // opening.
        if (!GiftValidationUtil.hasOpenPermission(player)) {
            player.sendMessage(format("permission.open-any"));
            event.setCancelled(true);
            return;
        }

        boolean isLocked = GiftValidationUtil.isGiftLocked(item);
        // The creator of a locked gift skips this branch. Anyone else needs the locked-open
        // permission; with it they get the bypass message and still go through the canOpenGift
        // check below.
        if (isLocked && !GiftValidationUtil.isCreator(player, item)) {
                if (!GiftValidationUtil.hasOpenLockedPermission(player)) {
                    String remainingTime = GiftValidationUtil.getLockTimeMessageWithCountdown(item);
                    Map<String, String> placeholders = new HashMap<>();
                    placeholders.put("TIME", remainingTime);
                    player.sendMessage(format("gift.locked", placeholders));
                    event.setCancelled(true);
                    return;
                }
                player.sendMessage(format("gift.admin-bypass"));
        }
        if (!plugin.getGiftManager().canOpenGift(player, item)) {
            player.sendMessage(format("gift.cannot-open"));
            event.setCancelled(true);
            return;
        }
        // openGift returning true means the gift was opened, so its metadata is read here for the
        // log before the stack is shrunk or cleared.
        if (plugin.getGiftManager().openGift(player, item)) {
            String giftName = plugin.getGiftManager().getGiftName(item);
            String giftLore = plugin.getGiftManager().getGiftLore(item);
            UUID creatorUUID = plugin.getGiftManager().getCreatorUUID(item);
            String creatorName = creatorUUID != null ? 
                plugin.getServer().getOfflinePlayer(creatorUUID).getName() : "Unknown";
            String recipientName = "Unknown";
            List<ItemStack> giftContents = plugin.getGiftManager().getGiftContents(item);
            GiftLogger.logGiftOpening(player.getName(), creatorName, recipientName, giftName, giftLore, giftContents);
            // Consumes one gift: a stack of 3 becomes 2. A single gift is cleared from whichever
            // hand holds an equal stack, or otherwise removed from the inventory by match.
            if (item.getAmount() > 1) {
                item.setAmount(item.getAmount() - 1);
            } else {

                if (player.getInventory().getItemInMainHand().equals(item)) {
                    player.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
                } else if (player.getInventory().getItemInOffHand().equals(item)) {
                    player.getInventory().setItemInOffHand(new ItemStack(Material.AIR));
                } else {

                    player.getInventory().remove(item);
                }
            }
            player.sendMessage(format("gift.opened"));
            plugin.getEffectsManager().playOpeningEffects(player);
            event.setCancelled(true);
        } else {
            // A failed open is explained by checking whether the contents would fit. If they would
            // not, the configured full-inventory action decides which message is sent; if they
            // would, the generic failure message is sent.
            String inventoryFullAction = plugin.getConfigManager().getInventoryFullAction();
            if (!hasInventorySpace(player, plugin.getGiftManager().getGiftContents(item))) {
                if ("block".equalsIgnoreCase(inventoryFullAction)) {
                    player.sendMessage(format("gift.inventory-full-blocked"));
                } else {
                    player.sendMessage(format("gift.inventory-full"));
                }
            } else {
                player.sendMessage(format("gift.open-failed"));
            }
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        ItemStack itemInHand = event.getItemInHand();
        
        if (itemInHand == null) return;

        // Gifts are blocks in item form, so placement is cancelled to keep the gift and its
        // contents intact.
        if (plugin.getGiftManager().isGift(itemInHand)) {
            event.setCancelled(true);
            event.getPlayer().sendMessage(format("block.cannot-place-gift"));
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {


    }

    private boolean isContainerInventory(Inventory inv) {
        return false;
    }

    private String format(String key) {
        String message = plugin.getLangManager().getMessage(key);
        return MessageFormatter.formatMessage(message);
    }

    private String format(String key, Map<String, String> placeholders) {
        String message = plugin.getLangManager().getMessage(key, placeholders);
        return MessageFormatter.formatMessage(message);
    }

    /**
     * Estimates space from empty storage slots only, and ignores room left in partly filled
     * stacks. Each content stack needs ceil(amount / maxStackSize) slots, so 100 items with a max
     * of 64 need 2 slots. Null and air entries need none, and an empty list needs 0, which always
     * fits.
     */
    private boolean hasInventorySpace(Player player, List<ItemStack> items) {
        int requiredSlots = 0;
        
        for (ItemStack item : items) {
            if (item != null && !item.getType().isAir()) {
                int maxStackSize = item.getMaxStackSize();
                int amount = item.getAmount();
                requiredSlots += Math.ceil((double) amount / maxStackSize);
            }
        }

        int emptySlots = 0;
        for (ItemStack slot : player.getInventory().getStorageContents()) {
            if (slot == null || slot.getType().isAir()) {
                emptySlots++;
            }
        }
        
        return emptySlots >= requiredSlots;
    }
}
