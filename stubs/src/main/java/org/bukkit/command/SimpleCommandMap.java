package org.bukkit.command;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game server's SimpleCommandMap: every command and alias, by label.
 */
public class SimpleCommandMap implements CommandMap {
    private final Map<String, Command> knownCommands = new HashMap<>();

    public void register(String label, Command command) {
        knownCommands.putIfAbsent(label.toLowerCase(), command);
    }

    public Command getCommand(String label) {
        return knownCommands.get(label.toLowerCase());
    }
}
