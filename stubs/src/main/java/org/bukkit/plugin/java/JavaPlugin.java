package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLClassLoader;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Stand-in for the game server's JavaPlugin: a plugin's main class, created in the plugin's own
 * class loader, whose first URL is the plugin's jar.
 */
public abstract class JavaPlugin implements Plugin {
    private final URLClassLoader classLoader;
    private final PluginDescriptionFile description;
    private boolean enabled;

    /**
     * The server passes the description in through its own plugin class loader, while this stub
     * rereads plugin.yml from the jar that loaded the class.
     */
    public JavaPlugin() {
        classLoader = (URLClassLoader) getClass().getClassLoader();
        try (InputStream stream = classLoader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(stream);
        } catch (IOException | InvalidDescriptionException e) {
            throw new IllegalStateException(e);
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    public final Server getServer() {
        return Bukkit.getServer();
    }

    /** Runs onEnable or onDisable when the state changes, as the server does. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }
}
