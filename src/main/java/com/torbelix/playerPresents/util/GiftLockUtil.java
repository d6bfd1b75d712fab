/*
 * Stores a present's creation time as a formatted string in the item's persistent data container.
 * That stamp, together with a lock mode, duration, scheduled date and timezone from the caller,
 * decides whether the present can be opened yet and builds the countdown text. Times are
 * wall-clock LocalDateTime values with no zone stored. Creation uses the configured timezone while
 * the checks use the timezone argument, so the two must name the same zone for durations to come
 * out right. A missing or unparseable stamp counts as unlocked.
 */
package com.torbelix.playerPresents.util;

import com.torbelix.playerPresents.PlayerPresents;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Utilita pro spravu stavu zamčenosti (locked state) darku.
 * Sleduje cas vytvoreni darku a urcuje, zda je otevreni mozne podle zvoleneho modu.
 */
public class GiftLockUtil {
    
    /**
     * The same pattern reads stored creation times and scheduled dates, so a schedule string needs
     * a four-digit year, two-digit fields, a space before the time and seconds.
     */
    private static final DateTimeFormatter DATETIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * A new key is built on each call, but from the same plugin and name, so values written and
     * read always meet under one key.
     */
    private static NamespacedKey getCreationTimeKey() {
        return new NamespacedKey(PlayerPresents.getInstance(), "gift_creation_time");
    }
    
    /**
     * Nastavi cas vytvoreni darku na aktualni cas v NBT item meta.
     */
    public static void setCreationTime(ItemStack gift) {
        // Items without meta are left unstamped, and getCreationTime later returns null for them,
        // so such a gift counts as unlocked.
        if (gift == null || !gift.hasItemMeta()) return;
        
        ItemMeta meta = gift.getItemMeta();
        if (meta == null) return;
        
        PersistentDataContainer container = meta.getPersistentDataContainer();
        String currentTime = LocalDateTime.now(ZoneId.of(PlayerPresents.getInstance().getConfigManager().getTimezone())).format(DATETIME_FORMATTER);
        
        container.set(getCreationTimeKey(), PersistentDataType.STRING, currentTime);
        // The stamp reaches the item only when the edited meta is written back with setItemMeta.
        gift.setItemMeta(meta);
    }
    
