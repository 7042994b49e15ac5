/*
 * An addon loaded from the jars that ServerRun.addon builds. On enable it prints, through
 * Cydelio's console message method, the jar file and server version it was loaded from. Its one
 * command needs an argument: it looks up the plugin of that name, passes it to
 * CydelioPluginManager.unloadPlugin and prints the returned code.
 */
package addon;

import Cydelio.Cydelio.PublicMethod.CydelioPluginManager;
import Cydelio.Cydelio.PublicMethod.GetInfo;
import Cydelio.Cydelio.PublicMethod.Message;
import Cydelio.Cydelio.PublicMethod.Methods;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The tests' addon: another plugin, put in jars by ServerRun.addon, that calls Cydelio's public methods.
 */
public class TestAddon extends JavaPlugin {
    @Override
    public void onEnable() {
        Message.sendMessageConsole(getName(), "enabled from " + Methods.getPluginFileName(this) + " on " + GetInfo.getServerVersion(), 0);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        sender.sendMessage(getName() + " unload " + args[0] + ": " + CydelioPluginManager.unloadPlugin(getServer().getPluginManager().getPlugin(args[0])));
        return true;
    }
}
