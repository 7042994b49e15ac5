package org.bukkit.plugin;

/**
 * Stand-in for the game server's exception for a plugin jar that cannot be loaded.
 */
public class InvalidPluginException extends Exception {
    public InvalidPluginException(Throwable cause) {
        super(cause);
    }
}