    /**
     * Ziska cas vytvoreni darku z NBT item meta.
     * @return LocalDateTime when gift was created, or null if not found
     */
    public static LocalDateTime getCreationTime(ItemStack gift) {
        if (gift == null || !gift.hasItemMeta()) return null;
        
        ItemMeta meta = gift.getItemMeta();
        if (meta == null) return null;
        
        PersistentDataContainer container = meta.getPersistentDataContainer();
        
        if (!container.has(getCreationTimeKey(), PersistentDataType.STRING)) {
            return null;
        }
        
        String timeStr = container.get(getCreationTimeKey(), PersistentDataType.STRING);
        try {
            // A stamp in another format gives null, which isGiftLocked treats as unlocked.
            return LocalDateTime.parse(timeStr, DATETIME_FORMATTER);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Kontroluje, zda je darek zamčen podle zadaneho modu.
     */
    public static boolean isGiftLocked(ItemStack gift, String lockMode, int lockDurationMinutes, 
                                       String scheduledOpenDate, String timezone) {
        // Modes are compared case-sensitively, and any mode other than "minutes" or "scheduled"
        // reaches the false at the end.
        if (lockMode == null || lockMode.equals("none")) {
            return false;
        }
        
        LocalDateTime creationTime = getCreationTime(gift);
        // This check runs before the mode is chosen, so even in scheduled mode a gift with no
        // stamp opens.
        if (creationTime == null) {
            // Pokud darek nema casovou znacku, povol otevrit
            return false;
        }
        
        if (lockMode.equals("minutes")) {
            return isLockedByMinutes(creationTime, lockDurationMinutes, timezone);
        } else if (lockMode.equals("scheduled")) {
            return isLockedBySchedule(scheduledOpenDate, timezone);
        }
        
        return false;
    }
    
    /**
     * Kontroluje, zda je zamčen podle zbývajicich minut.
     */
    private static boolean isLockedByMinutes(LocalDateTime creationTime, int lockDurationMinutes, String timezone) {
        // Example: created 10:00 with 30 minutes gives an unlock at 10:30. At 10:29:59 the gift is
        // locked; at 10:30:00 isBefore is false, so it opens. A zero or negative duration unlocks
        // at once.
        LocalDateTime unlockTime = creationTime.plusMinutes(lockDurationMinutes);
        ZoneId zoneId = ZoneId.of(timezone);
        LocalDateTime now = LocalDateTime.now(zoneId);
        return now.isBefore(unlockTime);
    }
    
    /**
     * Kontroluje, zda je zamčen podle zadaneho planovaneho data otevrení.
     */
    private static boolean isLockedBySchedule(String scheduledOpenDate, String timezone) {
        // "never" means no schedule is set, so the gift is unlocked, not locked forever.
        if (scheduledOpenDate == null || scheduledOpenDate.equals("never")) {
            return false;
        }
        
        try {
            LocalDateTime scheduleTime = LocalDateTime.parse(scheduledOpenDate, DATETIME_FORMATTER);
            ZoneId zoneId = ZoneId.of(timezone);
            LocalDateTime now = LocalDateTime.now(zoneId);
            // The creation time plays no part here, so every gift under one schedule unlocks at
            // the same moment.
            return now.isBefore(scheduleTime);
        } catch (Exception e) {
            // Neplatne datum nebo zona -> nepocitej jako locked
            return false;
        }
    }
    
    /**
     * Ziska zbývajici cas do automaticke otevrení jako čitelny řetezec.
     */
    public static String getRemainingTimeMinutes(ItemStack gift, int lockDurationMinutes, String timezone) {
        LocalDateTime creationTime = getCreationTime(gift);
        if (creationTime == null) {
            return "unknown";
        }
        
        LocalDateTime unlockTime = creationTime.plusMinutes(lockDurationMinutes);
        ZoneId zoneId = ZoneId.of(timezone);
        LocalDateTime now = LocalDateTime.now(zoneId);
        
        // At exactly the unlock instant isAfter is false, so the code falls through and returns
        // "0s".
        if (now.isAfter(unlockTime)) {
            return "0m";
        }
        
        // Whole seconds only, with any fraction dropped. 90 seconds gives "1m 30s", and 45 seconds
        // gives "45s".
        long secondsRemaining = ChronoUnit.SECONDS.between(now, unlockTime);
        long minutes = secondsRemaining / 60;
        long seconds = secondsRemaining % 60;
        
        if (minutes > 0) {
            return minutes + "m " + seconds + "s";
        } else {
            return seconds + "s";
        }
    }
    
    /**
     * Ziska zbývajici cas do planovaneho otevrení v jednoduchom formatu (např. "2d 5h 30m").
     */
    public static String getScheduledOpenDateCountdown(String scheduledOpenDate, String timezone) {
        if (scheduledOpenDate == null || scheduledOpenDate.equals("never")) {
            return "never";
        }
        
        try {
            LocalDateTime scheduleTime = LocalDateTime.parse(scheduledOpenDate, DATETIME_FORMATTER);
            ZoneId zoneId = ZoneId.of(timezone);
            LocalDateTime now = LocalDateTime.now(zoneId);
            
            // Pokud je termin jiz minuly, vrat "now"
            if (now.isAfter(scheduleTime)) {
                return "now";
            }
            
            // Spocti rozdil cas
            long secondsRemaining = ChronoUnit.SECONDS.between(now, scheduleTime);
            
            // Months are fixed 30-day blocks and weeks 7-day blocks, not calendar units. Example:
            // 40 days, 3 hours and 5 minutes gives 1 month, 1 week, 3 days, 3 hours and 5 minutes.
            // Leftover seconds are dropped.
            long months = secondsRemaining / (30 * 24 * 60 * 60);
            secondsRemaining %= (30 * 24 * 60 * 60);
            
            long weeks = secondsRemaining / (7 * 24 * 60 * 60);
            secondsRemaining %= (7 * 24 * 60 * 60);
            
            long days = secondsRemaining / (24 * 60 * 60);
            secondsRemaining %= (24 * 60 * 60);
            
            long hours = secondsRemaining / (60 * 60);
            secondsRemaining %= (60 * 60);
            
            long minutes = secondsRemaining / 60;
            
            // Format casu pro show (v mesicich, tydnech, dnech, hodinach, minutach)
            PlayerPresents plugin = PlayerPresents.getInstance();
            // The unit strings come from the language file and are appended directly after each
            // number with no space.
            String monthUnit = plugin.getLangManager().getMessage("time.month-abbr");
            String weekUnit = plugin.getLangManager().getMessage("time.week-abbr");
            String dayUnit = plugin.getLangManager().getMessage("time.day-abbr");
            String hourUnit = plugin.getLangManager().getMessage("time.hour-abbr");
            String minuteUnit = plugin.getLangManager().getMessage("time.minute-abbr");
            
            StringBuilder result = new StringBuilder();
            if (months > 0) {
                result.append(months).append(monthUnit);
            }
            if (weeks > 0) {
                if (result.length() > 0) result.append(" ");
                result.append(weeks).append(weekUnit);
            }
            if (days > 0) {
                if (result.length() > 0) result.append(" ");
                result.append(days).append(dayUnit);
            }
            if (hours > 0) {
                if (result.length() > 0) result.append(" ");
                result.append(hours).append(hourUnit);
            }
            if (minutes > 0) {
                if (result.length() > 0) result.append(" ");
                result.append(minutes).append(minuteUnit);
            }
            
            // With under a minute left every part is zero, so the result is "0" plus the minute
            // unit.
            return result.length() > 0 ? result.toString() : "0" + minuteUnit;
        } catch (Exception e) {
            // Pri chybe vrat puvodni scheduledOpenDate
            return scheduledOpenDate;
        }
    }
    
    /**
     * Ziska planovane datum otevrení v citelnem formatu "yyyy-MM-dd HH:mm:ss".
     */
    public static String getScheduledOpenDate(String scheduledOpenDate, String timezone) {
        if (scheduledOpenDate == null || scheduledOpenDate.equals("never")) {
            return "never";
        }
        
        try {
            // Parsing and then formatting again means any string returned through this path
            // matches the pattern. An unparseable string comes back unchanged from the catch.
            LocalDateTime scheduleTime = LocalDateTime.parse(scheduledOpenDate, DATETIME_FORMATTER);
            return scheduleTime.format(DATETIME_FORMATTER);
        } catch (Exception e) {
            // Pri chybe vrat puvodni scheduledOpenDate
            return scheduledOpenDate;
        }
    }
}
