// Stand-in for the Spigot API's org.bukkit.command.CommandSender (with the operator flag of Permissible folded in).
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    String getName();
    boolean hasPermission(String permission);
    boolean isOp();
}
