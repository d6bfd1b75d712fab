/*
 * Gives typed reads of config.yml keys, each with its own fallback. Every getter goes through
 * plugin.getConfig() at call time, so after reload() re-reads the file, the next call already
 * returns the new values.
 */
package com.torbelix.playerPresents.manager;

import com.torbelix.playerPresents.PlayerPresents;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Typed access to config.yml; values are read from the plugin's current config.
 */
public class ConfigManager {
    private final PlayerPresents plugin;

    public ConfigManager(PlayerPresents plugin) {
        this.plugin = plugin;
    }

    /**
     * Looked up on each call rather than stored, because plugin.reloadConfig() swaps in a new
     * FileConfiguration object and a stored reference would keep serving the old values.
     */
    private FileConfiguration config() {
        return plugin.getConfig();
    }

    /**
     * Re-reads only config.yml; the language, filter and preset managers are reloaded separately
     * by PresentCommand.
     */
    public void reload() {
        plugin.reloadConfig();
    }

    public String getOpenTime() {
        // Each getter passes its own fallback, used when the key is absent; for example, a missing
        // open-time gives "always".
        return config().getString("open-time", "always");
    }

    public String getInventoryFullAction() {
        return config().getString("inventory-full-action", "block");
    }

    /**
     * Compares case-insensitively against each blacklist entry, so "diamond" matches an entry
     * "DIAMOND"; a missing blacklist key yields an empty list and therefore false.
     */
    public boolean isBlacklisted(String material) {
        for (String blocked : config().getStringList("blacklist")) {
            if (blocked.equalsIgnoreCase(material)) {
                return true;
            }
        }
        return false;
    }

    public String getCreateSound() {
        return config().getString("effects.create.sound", "NONE");
    }

    public String getCreateParticle() {
        return config().getString("effects.create.particle", "NONE");
    }

    /**
     * A missing or non-numeric particle-count reads as 0.
     */
    public int getCreateParticleCount() {
        return config().getInt("effects.create.particle-count", 0);
    }

    public String getOpenSound() {
        return config().getString("effects.open.sound", "NONE");
    }

    public String getOpenParticle() {
        return config().getString("effects.open.particle", "NONE");
    }

    public int getOpenParticleCount() {
        return config().getInt("effects.open.particle-count", 0);
    }

    public boolean isLoggingEnabled() {
        return config().getBoolean("logging.enabled", true);
    }

    public String getLockMode() {
        return config().getString("lock.mode", "none");
    }

    /**
     * A missing or non-numeric duration reads as 0 minutes.
     */
    public int getLockDurationMinutes() {
        return config().getInt("lock.duration-minutes", 0);
    }

    public String getScheduledOpenDate() {
        return config().getString("lock.scheduled-date", "never");
    }

    public String getTimezone() {
        return config().getString("lock.timezone", "UTC");
    }

    public boolean isCustomNameButtonEnabled() {
        return config().getBoolean("gui.custom-name-button", true);
    }

    public boolean isCustomLoreButtonEnabled() {
        return config().getBoolean("gui.custom-lore-button", true);
    }

    public boolean isVaultEnabled() {
        return config().getBoolean("vault.enabled", false);
    }

    public boolean isContentFilterEnabled() {
        return config().getBoolean("content-filter.enabled", true);
    }

    public boolean isLogFilterViolations() {
        return config().getBoolean("content-filter.log-violations", true);
    }
}
