// Stand-in for the Spigot API's org.bukkit.configuration.file.YamlConfiguration: YAML text through snakeyaml.
// Loading sets every key through set(path, value), so a flat "a.b: x" nests exactly like "a:\n  b: x".
// Unquoted timestamps stay strings (no java.util.Date values).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Pattern;
import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;
import org.yaml.snakeyaml.resolver.Resolver;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationOptions options() { return options; }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) return config;
        try {
            config.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load configuration from stream: " + e.getMessage());
        }
        return config;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        map.clear();
        Object loaded;
        try {
            loaded = yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage(), e);
        }
        if (loaded == null) return;
        if (!(loaded instanceof Map<?, ?> top)) throw new InvalidConfigurationException("The top level is not a map", null);
        merge(this, top);
    }

    // Maps merge into an existing section at that path (so appended flat keys and nested blocks combine).
    private static void merge(ConfigurationSection section, Map<?, ?> values) {
        values.forEach((k, v) -> {
            String key = String.valueOf(k);
            if (v instanceof Map<?, ?> child) {
                Object existing = section.get(key, null);
                merge(existing instanceof MemorySection s ? s : section.createSection(key), child);
            } else {
                section.set(key, v);
            }
        });
    }

    @Override
    public String saveToString() {
        Map<String, Object> values = toPlainMap();
        if (options.copyDefaults() && getDefaults() instanceof MemorySection defaults) {
            addMissing(values, defaults.getValues(false));
        }
        String dump = values.isEmpty() ? "" : yaml().dump(values);
        StringBuilder out = new StringBuilder();
        if (options.header() != null && !options.header().isEmpty()) {
            for (String line : options.header().split("\n", -1)) out.append(line.isEmpty() ? "#" : "# " + line).append('\n');
            out.append('\n');
        }
        return out.append(dump).toString();
    }

    @SuppressWarnings("unchecked")
    private static void addMissing(Map<String, Object> target, Map<String, Object> defaults) {
        defaults.forEach((k, v) -> {
            Object have = target.get(k);
            if (v instanceof MemorySection section) {
                if (have == null) target.put(k, have = new java.util.LinkedHashMap<String, Object>());
                if (have instanceof Map<?, ?> m) addMissing((Map<String, Object>) m, section.getValues(false));
            } else if (have == null) {
                target.put(k, v);
            }
        });
    }

    private static Yaml yaml() {
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        dump.setAllowUnicode(true);
        dump.setSplitLines(false);
        LoaderOptions load = new LoaderOptions();
        // Built on snakeyaml's SafeConstructor and plain Representer, so unlike Spigot's
        // YamlConfiguration it does not turn "==" maps back into ConfigurationSerializable objects
        // such as item stacks, and it does not write such objects in Spigot's form.
        return new Yaml(new SafeConstructor(load), new Representer(dump), dump, load, new NoTimestampResolver());
    }

    private static final class NoTimestampResolver extends Resolver {
        @Override
        public void addImplicitResolver(Tag tag, Pattern regexp, String first, int limit) {
            if (!Tag.TIMESTAMP.equals(tag)) super.addImplicitResolver(tag, regexp, first, limit);
        }
    }
}
