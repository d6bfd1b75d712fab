// Stand-in for the Spigot API's org.bukkit.configuration.InvalidConfigurationException: text that is no valid config.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
