// Stand-in for the Spigot API's org.bukkit.inventory.ItemStack: type, amount and an optional meta; plain Serializable.
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.ItemMetaImpl;

/**
 * Uses plain Java serialization, while Spigot's ItemStack is ConfigurationSerializable instead.
 */
public class ItemStack implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    private Material type;
    private int amount;
    private ItemMetaImpl meta; // null while the stack carries no data

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "type");
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }

    public boolean hasItemMeta() { return meta != null; }

    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        return meta != null ? meta.clone() : ItemMetaImpl.forMaterial(type);
    }

    /**
     * Always returns true here, while Spigot returns false for a meta that does not fit the
     * material.
     */
    public boolean setItemMeta(ItemMeta newMeta) {
        if (newMeta == null || type.isAir()) {
            meta = null;
            return true;
        }
        ItemMetaImpl copy = ((ItemMetaImpl) newMeta).clone();
        meta = copy.isEmpty() ? null : copy;
        return true;
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && Objects.equals(other.meta, meta);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack s && s.amount == amount && isSimilar(s);
    }

    @Override
    public int hashCode() { return Objects.hash(type, amount, meta); }

    @Override
    public String toString() { return "ItemStack{" + type + " x " + amount + (meta == null ? "" : ", " + meta) + "}"; }
}
