/*
 * Thin wrapper over a java.util.logging Logger: info passes through and warn logs at WARNING
 * level.
 */
package com.torbelix.playerPresents.util;

import java.util.logging.Logger;

/**
 * Short logging facade over the plugin's logger (PlayerPresents.getLog()).
 */
public class PluginLogger {
    private final Logger logger;

    public PluginLogger(Logger logger) {
        this.logger = logger;
    }

    public void info(String message) {
        logger.info(message);
    }

    public void warn(String message) {
        logger.warning(message);
    }
}
