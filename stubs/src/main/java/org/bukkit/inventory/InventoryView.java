// Stand-in for the Spigot API's org.bukkit.inventory.InventoryView: the open top inventory over the player's own.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();
    Inventory getBottomInventory();
    HumanEntity getPlayer();
    String getTitle();

    /** The inventory a raw slot of this view belongs to (null when out of range). */
    default Inventory getInventory(int rawSlot) {
        int top = getTopInventory().getSize();
        if (rawSlot < 0 || rawSlot >= top + 36) return null;
        return rawSlot < top ? getTopInventory() : getBottomInventory();
    }

    /** Raw slot to the slot index inside its own inventory: top slots as they are, then player rows 9-35, then the hotbar 0-8. */
    default int convertSlot(int rawSlot) {
        int top = getTopInventory().getSize();
        if (rawSlot < top) return rawSlot;
        int below = rawSlot - top;
        return below < 27 ? below + 9 : below - 27;
    }
}
