package org.bukkit.command;

import java.util.List;

/**
 * Stand-in for the game server's TabCompleter: suggests the next word of a command.
 */
public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
