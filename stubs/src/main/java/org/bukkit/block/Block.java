// Stand-in for the Spigot API's org.bukkit.block.Block: an empty type, since the host never clicks blocks.
package org.bukkit.block;

public interface Block {
}
