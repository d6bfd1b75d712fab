// Stand-in for the Spigot API's org.bukkit.World: only what effects and item drops need.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ);
    void dropItemNaturally(Location location, ItemStack item);
}
