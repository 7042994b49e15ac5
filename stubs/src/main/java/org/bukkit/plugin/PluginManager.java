/*
 * Unlike the server, commands are registered at load with no plugin-name prefix, where the server
 * registers them on enable, and the depend list is neither checked nor used to order loading.
 */
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the game server's plugin manager: loads plugin jars, each in its own class loader,
 * registers their commands and listeners, and enables and disables them.
 */
public class PluginManager {
    private final List<Plugin> plugins = new ArrayList<>();
    private final Map<String, Plugin> lookupNames = new HashMap<>();
    private final SimpleCommandMap commandMap;

    public PluginManager(SimpleCommandMap commandMap) {
        this.commandMap = commandMap;
    }

    public synchronized Plugin loadPlugin(File file) throws InvalidPluginException, InvalidDescriptionException {
        PluginDescriptionFile description;
        Plugin plugin;
        try {
            PluginClassLoader loader = new PluginClassLoader(file);
            URL yml = loader.findResource("plugin.yml");
            if (yml == null) {
                throw new InvalidDescriptionException("no plugin.yml in " + file);
            }
            try (InputStream stream = yml.openStream()) {
                description = new PluginDescriptionFile(stream);
            }
            plugin = (Plugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        } catch (IOException | ReflectiveOperationException | ClassCastException | LinkageError e) {
            throw new InvalidPluginException(e);
        }
        plugins.add(plugin);
        lookupNames.put(plugin.getName(), plugin);
        description.getCommands().forEach((name, aliases) -> {
            PluginCommand command = new PluginCommand(plugin);
            commandMap.register(name, command);
            aliases.forEach(alias -> commandMap.register(alias, command));
        });
        return plugin;
    }

    public void enablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(true);
    }

    /**
     * The server also cancels the plugin's scheduled tasks and unregisters its services on
     * disable, while this stub only runs onDisable and drops its listeners.
     */
    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
        HandlerList.unregisterAll(plugin);
    }

    public synchronized Plugin getPlugin(String name) {
        return lookupNames.get(name);
    }

    public synchronized Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        HandlerList.register(plugin, listener);
    }

    /** A plugin's class loader: its own jar, then the classes of the other plugins, as the server gives them. */
    private final class PluginClassLoader extends URLClassLoader {
        PluginClassLoader(File file) throws IOException {
            super(new URL[]{file.toURI().toURL()}, PluginManager.class.getClassLoader());
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return own(name);
            } catch (ClassNotFoundException e) {
                for (Plugin plugin : getPlugins()) {
                    if (plugin.getClass().getClassLoader() instanceof PluginClassLoader other && other != this) {
                        try {
                            return other.own(name);
                        } catch (ClassNotFoundException ignored) {
                            // try the next plugin
                        }
                    }
                }
                throw e;
            }
        }

        private Class<?> own(String name) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : super.findClass(name);
            }
        }
    }
}
