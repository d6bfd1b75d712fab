/*
 * Registers one bStats pie chart that reports whether the Vault plugin is installed. It also keeps
 * two thread-safe counters, for gifts created and gifts opened. The counters are only incremented,
 * read and reset in this class, and no chart here reports them.
 */
package com.torbelix.playerPresents.manager;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;

import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Manager for bstats metrics
 */
public class MetricsManager {
    
    private final JavaPlugin plugin;
    private final Metrics metrics;
    private final AtomicInteger giftsCreated = new AtomicInteger(0);
    private final AtomicInteger giftsOpened = new AtomicInteger(0);
    
    public MetricsManager(JavaPlugin plugin, Metrics metrics) {
        this.plugin = plugin;
        this.metrics = metrics;
        setupMetrics();
    }
    
    private void setupMetrics() {
        // Vault enabled
        metrics.addCustomChart(new SimplePie("vault_enabled", () -> {
            return plugin.getServer().getPluginManager().getPlugin("Vault") != null ? "Yes" : "No";
        }));
    }
    
    public void incrementGiftsCreated() {
        giftsCreated.incrementAndGet();
    }
    
    public void incrementGiftsOpened() {
        giftsOpened.incrementAndGet();
    }
    
    public int getGiftsCreated() {
        return giftsCreated.get();
    }
    
    public int getGiftsOpened() {
        return giftsOpened.get();
    }
    
    /**
     * Zeroes each counter with a separate set call, so the two are not reset together as one
     * atomic step.
     */
    public void reset() {
        giftsCreated.set(0);
        giftsOpened.set(0);
    }
}
