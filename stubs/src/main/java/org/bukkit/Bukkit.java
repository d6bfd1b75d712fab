// Stand-in for the Spigot API's org.bukkit.Bukkit: static facade over the one current Server (replaceable, for tests).
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }
    /**
     * In this stub the server is replaced on every call; Spigot throws once a server has already
     * been set.
     */
    public static void setServer(Server newServer) { server = newServer; }

    public static Logger getLogger() {
        return server != null ? server.getLogger() : Logger.getLogger("Bukkit");
    }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return server.createInventory(holder, size, title);
    }

    public static ItemFactory getItemFactory() { return server.getItemFactory(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static boolean getOnlineMode() { return server.getOnlineMode(); }
    public static String getVersion() { return server.getVersion(); }
    public static String getName() { return server.getName(); }
    public static PlayerProfile createPlayerProfile(UUID uuid, String name) { return server.createPlayerProfile(uuid, name); }
}
