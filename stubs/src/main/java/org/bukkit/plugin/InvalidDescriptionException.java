package org.bukkit.plugin;

/**
 * Stand-in for the game server's exception for a missing or broken plugin.yml.
 */
public class InvalidDescriptionException extends Exception {
    public InvalidDescriptionException(String message) {
        super(message);
    }
}
