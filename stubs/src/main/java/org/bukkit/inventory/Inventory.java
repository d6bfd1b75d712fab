// Stand-in for the Spigot API's org.bukkit.inventory.Inventory (implemented by the host's stubserver.StubInventory).
package org.bukkit.inventory;

import java.util.HashMap;
import org.bukkit.Material;

public interface Inventory {
    int getSize();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    ItemStack[] getContents();
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    void remove(ItemStack item);
    boolean contains(Material material);
    int firstEmpty();
    void clear(int index);
    void clear();
    InventoryHolder getHolder();
}
