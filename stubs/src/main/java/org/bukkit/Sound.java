// Stand-in for the Spigot API's org.bukkit.Sound: the few sounds the plugin's configs name.
package org.bukkit;

public enum Sound {
    ENTITY_PLAYER_LEVELUP, ENTITY_FIREWORK_ROCKET_BLAST, ENTITY_FIREWORK_ROCKET_TWINKLE, BLOCK_CHEST_OPEN,
    BLOCK_CHEST_CLOSE, ENTITY_EXPERIENCE_ORB_PICKUP, BLOCK_NOTE_BLOCK_PLING, ENTITY_ITEM_PICKUP
}
