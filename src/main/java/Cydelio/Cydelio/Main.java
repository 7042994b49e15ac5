/*
 * Serves as the plugin entry point. Enabling resets the shared flags, registers this class as an
 * event listener, runs Initialize, and disables the plugin if that fails. Commands go to
 * CommandProcessing, and pre-login events go to Events.
 */
package Cydelio.Cydelio;

import Cydelio.Cydelio.Cydelio.Data.Values;
import Cydelio.Cydelio.Cydelio.Functions.CommandProcessing;
import Cydelio.Cydelio.Cydelio.Functions.Events;
import Cydelio.Cydelio.Cydelio.Initialize;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public final class Main extends JavaPlugin implements Listener {
    @Override
    public void onEnable() {
        Values.isUpdating = false;
        // Stays true until Initialize finishes without error codes.
        Values.isInitializing = true;
        //注册事件监听器（登录拦截）
        getServer().getPluginManager().registerEvents(this, this);
        if (!Initialize.InitializePlugin(this)) {
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        // Also runs when onEnable disables the plugin after a failed initialization.
        Initialize.sendNodeMessageConsole("global.onUnload");
    }

    //命令处理
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        CommandProcessing.get(sender, command, label, args);
        // Always returns true, so Bukkit never prints the command's usage text.
        return true;
    }

    @EventHandler
    public void onPlayerPreLogin(AsyncPlayerPreLoginEvent event) {
        //事件监听器
        Events.E_onPlayerPreLogin(event);
    }
}
