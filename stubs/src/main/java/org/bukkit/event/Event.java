package org.bukkit.event;

/**
 * Stand-in for the game server's Event: what listeners' handlers take.
 */
public abstract class Event {
}
