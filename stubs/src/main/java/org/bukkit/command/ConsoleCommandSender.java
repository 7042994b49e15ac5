package org.bukkit.command;

/**
 * Stand-in for the game server's console sender.
 */
public interface ConsoleCommandSender extends CommandSender {
}
