/*
 * Unloads a running plugin at runtime. It checks preconditions, then disables the plugin and
 * unregisters its listeners. Next it removes its commands from the command map and drops it from
 * the PluginManager's internal list and name lookup, both through reflection. Finally it closes
 * the plugin's class loader. unloadPlugin returns 0 on success, -1 for a null or disabled plugin,
 * -2 when the command map cannot be read, -3 on an exception, and -4 when another plugin depends
 * on it.
 */
package Cydelio.Cydelio.PublicMethod;

import Cydelio.Cydelio.Cydelio.Data.Values;

import java.net.URLClassLoader;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandMap;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 <pre>
 项目名：Cydelio
 说明： 对外方法模块，存放用于卸载插件的方法。
 </pre>
 */
@SuppressWarnings("unused")
public class CydelioPluginManager {
    public static int unloadPlugin(Plugin targetPlugin) {
        if (targetPlugin == null || !targetPlugin.isEnabled()) {
            return -1; // 插件未加载或已禁用
        }
        PluginManager pluginManager = Bukkit.getPluginManager();
        // Reads the private commandMap field of the PluginManager implementation; null is returned
        // if the field is missing or inaccessible.
        CommandMap commandMap = getCommandMap(pluginManager);
        if (commandMap == null) {
            return -2; // 命令映射不可用
        }
        try {
            // Dependents are checked before disabling, so a refused unload leaves the plugin
            // running.
            if (hasDependentPlugins(pluginManager, targetPlugin)) {
                Message.sendMessageConsole(Values.pName, "无法卸载插件 " + targetPlugin.getName() + "，因为有其他插件依赖于它。", 2);
                return -4; // 存在依赖插件
            }
            // Disabling first runs the plugin's own onDisable while its listeners and commands are
            // still registered.
            pluginManager.disablePlugin(targetPlugin);
            HandlerList.unregisterAll(targetPlugin);
            // 从命令映射中注销插件命令
            java.lang.reflect.Field knownCommandsField = SimpleCommandMap.class.getDeclaredField("knownCommands");
            knownCommandsField.setAccessible(true);
            Object knownCommandsObj = knownCommandsField.get(commandMap);
            if (knownCommandsObj instanceof Map<?, ?> knownCommands) {
                // Removing through the values view deletes every key, including aliases, whose
                // command is a PluginCommand owned by the target.
                knownCommands.values().removeIf(command -> command instanceof PluginCommand && ((PluginCommand) command).getPlugin() == targetPlugin);
            }
            // 从插件列表与名称查找表中移除插件
            java.lang.reflect.Field pluginsField = pluginManager.getClass().getDeclaredField("plugins");
            pluginsField.setAccessible(true);
            List<?> plugins = (List<?>) pluginsField.get(pluginManager);
            java.lang.reflect.Field lookupNamesField = pluginManager.getClass().getDeclaredField("lookupNames");
            lookupNamesField.setAccessible(true);
            Map<?, ?> lookupNames = (Map<?, ?>) lookupNamesField.get(pluginManager);
            // Both structures are changed while holding the PluginManager's monitor.
            synchronized (pluginManager) {
                plugins.remove(targetPlugin);
                lookupNames.values().removeIf(plugin -> plugin == targetPlugin);
            }
            // 关闭类加载器以允许垃圾回收
            ClassLoader classLoader = targetPlugin.getClass().getClassLoader();
            // Once closed, the loader can no longer load new classes or resources from the plugin
            // jar.
            if (classLoader instanceof URLClassLoader) {
                try {
                    ((URLClassLoader) classLoader).close();
                } catch (Exception e) {
                   Message.sendMessageConsole(Values.pName,String.valueOf(e),2);
                }
            }
            // 触发System.gc()来尝试清理
            System.gc();
            return 0; // 成功
        } catch (Exception e) {
            Message.sendMessageConsole(Values.pName,String.valueOf(e),2);
            return -3; // 异常
        }
    }

    private static CommandMap getCommandMap(PluginManager pluginManager) {
        try {
            java.lang.reflect.Field commandMapField = pluginManager.getClass().getDeclaredField("commandMap");
            commandMapField.setAccessible(true);
            return (CommandMap) commandMapField.get(pluginManager);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Message.sendMessageConsole(Values.pName,String.valueOf(e),2);
            return null;
        }
    }

    private static boolean hasDependentPlugins(PluginManager pluginManager, Plugin targetPlugin) {
        for (Plugin plugin : pluginManager.getPlugins()) {
            // Only the hard depend list is checked; softdepend entries do not block unloading.
            if (plugin != targetPlugin && plugin.getDescription().getDepend().contains(targetPlugin.getName())) {
                return true; // 有其他插件依赖于目标插件
            }
        }
        return false; // 没有插件依赖于目标插件
    }
}
