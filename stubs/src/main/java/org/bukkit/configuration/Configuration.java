// Stand-in for the Spigot API's org.bukkit.configuration.Configuration: a root section that may have defaults.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {
    void addDefault(String path, Object value);
    void setDefaults(Configuration defaults);
    Configuration getDefaults();
}
