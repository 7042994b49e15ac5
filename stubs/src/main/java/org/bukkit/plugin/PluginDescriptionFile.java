package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Stand-in for the game server's PluginDescriptionFile: a plugin.yml's name, main class, depend
 * list and commands with their aliases.
 */
public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final List<String> depend;
    /**
     * Only aliases are kept per command, where the server's getCommands gives each command's whole
     * map of properties.
     */
    private final Map<String, List<String>> commands = new LinkedHashMap<>();

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Object yaml;
        try {
            yaml = new Yaml().load(new InputStreamReader(stream, StandardCharsets.UTF_8));
        } catch (YAMLException e) {
            throw new InvalidDescriptionException("plugin.yml is not valid YAML: " + e.getMessage());
        }
        // The server also requires a version, while this stub checks only name and main.
        if (!(yaml instanceof Map<?, ?> map) || map.get("name") == null || map.get("main") == null) {
            throw new InvalidDescriptionException("plugin.yml needs name and main");
        }
        name = String.valueOf(map.get("name"));
        main = String.valueOf(map.get("main"));
        depend = list(map.get("depend"));
        if (map.get("commands") instanceof Map<?, ?> declared) {
            declared.forEach((command, values) -> commands.put(String.valueOf(command),
                    list(values instanceof Map<?, ?> v ? v.get("aliases") : null)));
        }
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public List<String> getDepend() {
        return depend;
    }

    /** Each command's name with its aliases. */
    public Map<String, List<String>> getCommands() {
        return commands;
    }

    private static List<String> list(Object value) {
        if (value == null) {
            return List.of();
        }
        return value instanceof List<?> l ? l.stream().map(String::valueOf).toList() : List.of(String.valueOf(value));
    }
}
