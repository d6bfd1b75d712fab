// Stand-in for the Spigot API's org.bukkit.plugin.Plugin (implemented by JavaPlugin).
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;

public interface Plugin {
    String getName();
    File getDataFolder();
    PluginDescriptionFile getDescription();
    Logger getLogger();
    boolean isEnabled();
    Server getServer();
    void onEnable();
    void onDisable();
}
