// Stand-in for the Spigot API's org.bukkit.event.Listener: marker for classes holding @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
