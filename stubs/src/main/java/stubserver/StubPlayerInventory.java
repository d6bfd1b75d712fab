// Host side of the Spigot API stand-in: org.bukkit.inventory.PlayerInventory with slots 0-35 storage (0-8 hotbar),
// 36-39 armour and 40 off hand.
package stubserver;

import java.util.Arrays;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StubPlayerInventory extends StubInventory implements PlayerInventory {
    static final int OFF_HAND = 40;
    private final HumanEntity owner;
    private int held;

    public StubPlayerInventory(HumanEntity owner) {
        super(owner, 41, "Inventory");
        this.owner = owner;
    }

    @Override protected int storageSize() { return 36; }
    @Override public HumanEntity getHolder() { return owner; }
    @Override public ItemStack[] getStorageContents() { return Arrays.copyOf(slots, 36); }
    @Override public int getHeldItemSlot() { return held; }

    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Held slot must be 0-8, not " + slot);
        held = slot;
    }

    @Override public ItemStack getItemInMainHand() { return orAir(slots[held]); }
    @Override public void setItemInMainHand(ItemStack item) { setItem(held, item); }
    @Override public ItemStack getItemInOffHand() { return orAir(slots[OFF_HAND]); }
    @Override public void setItemInOffHand(ItemStack item) { setItem(OFF_HAND, item); }

    private static ItemStack orAir(ItemStack item) { return item != null ? item : new ItemStack(Material.AIR); }
}
