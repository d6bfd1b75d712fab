/*
 * Handles /present. A single argument of "reload", in any case, re-runs the config file update and
 * reloads the config, language, filter and preset managers, but only for senders with
 * playerpresents.admin. Otherwise the sender must be a player giving exactly one argument, which
 * is passed as the recipient name to the appearance-selection GUI.
 */
package com.torbelix.playerPresents.command;

import com.torbelix.playerPresents.PlayerPresents;
import com.torbelix.playerPresents.util.ConfigUpdateUtil;

import java.io.File;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /present &lt;player&gt; opens the gift wizard; /present reload reloads the configuration.
 */
public class PresentCommand implements CommandExecutor {
    private final PlayerPresents plugin;

    public PresentCommand(PlayerPresents plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Tested before the player check so the console can reload, and so a lone "reload"
        // argument is never read as a recipient name.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("playerpresents.admin")) {
                sender.sendMessage(plugin.getLangManager().getMessage("command.no-permission"));
                return true;
            }
            // The file on disk is updated first, so ConfigManager.reload() then reads the updated
            // version; the language manager is reloaded before it builds the confirmation message.
            new ConfigUpdateUtil(plugin).updateConfigFile(new File(plugin.getDataFolder(), "config.yml"));
            plugin.getConfigManager().reload();
            plugin.getLangManager().reload();
            plugin.getFilterManager().reload();
            plugin.getPresetsManager().reload();
            sender.sendMessage(plugin.getLangManager().getMessage("command.reloaded"));
            return true;
        }
        // Console and other non-player senders get the message without a player argument.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getLangManager().getMessage("command.players-only"));
            return true;
        }
        if (args.length != 1) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "command.usage"));
            return true;
        }
        plugin.getGUIManager().openAppearanceSelectionGUI(player, args[0]);
        // Always returns true, so Bukkit never prints the plugin.yml usage text for this command.
        return true;
    }
}
