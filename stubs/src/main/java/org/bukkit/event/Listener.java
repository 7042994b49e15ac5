package org.bukkit.event;

/**
 * Stand-in for the game server's Listener: a holder of @EventHandler methods.
 */
public interface Listener {
}
