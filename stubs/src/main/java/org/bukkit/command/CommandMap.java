package org.bukkit.command;

/**
 * Stand-in for the game server's CommandMap; SimpleCommandMap implements it.
 */
public interface CommandMap {
}
