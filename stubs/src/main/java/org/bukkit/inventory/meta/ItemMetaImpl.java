// Stand-in implementation of the Spigot API's item metas (plain ItemMeta, SkullMeta, EnchantmentStorageMeta): Serializable values.
package org.bukkit.inventory.meta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataContainerImpl;
import org.bukkit.profile.PlayerProfile;

/**
 * Java-serializable here, while Spigot's item metas are ConfigurationSerializable.
 */
public class ItemMetaImpl implements ItemMeta, Serializable {
    private static final long serialVersionUID = 1L;
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private LinkedHashMap<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private PersistentDataContainerImpl data = new PersistentDataContainerImpl();

    /** A fresh, empty meta of the kind the material uses (null for AIR). */
    public static ItemMetaImpl forMaterial(Material material) {
        return switch (material) {
            case AIR -> null;
            case PLAYER_HEAD -> new Skull();
            case ENCHANTED_BOOK -> new Book();
            default -> new ItemMetaImpl();
        };
    }

    public boolean isEmpty() {
        return displayName == null && lore == null && customModelData == null && enchants.isEmpty() && data.isEmpty();
    }

    @Override public boolean hasDisplayName() { return displayName != null; }
    @Override public String getDisplayName() { return displayName == null ? "" : displayName; }
    @Override public void setDisplayName(String name) { displayName = name; }
    @Override public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void setLore(List<String> newLore) { lore = newLore == null ? null : new ArrayList<>(newLore); }
    @Override public boolean hasCustomModelData() { return customModelData != null; }
    @Override public int getCustomModelData() { return customModelData == null ? 0 : customModelData; }
    @Override public void setCustomModelData(Integer value) { customModelData = value; }
    @Override public boolean hasEnchants() { return !enchants.isEmpty(); }
    @Override public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<>(enchants); }
    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // The ignoreLevelRestriction flag is ignored and any level is stored, while Spigot stores
        // nothing and returns false for a level outside the enchantment's range unless the flag is
        // true.
        return !Objects.equals(enchants.put(enchantment, level), level);
    }

    @Override
    public ItemMetaImpl clone() {
        try {
            ItemMetaImpl copy = (ItemMetaImpl) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMetaImpl m && m.getClass() == getClass()
            && Objects.equals(m.displayName, displayName) && Objects.equals(m.lore, lore)
            && Objects.equals(m.customModelData, customModelData) && m.enchants.equals(enchants) && m.data.equals(data);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore, customModelData, enchants, data); }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + displayName + ", lore=" + lore + ", cmd=" + customModelData
            + ", enchants=" + enchants + ", data=" + data + "}";
    }

    /** Meta of PLAYER_HEAD. */
    public static class Skull extends ItemMetaImpl implements SkullMeta {
        private static final long serialVersionUID = 1L;
        private PlayerProfile owner;

        @Override public PlayerProfile getOwnerProfile() { return owner == null ? null : owner.clone(); }
        @Override public void setOwnerProfile(PlayerProfile profile) { owner = profile == null ? null : profile.clone(); }
        @Override public boolean isEmpty() { return super.isEmpty() && owner == null; }

        @Override
        public Skull clone() {
            Skull copy = (Skull) super.clone();
            copy.owner = owner == null ? null : owner.clone();
            return copy;
        }

        @Override public boolean equals(Object o) { return super.equals(o) && Objects.equals(((Skull) o).owner, owner); }
        @Override public int hashCode() { return super.hashCode() * 31 + Objects.hashCode(owner); }
        @Override public String toString() { return super.toString() + "{owner=" + owner + "}"; }
    }

    /** Meta of ENCHANTED_BOOK. */
    public static class Book extends ItemMetaImpl implements EnchantmentStorageMeta {
        private static final long serialVersionUID = 1L;
        private LinkedHashMap<Enchantment, Integer> stored = new LinkedHashMap<>();

        @Override public boolean hasStoredEnchants() { return !stored.isEmpty(); }
        @Override public Map<Enchantment, Integer> getStoredEnchants() { return new LinkedHashMap<>(stored); }
        @Override public boolean isEmpty() { return super.isEmpty() && stored.isEmpty(); }

        @Override
        public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
            // As in addEnchant, the restriction flag is ignored here, unlike Spigot.
            return !Objects.equals(stored.put(enchantment, level), level);
        }

        @Override
        public Book clone() {
            Book copy = (Book) super.clone();
            copy.stored = new LinkedHashMap<>(stored);
            return copy;
        }

        @Override public boolean equals(Object o) { return super.equals(o) && ((Book) o).stored.equals(stored); }
        @Override public int hashCode() { return super.hashCode() * 31 + stored.hashCode(); }
        @Override public String toString() { return super.toString() + "{stored=" + stored + "}"; }
    }
}
