// Stand-in for the Spigot API's org.bukkit.event.inventory.InventoryClickEvent: one click on a raw slot of a view.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final ClickType click;
    private final ItemStack cursor;
    private final int hotbarButton;

    /** cursor: the stack held on the cursor, null when empty; hotbarButton: -1 unless a number key was pressed. */
    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click, ItemStack cursor, int hotbarButton) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
        this.cursor = cursor;
        this.hotbarButton = hotbarButton;
    }

    public int getRawSlot() { return rawSlot; }
    public int getSlot() { return view.convertSlot(rawSlot); }
    public ClickType getClick() { return click; }
    public ItemStack getCursor() { return cursor; }
    public int getHotbarButton() { return hotbarButton; }
    public boolean isLeftClick() { return click.isLeftClick(); }
    public boolean isRightClick() { return click.isRightClick(); }
    public boolean isShiftClick() { return click.isShiftClick(); }

    /** The stack in the clicked slot itself (null when the slot is empty or outside the view). */
    public ItemStack getCurrentItem() {
        Inventory inv = view.getInventory(rawSlot);
        return inv == null ? null : inv.getItem(getSlot());
    }
}
