/*
 * Plugin entry point for PlayerPresents. onEnable makes sure config.yml exists and is updated,
 * then builds the shared managers, registers the two listeners and the present command, and starts
 * bStats metrics last. The managers and the command hold the plugin and reach each other through
 * its getters, so every getter must be filled before events or commands can arrive. onDisable
 * undoes open GUI sessions: it gives back items held in a content GUI, drops each player's GUI
 * state and closes their inventory.
 */
package com.torbelix.playerPresents;

import com.torbelix.playerPresents.command.PresentCommand;
import com.torbelix.playerPresents.listener.GUIListener;
import com.torbelix.playerPresents.listener.GiftListener;
import com.torbelix.playerPresents.manager.ConfigManager;
import com.torbelix.playerPresents.manager.EconomyManager;
import com.torbelix.playerPresents.manager.FilterManager;
import com.torbelix.playerPresents.manager.GUIManager;
import com.torbelix.playerPresents.manager.GiftManager;
import com.torbelix.playerPresents.manager.GiftPresetsManager;
import com.torbelix.playerPresents.manager.LangManager;
import com.torbelix.playerPresents.manager.MetricsManager;
import com.torbelix.playerPresents.util.ConfigUpdateUtil;
import com.torbelix.playerPresents.util.EffectsManager;
import com.torbelix.playerPresents.util.PluginLogger;

import java.io.File;

import org.bstats.bukkit.Metrics;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main class of PlayerPresents: creates the managers, registers listeners and the /present command.
 */
public class PlayerPresents extends JavaPlugin {

    /**
     * The plugin's id on bStats, passed to the Metrics constructor in onEnable.
     */
    private static final int BSTATS_PLUGIN_ID = 24513;
    /**
     * Set at the start of onEnable and never cleared, so getInstance() returns null only before
     * the plugin is first enabled.
     */
    private static PlayerPresents instance;

    private PluginLogger log;
    private ConfigManager configManager;
    private LangManager langManager;
    private FilterManager filterManager;
    private GiftPresetsManager presetsManager;
    private GiftManager giftManager;
    private GUIManager guiManager;
    private EffectsManager effectsManager;
    private EconomyManager economyManager;
    private MetricsManager metricsManager;

    @Override
    public void onEnable() {
        // Assigned before anything else so getInstance() already works for all code that runs
        // later in onEnable.
        instance = this;
        log = new PluginLogger(getLogger());

        // Writes the bundled config.yml only when none exists on disk, so an existing file is left
        // for the update step below to work on.
        saveDefaultConfig();
        new ConfigUpdateUtil(this).updateConfigFile(new File(getDataFolder(), "config.yml"));

        // All managers are created before the listeners and command are registered, so no event or
        // command handler can see a null getter.
        configManager = new ConfigManager(this);
        langManager = new LangManager(this);
        filterManager = new FilterManager(this);
        presetsManager = new GiftPresetsManager(this);
        giftManager = new GiftManager(this);
        guiManager = new GUIManager(this);
        effectsManager = new EffectsManager(this);
        economyManager = new EconomyManager(this);

        getServer().getPluginManager().registerEvents(new GiftListener(this), this);
        getServer().getPluginManager().registerEvents(new GUIListener(this), this);
        // getCommand returns null when present is not declared in plugin.yml, so that declaration
        // is a precondition for this line.
        getCommand("present").setExecutor(new PresentCommand(this));

        // Metrics starts last, once every manager exists, and the MetricsManager keeps the
        // instance.
        metricsManager = new MetricsManager(this, new Metrics(this, BSTATS_PLUGIN_ID));
        log.info("PlayerPresents enabled");
    }

    @Override
    public void onDisable() {
        // Players without a GUI state are skipped; the rest have their state cleared and their
        // inventory closed.
        for (Player player : getServer().getOnlinePlayers()) {
            if (guiManager.getPlayerState(player) == null) continue;
            // Items are returned before clearPlayerState runs, so the player's state still exists
            // during the return.
            if (guiManager.isPlayerInContentGUI(player)) {
                guiManager.returnItemsToPlayer(player);
            }
            guiManager.clearPlayerState(player);
            player.closeInventory();
        }
        // Drops any GUI state that is still held after the per-player loop.
        guiManager.clearAll();
    }

    public static PlayerPresents getInstance() {
        return instance;
    }

    public PluginLogger getLog() {
        return log;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public LangManager getLangManager() {
        return langManager;
    }

    public FilterManager getFilterManager() {
        return filterManager;
    }

    public GiftPresetsManager getPresetsManager() {
        return presetsManager;
    }

    public GiftManager getGiftManager() {
        return giftManager;
    }

    public GUIManager getGUIManager() {
        return guiManager;
    }

    public EffectsManager getEffectsManager() {
        return effectsManager;
    }

    public EconomyManager getEconomyManager() {
        return economyManager;
    }

    public MetricsManager getMetricsManager() {
        return metricsManager;
    }
}
