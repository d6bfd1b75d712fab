// Stand-in for the Spigot API's org.bukkit.Material: a small set of item types with stack size and block flag.
package org.bukkit;

public enum Material {
    AIR(64, true),
    PAPER(64, false), PLAYER_HEAD(64, true), CHEST(64, true), ENDER_CHEST(64, true), TRAPPED_CHEST(64, true),
    SHULKER_BOX(1, true), RED_SHULKER_BOX(1, true), CAKE(1, true), ARROW(64, false),
    WRITABLE_BOOK(1, false), BOOK(64, false), ENCHANTED_BOOK(1, false),
    GRAY_STAINED_GLASS_PANE(64, true), BLACK_STAINED_GLASS_PANE(64, true), LIME_CONCRETE(64, true), GREEN_CONCRETE(64, true),
    DIAMOND(64, false), DIAMOND_SWORD(1, false), DIAMOND_PICKAXE(1, false), IRON_INGOT(64, false), GOLD_INGOT(64, false),
    EMERALD(64, false), APPLE(64, false), BREAD(64, false), COOKIE(64, false),
    STONE(64, true), DIRT(64, true), OAK_LOG(64, true), TORCH(64, true), TNT(64, true),
    BEDROCK(64, true), BARRIER(64, true), COMMAND_BLOCK(64, true), STRUCTURE_BLOCK(64, true),
    ENDER_PEARL(16, false), SNOWBALL(16, false), EGG(16, false);

    private final int maxStackSize;
    private final boolean block;

    Material(int maxStackSize, boolean block) {
        this.maxStackSize = maxStackSize;
        this.block = block;
    }

    /**
     * True only for AIR here; Spigot also counts CAVE_AIR and VOID_AIR, which this stub lacks.
     */
    public boolean isAir() { return this == AIR; }
    public int getMaxStackSize() { return maxStackSize; }
    public boolean isBlock() { return block; }
}
