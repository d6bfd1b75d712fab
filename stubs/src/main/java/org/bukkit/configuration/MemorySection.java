// Stand-in for the Spigot API's org.bukkit.configuration.MemorySection: a section over an ordered map; getX(path)
// without an explicit default falls back to the root's defaults.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final String path;
    private final String name;

    /** For a root: the subclass must be a Configuration. */
    protected MemorySection() {
        this.root = (Configuration) this;
        this.path = "";
        this.name = "";
    }

    protected MemorySection(MemorySection parent, String name) {
        this.root = parent.root;
        this.name = name;
        this.path = parent.path.isEmpty() ? name : parent.path + "." + name;
    }

    @Override public String getCurrentPath() { return path; }
    @Override public String getName() { return name; }

    @Override
    public Set<String> getKeys(boolean deep) {
        return getValues(deep).keySet();
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        map.forEach((key, value) -> {
            values.put(key, value);
            if (deep && value instanceof MemorySection section) {
                section.getValues(true).forEach((k, v) -> values.put(key + "." + k, v));
            }
        });
        return values;
    }

    // value stored here (no defaults), or null
    private Object local(String p) {
        if (p.isEmpty()) return this;
        String[] parts = p.split("\\.");
        MemorySection section = this;
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.map.get(parts[i]) instanceof MemorySection next)) return null;
            section = next;
        }
        return section.map.get(parts[parts.length - 1]);
    }

    private Object fromDefaults(String p) {
        Configuration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(path.isEmpty() ? p : path + "." + p);
    }

    @Override
    public Object get(String p) {
        Object value = local(p);
        return value != null ? value : fromDefaults(p);
    }

    @Override
    public Object get(String p, Object def) {
        Object value = local(p);
        return value != null ? value : def;
    }

    @Override public boolean contains(String p) { return get(p) != null; }
    @Override public boolean isSet(String p) { return local(p) != null; }

    /** Dotted paths create the sections on the way; a Map becomes a section (its keys set one by one); null removes. */
    @Override
    public void set(String p, Object value) {
        String[] parts = p.split("\\.");
        MemorySection section = this;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.map.get(parts[i]);
            if (!(next instanceof MemorySection)) {
                if (value == null) return;
                next = new MemorySection(section, parts[i]);
                section.map.put(parts[i], next);
            }
            section = (MemorySection) next;
        }
        String last = parts[parts.length - 1];
        if (value == null) {
            section.map.remove(last);
        } else if (value instanceof Map<?, ?> values) {
            MemorySection child = new MemorySection(section, last);
            section.map.put(last, child);
            values.forEach((k, v) -> child.set(String.valueOf(k), v));
        } else if (value instanceof ConfigurationSection other) {
            set(p, other.getValues(false));
        } else {
            section.map.put(last, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String p) {
        set(p, new LinkedHashMap<>());
        return (ConfigurationSection) local(p);
    }

    /**
     * When only the defaults hold the section, this stub returns the defaults' own section; Spigot
     * creates a new section at that path in this configuration.
     */
    @Override
    public ConfigurationSection getConfigurationSection(String p) {
        Object value = local(p);
        if (value == null) value = fromDefaults(p);
        return value instanceof ConfigurationSection section ? section : null;
    }

    @Override public boolean isConfigurationSection(String p) { return get(p) instanceof ConfigurationSection; }

    @Override public String getString(String p) { return asString(get(p), null); }
    /**
     * Returns def for a value that is not a string, number, boolean or character, such as a list;
     * Spigot's getString returns that value's toString().
     */
    @Override public String getString(String p, String def) { return asString(get(p, def), def); }
    @Override public boolean isString(String p) { return get(p) instanceof String; }
    @Override public int getInt(String p) { return getInt(p, 0, true); }
    @Override public int getInt(String p, int def) { return getInt(p, def, false); }
    @Override public long getLong(String p) { return getLong(p, 0, true); }
    @Override public long getLong(String p, long def) { return getLong(p, def, false); }
    @Override public double getDouble(String p) { return getDouble(p, 0, true); }
    @Override public double getDouble(String p, double def) { return getDouble(p, def, false); }
    @Override public boolean getBoolean(String p) { return getBoolean(p, false, true); }
    @Override public boolean getBoolean(String p, boolean def) { return getBoolean(p, def, false); }

    private Object value(String p, boolean useDefaults) { return useDefaults ? get(p) : get(p, null); }

    /**
     * Numeric strings are parsed here, so "12" gives 12; Spigot's getInt, getLong and getDouble
     * accept only Number values and return the default for strings.
     */
    private int getInt(String p, int def, boolean useDefaults) {
        Double d = asNumber(value(p, useDefaults));
        return d == null ? def : d.intValue();
    }

    private long getLong(String p, long def, boolean useDefaults) {
        Object v = value(p, useDefaults);
        if (v instanceof Number n && !(v instanceof Double || v instanceof Float)) return n.longValue();
        Double d = asNumber(v);
        return d == null ? def : d.longValue();
    }

    private double getDouble(String p, double def, boolean useDefaults) {
        Double d = asNumber(value(p, useDefaults));
        return d == null ? def : d;
    }

    /**
     * The strings "true" and "false" are accepted here; Spigot's getBoolean returns the default
     * for any value that is not a Boolean.
     */
    private boolean getBoolean(String p, boolean def, boolean useDefaults) {
        Object v = value(p, useDefaults);
        if (v instanceof Boolean b) return b;
        if (v instanceof String s && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))) return Boolean.parseBoolean(s);
        return def;
    }

    @Override public List<?> getList(String p) { return get(p) instanceof List<?> list ? list : null; }
    @Override public boolean isList(String p) { return get(p) instanceof List; }

    /**
     * Every non-null element is added through toString(); Spigot's getStringList keeps only
     * strings and primitive wrappers, skipping maps and other objects.
     */
    @Override
    public List<String> getStringList(String p) {
        List<String> result = new ArrayList<>();
        if (get(p) instanceof List<?> list) {
            for (Object item : list) if (item != null) result.add(item.toString());
        }
        return result;
    }

    private static String asString(Object v, String def) {
        return v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Character ? v.toString() : def;
    }

    private static Double asNumber(Object v) {
        if (v instanceof Number n) return n.doubleValue();
        if (v instanceof String s) {
            try {
                return Double.valueOf(s.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** The section as nested plain maps (what YAML dumps). */
    protected Map<String, Object> toPlainMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof MemorySection s ? s.toPlainMap() : v));
        return out;
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "[path='" + path + "', " + toPlainMap() + "]"; }
}
