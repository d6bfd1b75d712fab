/*
 * Wraps an optional Vault Economy that is looked up again on every call. No economy is used when
 * vault.enabled is false, the Vault plugin is not loaded, or no Economy provider is registered.
 * Without one, chargePlayer always succeeds, getBalance returns 0 and giveToPlayer does nothing.
 */
package com.torbelix.playerPresents.manager;

import com.torbelix.playerPresents.PlayerPresents;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Charges gift costs through Vault when it is enabled in config.yml and installed; otherwise gifts are free.
 */
public class EconomyManager {
    private final PlayerPresents plugin;

    public EconomyManager(PlayerPresents plugin) {
        this.plugin = plugin;
    }

    /**
     * Resolved per call instead of cached, so flipping vault.enabled and running /present reload
     * takes effect without a restart.
     */
    private Economy getEconomy() {
        if (!plugin.getConfigManager().isVaultEnabled()
                || plugin.getServer().getPluginManager().getPlugin("Vault") == null) {
            return null;
        }
        RegisteredServiceProvider<Economy> provider = plugin.getServer().getServicesManager().getRegistration(Economy.class);
        return provider != null ? provider.getProvider() : null;
    }

    public boolean chargePlayer(Player player, double amount) {
        Economy economy = getEconomy();
        if (economy == null) {
            return true;
        }
        // The balance is checked first, so a player who cannot afford the amount gets false and no
        // withdrawal is attempted; after that, the result depends on whether the transaction
        // succeeded.
        if (!economy.has(player, amount)) {
            return false;
        }
        return economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    public double getBalance(Player player) {
        Economy economy = getEconomy();
        return economy != null ? economy.getBalance(player) : 0;
    }

    public void giveToPlayer(Player player, double amount) {
        Economy economy = getEconomy();
        if (economy != null) {
            economy.depositPlayer(player, amount);
        }
    }
}
