// Stand-in for the Spigot API's org.bukkit.enchantments.Enchantment: a few constants identified by their key.
package org.bukkit.enchantments;

import java.io.Serializable;
import java.util.List;
import org.bukkit.NamespacedKey;

/**
 * Serializable here, which Spigot's Enchantment is not; only four constants.
 */
public final class Enchantment implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final Enchantment SHARPNESS = new Enchantment("sharpness");
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking");
    public static final Enchantment MENDING = new Enchantment("mending");
    public static final Enchantment EFFICIENCY = new Enchantment("efficiency");
    private static final List<Enchantment> ALL = List.of(SHARPNESS, UNBREAKING, MENDING, EFFICIENCY);

    private final NamespacedKey key;

    private Enchantment(String key) { this.key = NamespacedKey.minecraft(key); }

    public NamespacedKey getKey() { return key; }

    // deserialized copies become the constant again, so == and map lookups keep working
    private Object readResolve() {
        for (Enchantment e : ALL) if (e.key.equals(key)) return e;
        return this;
    }

    @Override
    public String toString() { return "Enchantment[" + key + "]"; }
}
