// Host side of the Spigot API stand-in: a plain chest-like org.bukkit.inventory.Inventory with a title.
package stubserver;

import java.util.HashMap;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StubInventory implements Inventory {
    protected final ItemStack[] slots;
    private final InventoryHolder holder;
    private final String title;

    public StubInventory(InventoryHolder holder, int size, String title) {
        this.slots = new ItemStack[size];
        this.holder = holder;
        this.title = title;
    }

    public String getTitle() { return title; }

    /** Slots that addItem and firstEmpty use (all of them for a chest). */
    protected int storageSize() { return slots.length; }

    @Override public int getSize() { return slots.length; }
    @Override public InventoryHolder getHolder() { return holder; }
    @Override public ItemStack getItem(int index) { return slots[index]; }
    @Override public ItemStack[] getContents() { return slots.clone(); }
    @Override public void clear(int index) { slots[index] = null; }
    @Override public void clear() { java.util.Arrays.fill(slots, null); }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            // Null, air and non-positive stacks are skipped here, while Spigot's addItem rejects
            // null elements with IllegalArgumentException.
            if (item == null || item.getType().isAir() || item.getAmount() <= 0) continue;
            int left = item.getAmount();
            int max = item.getMaxStackSize();
            for (int s = 0; s < storageSize() && left > 0; s++) {
                ItemStack here = slots[s];
                if (here != null && here.isSimilar(item) && here.getAmount() < max) {
                    int move = Math.min(left, max - here.getAmount());
                    here.setAmount(here.getAmount() + move);
                    left -= move;
                }
            }
            for (int s = 0; s < storageSize() && left > 0; s++) {
                if (slots[s] == null) {
                    ItemStack put = item.clone();
                    put.setAmount(Math.min(left, max));
                    slots[s] = put;
                    left -= put.getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftovers.put(i, rest);
            }
        }
        return leftovers;
    }

    @Override
    public void remove(ItemStack item) {
        for (int s = 0; s < slots.length; s++) if (item != null && item.equals(slots[s])) slots[s] = null;
    }

    @Override
    public boolean contains(Material material) {
        for (ItemStack s : slots) if (s != null && s.getType() == material) return true;
        return false;
    }

    @Override
    public int firstEmpty() {
        for (int s = 0; s < storageSize(); s++) if (slots[s] == null) return s;
        return -1;
    }
}
