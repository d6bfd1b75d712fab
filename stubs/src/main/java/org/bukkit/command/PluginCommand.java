// Stand-in for the Spigot API's org.bukkit.command.PluginCommand: a plugin.yml command run through its executor.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    /** Checks the permission, runs the executor and shows the usage when it returns false. */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (getPermission() != null && !getPermission().isEmpty() && !sender.hasPermission(getPermission())) {
            sender.sendMessage("§cYou lack the permission " + getPermission() + " for /" + label + ".");
            return true;
        }
        if (executor == null || !owner.isEnabled()) {
            sender.sendMessage("§c/" + label + " is not available.");
            return true;
        }
        boolean ok = executor.onCommand(sender, this, label, args);
        if (!ok && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) sender.sendMessage(line);
        }
        return ok;
    }
}
