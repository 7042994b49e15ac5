package org.bukkit.command;

/**
 * Stand-in for the game server's CommandSender: the console or a player.
 */
public interface CommandSender {
    void sendMessage(String message);

    String getName();
}
