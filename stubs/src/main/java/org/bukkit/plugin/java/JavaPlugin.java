// Stand-in for the Spigot API's org.bukkit.plugin.java.JavaPlugin: a plugin's data folder, config, resources, logger and commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

    /** Called by the host right after constructing the plugin. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.logger = createLogger(description.getName());
        description.getCommands().forEach((name, props) -> {
            PluginCommand command = new PluginCommand(name, this);
            if (props.get("usage") != null) command.setUsage(String.valueOf(props.get("usage")));
            if (props.get("permission") != null) command.setPermission(String.valueOf(props.get("permission")));
            Object aliases = props.get("aliases");
            if (aliases instanceof List<?> list) command.setAliases(list.stream().map(String::valueOf).toList());
            else if (aliases != null) command.setAliases(List.of(String.valueOf(aliases)));
            commands.put(name.toLowerCase(Locale.ROOT), command);
        });
    }

    public void onEnable() {}
    public void onDisable() {}

    /** Host-facing: marks the plugin enabled/disabled and runs onEnable/onDisable. */
    public final void setEnabled(boolean enable) {
        if (enabled == enable) return;
        enabled = enable;
        if (enable) onEnable(); else onDisable();
    }

    @Override public final boolean isEnabled() { return enabled; }
    @Override public final String getName() { return description.getName(); }
    @Override public final Server getServer() { return server; }
    @Override public final File getDataFolder() { return dataFolder; }
    @Override public final PluginDescriptionFile getDescription() { return description; }
    @Override public Logger getLogger() { return logger; }

    /**
     * Finds only the names declared in plugin.yml, in any case, so aliases do not match here.
     * Spigot asks the server's command map, where aliases and the plugin-prefixed name also
     * resolve.
     */
    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /** Reads dataFolder/config.yml, with the jar's config.yml as defaults. */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            try (InputStreamReader reader = new InputStreamReader(defaults, StandardCharsets.UTF_8)) {
                config.setDefaults(YamlConfiguration.loadConfiguration(reader));
            } catch (IOException e) {
                logger.log(Level.WARNING, "Could not read the default config.yml", e);
            }
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    public void saveResource(String resourcePath, boolean replace) {
        String path = resourcePath.replace('\\', '/');
        InputStream in = getResource(path);
        if (in == null) throw new IllegalArgumentException("The plugin has no resource named '" + path + "'");
        File target = new File(dataFolder, path);
        try (in) {
            if (target.exists() && !replace) {
                logger.warning("Not saving " + path + ": " + target + " already exists.");
                return;
            }
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + path + " to " + target, e);
        }
    }

    /** A resource of the plugin's own class loader, or null. */
    public InputStream getResource(String filename) {
        URL url = getClass().getClassLoader().getResource(filename);
        if (url == null) return null;
        try {
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false); // a replaced jar must not be read from a stale cache
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    // Prints "[Name] message" (with WARNING/SEVERE after the name) through the server's logger.
    private Logger createLogger(String name) {
        Logger log = new Logger(name, null) {};
        log.setUseParentHandlers(false);
        log.setLevel(Level.INFO);
        log.addHandler(new Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                if (record.getLevel().intValue() < Level.INFO.intValue()) return;
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel().getName() + " ";
                StringBuilder text = new StringBuilder("[" + name + "] " + level + formatter.formatMessage(record));
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    text.append('\n').append(trace.toString().stripTrailing());
                }
                // Every record reaches the server's logger at INFO, with its level written into
                // the text, and records below INFO are dropped. Spigot's PluginLogger accepts all
                // levels and passes each record to the server's logger with its own level.
                server.getLogger().info(text.toString());
            }

            @Override public void flush() {}
            @Override public void close() {}
        });
        return log;
    }
}
