package org.bukkit.plugin;

import org.bukkit.command.CommandExecutor;

/**
 * Stand-in for the game server's Plugin interface; JavaPlugin implements it.
 */
public interface Plugin extends CommandExecutor {
    boolean isEnabled();

    String getName();

    PluginDescriptionFile getDescription();
}
