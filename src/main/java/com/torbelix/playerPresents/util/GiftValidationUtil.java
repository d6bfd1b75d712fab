/*
 * Answers whether a player may open a gift by combining permission checks with the time lock. Lock
 * mode, duration, scheduled date and timezone are read from the plugin's config on each call and
 * passed to GiftLockUtil. Checks of who created a gift are delegated to the gift manager.
 */
package com.torbelix.playerPresents.util;

import com.torbelix.playerPresents.PlayerPresents;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class GiftValidationUtil {

    /**
     * Only the lock is checked here; the basic open permission is tested separately by
     * hasOpenPermission. A holder of the locked-bypass permission gets true before any lock
     * lookup.
     */
    public static boolean canPlayerOpenGift(Player player, ItemStack gift) {
        // Bypass lock permission
        if (player.hasPermission("playerpresents.open.locked")) {
            return true;
        }

        // Check if gift is locked
        if (isGiftLocked(gift)) {
            return false;
        }

        return true;
    }

    public static boolean isGiftLocked(ItemStack gift) {
        PlayerPresents plugin = PlayerPresents.getInstance();

        // These values are fetched on every call rather than cached, and they are passed through
        // unchanged.
        String lockMode = plugin.getConfigManager().getLockMode();
        int lockDurationMinutes = plugin.getConfigManager().getLockDurationMinutes();
        String scheduledOpenDate = plugin.getConfigManager().getScheduledOpenDate();
        String timezone = plugin.getConfigManager().getTimezone();

        return GiftLockUtil.isGiftLocked(gift, lockMode, lockDurationMinutes, scheduledOpenDate, timezone);
    }

    /**
     * Mode strings are matched exactly and case-sensitively; "minutes" yields remaining time,
     * "scheduled" yields the open date, and any other mode returns the literal "unknown".
     */
    public static String getLockTimeMessage(ItemStack gift) {
        PlayerPresents plugin = PlayerPresents.getInstance();
        String lockMode = plugin.getConfigManager().getLockMode();
        String timezone = plugin.getConfigManager().getTimezone();

        if (lockMode.equals("minutes")) {
            int duration = plugin.getConfigManager().getLockDurationMinutes();
            return GiftLockUtil.getRemainingTimeMinutes(gift, duration, timezone);
        } else if (lockMode.equals("scheduled")) {
            String scheduledDate = plugin.getConfigManager().getScheduledOpenDate();
            return GiftLockUtil.getScheduledOpenDate(scheduledDate, timezone);
        }

        return "unknown";
    }

    /**
     * The locked-bypass permission also counts as basic open permission, so holding either one
     * returns true.
     */
    public static boolean hasOpenPermission(Player player) {
        return player.hasPermission("playerpresents.open")
                || player.hasPermission("playerpresents.open.locked");
    }

    public static boolean hasOpenLockedPermission(Player player) {
        return player.hasPermission("playerpresents.open.locked");
    }

    public static boolean isCreator(Player player, ItemStack gift) {
        PlayerPresents plugin = PlayerPresents.getInstance();
        return plugin.getGiftManager().isCreator(gift, player);
    }

    /**
     * Matches getLockTimeMessage in minutes mode; only scheduled mode differs, using the countdown
     * text instead of the plain date.
     */
    public static String getLockTimeMessageWithCountdown(ItemStack gift) {
        PlayerPresents plugin = PlayerPresents.getInstance();
        String lockMode = plugin.getConfigManager().getLockMode();
        String timezone = plugin.getConfigManager().getTimezone();

        if (lockMode.equals("minutes")) {
            int duration = plugin.getConfigManager().getLockDurationMinutes();
            return GiftLockUtil.getRemainingTimeMinutes(gift, duration, timezone);
        } else if (lockMode.equals("scheduled")) {
            String scheduledDate = plugin.getConfigManager().getScheduledOpenDate();
            return GiftLockUtil.getScheduledOpenDateCountdown(scheduledDate, timezone);
        }

        return "unknown";
    }
}
