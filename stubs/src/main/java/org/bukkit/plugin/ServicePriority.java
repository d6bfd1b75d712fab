// Stand-in for the Spigot API's org.bukkit.plugin.ServicePriority: the highest registration of a service wins.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
