/*
 * Appends one line per event to text files in a logs folder under the plugin's data folder, with
 * separate files for gift creation, gift opening and content-filter hits. Each public method first
 * checks the config's logging switch, creates the folder if it is absent, and builds a
 * pipe-separated entry stamped with the current time. It then appends the entry through a writer
 * that is closed after that single entry. Item lists go through one shared private formatter.
 * Write failures surface as IOException, which is caught, reported through the plugin log with a
 * localized message and printed, so it never reaches callers.
 */
package com.torbelix.playerPresents.util;

import com.torbelix.playerPresents.PlayerPresents;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class GiftLogger {
    /**
     * Timestamp prefix for every entry: 24-hour clock to the second, in the JVM's default time
     * zone.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final String CREATE_LOG = "create.log";
    private static final String OPEN_LOG = "open.log";
    private static final String FILTER_LOG = "filter.log";
    private static final String LOG_FOLDER = "logs";

    /**
     * Fields are written in a fixed order: Creator, Recipient, Name, Lore, Items; a null string
     * argument prints as "null" because StringBuilder appends it that way.
     */
    public static void logGiftCreation(String creator, String recipient, List<ItemStack> contents, String giftName, String giftLore) {
        if (!PlayerPresents.getInstance().getConfigManager().isLoggingEnabled()) {
            return;
        }

        try {
            File logDir = new File(PlayerPresents.getInstance().getDataFolder(), LOG_FOLDER);
            File logFile = new File(logDir, CREATE_LOG);

            // The result of mkdirs is not checked; if the folder cannot be made, the FileWriter
            // below throws and the catch block reports it.
            if (!logDir.exists()) {
                logDir.mkdirs();
            }

            StringBuilder logEntry = new StringBuilder();
            logEntry.append("[").append(DATE_FORMAT.format(new Date())).append("] ");
            logEntry.append("CREATED | ");
            logEntry.append("Creator: ").append(creator).append(" | ");
            logEntry.append("Recipient: ").append(recipient).append(" | ");
            logEntry.append("Name: ").append(giftName).append(" | ");
            logEntry.append("Lore: ").append(giftLore).append(" | ");
            logEntry.append("Items: ");

            StringBuilder itemsLog = new StringBuilder();
            // Null slots and air stacks are skipped, so a list taken from an inventory with gaps
            // logs only real items.
            for (ItemStack item : contents) {
                if (item != null && !item.getType().isAir()) {
                    itemsLog.append(formatItemStackDetailed(item)).append("; ");
                }
            }

            // Drops the trailing "; " the loop leaves: for items A and B the builder holds "A; B;
            // " and becomes "A; B". An empty list leaves the Items field blank here, unlike the
            // opening log.
            if (itemsLog.length() > 0) {
                itemsLog.setLength(itemsLog.length() - 2);
            }
            logEntry.append(itemsLog);

            // Append mode keeps earlier entries; try-with-resources flushes and closes the file
            // before the success message is logged.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true))) {
                writer.write(logEntry.toString());
                writer.newLine();
            }
            
            // Reached only after the write succeeded; a failed write goes to the catch block
            // instead.
            PlayerPresents.getInstance().getLog().info(PlayerPresents.getInstance().getLangManager().getMessage("log.gift-created"));
        } catch (IOException e) {
            PlayerPresents.getInstance().getLog().warn(PlayerPresents.getInstance().getLangManager().getMessage("log.write-error"));
            e.printStackTrace();
        }
    }

    /**
     * player is whoever opened the gift and is logged separately from the recipient stored on the
     * gift, so the two may differ.
     */
    public static void logGiftOpening(String player, String creator, String recipient, String giftName, String giftLore, List<ItemStack> receivedItems) {
        if (!PlayerPresents.getInstance().getConfigManager().isLoggingEnabled()) {
            return;
        }

        try {
            File logDir = new File(PlayerPresents.getInstance().getDataFolder(), LOG_FOLDER);
            File logFile = new File(logDir, OPEN_LOG);

            if (!logDir.exists()) {
                logDir.mkdirs();
            }

            StringBuilder logEntry = new StringBuilder();
            logEntry.append("[").append(DATE_FORMAT.format(new Date())).append("] ");
            logEntry.append("OPENED | ");
            logEntry.append("Player: ").append(player).append(" | ");
            logEntry.append("Creator: ").append(creator).append(" | ");
            logEntry.append("Recipient: ").append(recipient).append(" | ");
            logEntry.append("Name: ").append(giftName).append(" | ");
            logEntry.append("Lore: ").append(giftLore).append(" | ");
            logEntry.append("Received Items: ");

            StringBuilder itemsLog = new StringBuilder();
            for (ItemStack item : receivedItems) {
                if (item != null && !item.getType().isAir()) {
                    itemsLog.append(formatItemStackDetailed(item)).append("; ");
                }
            }

            // Same trailing-separator trim as the creation log, but an empty result is written as
            // "(empty)" so the field is never blank.
            if (itemsLog.length() > 0) {
                itemsLog.setLength(itemsLog.length() - 2);
            } else {
                itemsLog.append("(empty)");
            }
            logEntry.append(itemsLog);

            try (BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true))) {
                writer.write(logEntry.toString());
                writer.newLine();
            }
            
            PlayerPresents.getInstance().getLog().info(PlayerPresents.getInstance().getLangManager().getMessage("log.gift-opened"));
        } catch (IOException e) {
            PlayerPresents.getInstance().getLog().warn(PlayerPresents.getInstance().getLangManager().getMessage("log.write-error"));
            e.printStackTrace();
        }
    }

    /**
     * Writes a single filter hit with no item list; the Content value comes last and has no
     * separator after it.
     */
    public static void logFilterViolation(
            String player,
            String filteredContent,
            String filteredValue,
            String category
    ) {
        if (!PlayerPresents.getInstance().getConfigManager().isLoggingEnabled()) {
            return;
        }

        try {
            File logDir = new File(PlayerPresents.getInstance().getDataFolder(), LOG_FOLDER);
            File logFile = new File(logDir, FILTER_LOG);

            if (!logDir.exists()) {
                logDir.mkdirs();
            }

            StringBuilder logEntry = new StringBuilder();
            logEntry.append("[").append(DATE_FORMAT.format(new Date())).append("] ");
            logEntry.append("FILTER_VIOLATION | ");
            logEntry.append("Player: ").append(player).append(" | ");
            logEntry.append("Type: ").append(filteredContent).append(" | ");
            logEntry.append("Category: ").append(category).append(" | ");
            logEntry.append("Content: ").append(filteredValue);

            try (BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true))) {
                writer.write(logEntry.toString());
                writer.newLine();
            }

            // The console warning names the player and category but leaves out the filtered
            // content, which appears only in the file.
            PlayerPresents.getInstance().getLog().warn("Content filter violation by " + player + " (category: " + category + ")");
        } catch (IOException e) {
            PlayerPresents.getInstance().getLog().warn(PlayerPresents.getInstance().getLangManager().getMessage("log.write-error"));
            e.printStackTrace();
        }
    }

    /**
     * Builds the type name, adds "x" and the amount only when it is above 1, then appends each
     * meta section with a " | " prefix. For example, three named diamonds give "DIAMONDx3 | Name:
     * Prize", while a single plain stone gives just "STONE".
     */
    private static String formatItemStackDetailed(ItemStack item) {
        StringBuilder sb = new StringBuilder();
        sb.append(item.getType().name());

        if (item.getAmount() > 1) {
            sb.append("x").append(item.getAmount());
        }

        if (item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                if (meta.hasDisplayName()) {
                    // The regex "§." removes the section sign together with the character after
                    // it, which strips legacy colour and format codes, so "§aPrize" logs as
                    // "Prize".
                    String displayName = meta.getDisplayName().replaceAll("§.", "");
                    sb.append(" | Name: ").append(displayName);
                }

                if (meta.hasLore() && meta.getLore() != null) {
                    List<String> lore = meta.getLore();
                    sb.append(" | Lore: ");
                    // Lore lines are joined with ", " and no separator follows the last line.
                    for (int i = 0; i < lore.size(); i++) {
                        String cleanLine = lore.get(i).replaceAll("§.", "");
                        sb.append(cleanLine);
                        if (i < lore.size() - 1) {
                            sb.append(", ");
                        }
                    }
                }

                if (meta.hasEnchants()) {
                    sb.append(" | Enchantments: ");
                    meta.getEnchants().forEach((enchant, level) -> {
                        // Only the key part of each enchantment's namespaced key is used, written
                        // as key:level with a trailing comma, e.g. "sharpness:5,unbreaking:3,".
                        sb.append(enchant.getKey().getKey()).append(":").append(level).append(",");
                    });
                    // Removes the final comma left after the last pair, turning
                    // "sharpness:5,unbreaking:3," into "sharpness:5,unbreaking:3".
                    if (sb.charAt(sb.length() - 1) == ',') {
                        sb.setLength(sb.length() - 1);
                    }
                }

                // Enchantments stored in book-style meta are held apart from applied ones, so they
                // get their own section with the same key:level format and comma trim.
                if (meta instanceof EnchantmentStorageMeta) {
                    EnchantmentStorageMeta bookMeta = (EnchantmentStorageMeta) meta;
                    if (bookMeta.hasStoredEnchants()) {
                        sb.append(" | Stored Enchantments: ");
                        bookMeta.getStoredEnchants().forEach((enchant, level) -> {
                            sb.append(enchant.getKey().getKey()).append(":").append(level).append(",");
                        });
                        if (sb.charAt(sb.length() - 1) == ',') {
                            sb.setLength(sb.length() - 1);
                        }
                    }
                }

                if (meta.hasCustomModelData()) {
                    sb.append(" | Model: ").append(meta.getCustomModelData());
                }
            }
        }

        return sb.toString();
    }
}
