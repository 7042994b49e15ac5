package org.bukkit.entity;

import org.bukkit.command.CommandSender;

/**
 * Stand-in for the game server's Player.
 */
public interface Player extends CommandSender {
    void kickPlayer(String message);
}
