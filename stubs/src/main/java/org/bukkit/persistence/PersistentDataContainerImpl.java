// Stand-in implementation of the Spigot API's PersistentDataContainer: an ordered map of plain Java values (Serializable).
package org.bukkit.persistence;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import org.bukkit.NamespacedKey;

/**
 * Stores each value as the given Java object in an ordered map that uses Java serialization, while
 * Spigot's container turns each value into its stored form through the type's toPrimitive.
 */
public final class PersistentDataContainerImpl implements PersistentDataContainer, Serializable {
    private static final long serialVersionUID = 1L;
    private final LinkedHashMap<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        if (!type.getComplexType().isInstance(value)) {
            throw new IllegalArgumentException("Value " + value + " is not a " + type.getComplexType().getSimpleName());
        }
        values.put(key, value);
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        if (value == null) return null;
        if (!type.getComplexType().isInstance(value)) {
            throw new IllegalArgumentException("The value at " + key + " is a " + value.getClass().getSimpleName()
                + ", not a " + type.getComplexType().getSimpleName());
        }
        return type.getComplexType().cast(value);
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getPrimitiveType().isInstance(values.get(key));
    }

    @Override public boolean has(NamespacedKey key) { return values.containsKey(key); }
    @Override public void remove(NamespacedKey key) { values.remove(key); }
    @Override public Set<NamespacedKey> getKeys() { return new LinkedHashSet<>(values.keySet()); }
    @Override public boolean isEmpty() { return values.isEmpty(); }

    public PersistentDataContainerImpl copy() {
        PersistentDataContainerImpl copy = new PersistentDataContainerImpl();
        copy.values.putAll(values);
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof PersistentDataContainerImpl c && c.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
    @Override public String toString() { return values.toString(); }
}
