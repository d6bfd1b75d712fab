// Stand-in for the Spigot API's org.bukkit.Particle: the few particles the plugin's configs name.
package org.bukkit;

public enum Particle {
    HAPPY_VILLAGER, FIREWORK, TOTEM_OF_UNDYING, HEART, END_ROD, CLOUD, FLAME, ENCHANT, SNOWFLAKE, WITCH
}
