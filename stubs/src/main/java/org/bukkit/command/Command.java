package org.bukkit.command;

/**
 * Stand-in for the game server's Command: what the command map holds.
 */
public abstract class Command {
}
