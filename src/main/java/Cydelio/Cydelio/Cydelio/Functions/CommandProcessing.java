/*
 * Routes the /cydelio (alias /sky) command by argument count to handlers that reload settings and
 * language text from YAML, report when the next scheduled update falls, compare addon versions
 * against remote text endpoints, and swap an addon's jar at runtime. Every reply is looked up by
 * node key in the shared Values.LanguageValue map, where it may be a single string, a String array
 * or a list, and is sent line by line to a player or the console. The update path sets and clears
 * the shared Values.isUpdating flag, and it refuses a new update request while the flag is set.
 * Each update outcome is appended to a log through setLog. Values.Addons maps an addon name to an
 * array whose slots, as read here, hold the local version, the version-check address, the download
 * address and a "yes" flag that kicks players before the swap.
 */
package Cydelio.Cydelio.Cydelio.Functions;

import Cydelio.Cydelio.PublicMethod.Message;
import Cydelio.Cydelio.PublicMethod.Methods;
import Cydelio.Cydelio.PublicMethod.CydelioPluginManager;
import Cydelio.Cydelio.Cydelio.Data.Values;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Every member is static, so no instance is needed: get is the command entry point, and
 * P_CP_cydelio_update_now exposes the bulk update with custom log fields.
 */
public class CommandProcessing extends JavaPlugin {
    /**
     * Labels other than "cydelio" and "sky" (compared case-insensitively) get no reply at all.
     * Dispatch depends only on args.length: for example "/sky update check Foo" has three
     * arguments and goes to args_3, and four or more arguments always get global.unknownCommand.
     */
    public static void get(CommandSender sender, Command command, String label, String[] args) {
        if (label.equalsIgnoreCase("cydelio") || label.equalsIgnoreCase("sky")){
            switch (args.length) {
                case 0:
                    CP_cydelio(sender);
                    break;
                case 1:
                    args_1(sender,args[0]);
                    break;
                case 2:
                    args_2(sender,args[0],args[1]);
                    break;
                case 3:
                    args_3(sender,args[0],args[1],args[2]);
                    break;
                default:
                    sendNodeMessage(sender,"global.unknownCommand");
            }
        }
    }

    /**
     * Subcommand names are matched case-sensitively because a String switch uses equals, so "Help"
     * falls through to unknownCommand.
     */
    private static void args_1(CommandSender sender,String args1) {
        switch (args1) {
            case "help":
                CP_cydelio_help(sender);
                break;
            case "info":
                CP_cydelio_info(sender);
                break;
            case "reload":
                CP_cydelio_reload(sender);
                break;
            // "update" with no further word only reports a type error.
            case "update":
                CP_cydelio_update(sender);
                break;
            default:
                sendNodeMessage(sender,"global.unknownCommand");
                break;
        }
    }

    private static void args_2(CommandSender sender,String args1,String args2) {
        switch (args1) {
            case "update":
                switch (args2) {
                    case "now":
                        // Null log fields make setLog fall back to the sender's name and an empty
                        // "other" field.
                        CP_cydelio_update_now(sender,null,null);
                        // The update_ALL notice is sent only after the loop over all addons
                        // returns, so it follows every addon's own result message.
                        sendNodeMessage(sender,"global.update_ALL");
                        break;
                    case "the":
                        CP_cydelio_update_the(sender);
                        break;
                    case "when":
                        CP_cydelio_update_when(sender);
                        break;
                    case "list":
                        CP_cydelio_update_list(sender);
                        break;
                    case "check":
                        CP_cydelio_update_check(sender);
                        break;
                    default:
                        sendNodeMessage(sender,"global.unknownCommand");
                        break;
                }
                break;
            default:
                sendNodeMessage(sender,"global.unknownCommand");
        }
    }

    /**
     * Only "update the <addon>" and "update check <addon>" take a third word, and that word must
     * match a key in Values.Addons exactly.
     */
    private static void args_3(CommandSender sender,String args1,String args2,String args3) {
        switch (args1) {
            case "update":
                switch (args2) {
                    case "the":
                        CP_cydelio_update_the_ARGS(sender,args3,null,null);
                        break;
                    case "check":
                        CP_cydelio_update_check_ARGS(sender,args3);
                        break;
                    default:
                        sendNodeMessage(sender,"global.unknownCommand");
                }
                break;
            default:
                sendNodeMessage(sender,"global.unknownCommand");
        }
    }

    /**
     * The bare command and "info" send the same Values.pInfo lines.
     */
    private static void CP_cydelio(CommandSender sender) {
        sendMessage(sender,Values.pInfo,Values.pInfo);
    }

    private static void CP_cydelio_help(CommandSender sender) {
        sendNodeMessage(sender,"global.plugin-help");
    }

    private static void CP_cydelio_info(CommandSender sender) {
        sendMessage(sender,Values.pInfo,Values.pInfo);
    }

    /**
     * The order matters here: settings are read first because the language file name comes from
     * the freshly read "language" setting.
     */
    private static void CP_cydelio_reload(CommandSender sender) {
        File fileSetting = new File(Values.pPath + "Setting.yml");
        // A missing Setting.yml is restored from the copy inside the jar. The reload stops only
        // when the file is missing and the copy fails, and in that case both maps keep their
        // earlier contents.
        if (!fileSetting.exists() && !DataProcessing.CopyFileFromJar("/files/Setting.yml", fileSetting)) {
            sendNodeMessage(sender,"global.fail-reload");
            return;
        }
        // Only the keys listed in Values.SettingNode are read, and each one is overwritten with
        // whatever YamlGetValue returns for that node.
        for (String node : Values.SettingNode) {
            Values.SettingValue.put(node, YamlProcessing.YamlGetValue(Values.pPath + "Setting.yml", node));
        }
        Object languageSetting = Values.SettingValue.get("language");
        // When no language is set, "Chinese" is used, which gives Languages/Chinese.yml under the
        // plugin path.
        String language = languageSetting != null ? String.valueOf(languageSetting) : "Chinese";
        String languageFilePath = Values.pPath + "Languages/" + language + ".yml";
        File languageFile = new File(languageFilePath);
        // The jar fallback is always Chinese.yml, and it is copied under the configured language's
        // file name.
        if (!languageFile.exists() && !DataProcessing.CopyFileFromJar("/files/Chinese.yml",languageFile)) {
            sendNodeMessage(sender,"global.fail-reload");
            return;
        }
        for (String node : Values.LanguageNode) {
            Values.LanguageValue.put(node, YamlProcessing.YamlGetValue(languageFilePath, node));
        }
        // A prefix that is not a string, including a list or a missing node, sets pPrefix to null.
        if (Values.LanguageValue.get("inGame.prefix") instanceof String){
            Values.pPrefix = String.valueOf(Values.LanguageValue.get("inGame.prefix"));
        } else {
            Values.pPrefix = null;
        }
        // This message is looked up after the new language values are loaded, so it appears in the
        // newly selected language.
        sendNodeMessage(sender,"global.reloaded");
    }

    private static void CP_cydelio_update(CommandSender sender) {
        sendNodeMessage(sender,"global.typeError");
    }

    /**
     * Runs a full single-addon update for each key in Values.Addons, in map iteration order. Each
     * call sets and clears isUpdating itself. A successful update reassigns Values.Addons, but
     * this loop keeps iterating the key set of the map it started with.
     */
    private static void CP_cydelio_update_now(CommandSender sender, String log_sender,String log_other) {
        for (String s : Values.Addons.keySet()) {
            CP_cydelio_update_the_ARGS(sender,s,log_sender,log_other);
        }
    }

    private static void CP_cydelio_update_the(CommandSender sender) {
        sendNodeMessage(sender,"global.typeError");
    }

    /**
     * A null enable flag and a false one are both reported here as a disabled function.
     */
    private static void CP_cydelio_update_when(CommandSender sender) {
        Boolean enable = Processing.functionIsEnable("plugin-update");
        if (enable == null || !enable) {
            sendNodeMessage(sender,"global.disableFunction");
            return;
        }
        // Only a string of the form "onSpecifiedDate-<date>" gives an answer. The text after the
        // prefix is passed to Processing.calculateDaysUntilNextDate, and the returned day count
        // fills {value} in update_5.
        Object auto_update = Values.SettingValue.get("functions.plugin-update.auto-update.type");
        if (auto_update instanceof String autoUpdateType) {
            if (autoUpdateType.startsWith("onSpecifiedDate-")) {
                sendNodeMessage(sender,"global.update_5",String.valueOf(Processing.calculateDaysUntilNextDate(autoUpdateType.substring("onSpecifiedDate-".length()))));
            } else {
                sendNodeMessage(sender,"global.dataNoConfig");
            }
        } else {
            sendNodeMessage(sender,"global.errorConfig");
        }
    }

    /**
     * Builds three space-separated lists across all addons: every addon as name[remote/local], the
     * addons whose remote text differs from the local version, and the rest. For example, Foo with
     * local 1.0 and remote 1.1 adds "Foo[1.1/1.0]  " to {addons} and "Foo[1.1]  " to {new}, while
     * an unreachable Foo shows "Foo[--/1.0]  " and goes to {no}.
     */
    private static void CP_cydelio_update_list(CommandSender sender) {
        Object c_temp_useHttps = Values.SettingValue.get("functions.plugin-update.connect.check-update");
        if (!(c_temp_useHttps instanceof String)) {
            sendNodeMessage(sender,"global.errorConfig");
            Values.isUpdating = false;
            return;
        }
        // Any value other than exactly "https" selects plain http.
        boolean c_useHttps = String.valueOf(c_temp_useHttps).equals("https");
        StringBuilder addons = new StringBuilder();
        StringBuilder news = new StringBuilder();
        StringBuilder lasts = new StringBuilder();
        for (String s : Values.Addons.keySet()) {
            String[] addon = Values.Addons.get(s);
            addons.append(s).append("[");
            // One request per addon with no retry. The versions are compared without trimming, so
            // a trailing space on either side counts as a difference here, although the update
            // path trims both.
            String cGet = getResponse(addon[1],c_useHttps);
            addons
                    .append(Objects.requireNonNullElse(cGet, "--"));
            if (cGet != null) {
                if (!cGet.equals(addon[0])) {
                    news.append(s).append("[").append(cGet).append("]").append("  ");
                } else {
                    lasts.append(s).append("  ");
                }
            } else {
                lasts.append(s).append("  ");
            }
            addons.append("/").append(addon[0]).append("]").append("  ");
        }
        // All three placeholders are filled in every template line. A template of any other type
        // is written raw to the console at level 2, and the sender gets errorConfig.
        Object o_message = Values.LanguageValue.get("global.update_list");
        if (o_message instanceof String) {
            String[] value = new String[]{String.valueOf(o_message).replace("{addons}",addons.toString()).replace("{new}",news.toString()).replace("{no}",lasts.toString())};
            sendMessage(sender,value,value);
        } else if (o_message instanceof String[]) {
            String[] t_value = (String[]) o_message;
            for (int i = 0 ; i < t_value.length; i++) {
                t_value[i] = t_value[i].replace("{addons}",addons.toString()).replace("{new}",news.toString()).replace("{no}",lasts.toString());
            }
            sendMessage(sender,t_value,t_value);
        } else if (o_message instanceof List<?>) {
            List<?> messageItems = (List<?>) o_message;
            List<String> messageList = new ArrayList<>();
            for (Object item : messageItems) {
                // List items are turned into text with toString, so list items that are not
                // strings are still shown.
                String message = item.toString();
                message = message.replace("{addons}", addons.toString()).replace("{new}", news.toString()).replace("{no}", lasts.toString());
                messageList.add(message);
            }
            sendMessage(sender,messageList.toArray(new String[0]),messageList.toArray(new String[0]));
        } else {
            Message.sendMessageConsole(Values.pName,String.valueOf(o_message),2);
            sendNodeMessage(sender,"global.errorConfig");
        }
    }

    private static void CP_cydelio_update_check(CommandSender sender) {
        sendNodeMessage(sender,"global.typeError");
    }

    /**
     * The update pipeline exits early, in this order, when: the feature is off, an update is
     * already running, the addon is unknown, it is excluded by no-update, its plugin is not
     * loaded, the connection settings are invalid, or the remote version is unreachable or
     * unchanged. Otherwise it kicks players if flagged, unloads the plugin, renames the old jar to
     * .old, then downloads, loads and enables the new jar. Every return after the flag is set
     * clears isUpdating first.
     */
    private static void CP_cydelio_update_the_ARGS(CommandSender sender , String value ,String log_sender,String log_other) {
        // A null result means the feature setting could not be read and is reported as
        // errorConfig, unlike the false case below.
        Boolean enable = Processing.functionIsEnable("plugin-update");
        if (enable == null) {
            setLog(sender,value,log_sender,log_other,false);
            sendNodeMessage(sender,"global.errorConfig");
            return;
        }
        if (!enable){
            setLog(sender,value,log_sender,log_other,false);
            sendNodeMessage(sender,"global.disableFunction");
            return;
        }
        // This flag is shared with the bulk loop. A request that arrives while it is set is logged
        // as failed and refused with update_2.
        if (Values.isUpdating) {
            setLog(sender,value,log_sender,log_other,false);
            sendNodeMessage(sender,"global.update_2");
            return;
        } else {
            Values.isUpdating = true;
        }
        if (!Values.Addons.containsKey(value)) {
            setLog(sender,value,log_sender,log_other,false);
            sendNodeMessage(sender,"global.unknownAddon");
            Values.isUpdating = false;
            return;
        }
        // no-update may be a single name, a String array or a list. A match stops the update with
        // update_4. Any other type, including a missing key, counts as a config error, so the node
        // must exist for updates to proceed.
        Object noUpdate = Values.SettingValue.get("functions.plugin-update.no-update");
        if (noUpdate instanceof String) {
            if (String.valueOf(noUpdate).equals(value)) {
                setLog(sender,value,log_sender,log_other,false);
                sendNodeMessage(sender,"global.update_4",value);
                Values.isUpdating = false;
                return;
            }
        } else if (noUpdate instanceof String[]) {
            String[] t_noupdate = (String[]) noUpdate;
            for (String s : t_noupdate) {
                if (Objects.equals(value, s)) {
                    setLog(sender, value, log_sender, log_other,false);
                    sendNodeMessage(sender, "global.update_4", value);
                    Values.isUpdating = false;
                    return;
                }
            }
        }else if (noUpdate instanceof List<?>) {
            List<?> t_noupdate = (List<?>) noUpdate;
            for (Object o : t_noupdate) {
                if (Objects.equals(String.valueOf(o), value)) {
                    setLog(sender, value, log_sender, log_other,false);
                    sendNodeMessage(sender, "global.update_4", value);
                    Values.isUpdating = false;
                    return;
                }
            }
        } else {
            sendNodeMessage(sender,"global.errorConfig");
            setLog(sender,value,log_sender,log_other,false);
            Values.isUpdating = false;
            return;
        }
        // The addon must be loaded under exactly the same name as its Values.Addons key, otherwise
        // the result is update_-1.
        PluginManager pluginManager = Bukkit.getPluginManager();
        Plugin plugin = pluginManager.getPlugin(value);
        if (plugin == null) {
            setLog(sender, value, log_sender, log_other,false);
            sendNodeMessage(sender, "global.update_-1", value);
            Values.isUpdating = false;
            return;
        }
        Object c_temp_useHttps = Values.SettingValue.get("functions.plugin-update.connect.check-update");
        Object d_temp_useHttps = Values.SettingValue.get("functions.plugin-update.connect.download");
        if (!(c_temp_useHttps instanceof String) || !(d_temp_useHttps instanceof String)) {
            setLog(sender, value, log_sender, log_other,false);
            sendNodeMessage(sender,"global.errorConfig");
            Values.isUpdating = false;
            return;
        }
        boolean c_useHttps = String.valueOf(c_temp_useHttps).equals("https");
        boolean d_useHttps = String.valueOf(d_temp_useHttps).equals("https");
        String cGet = null;
        // Up to three attempts, each bounded by the 5-second connect and read timeouts set in
        // getConnection.
        int retryCount = 3;
        for (int i = 0; i < retryCount; i++) {
            cGet = getResponse(Values.Addons.get(value)[1], c_useHttps);
            if (cGet != null) {
                break;
            }
        }
        if (cGet == null) {
            setLog(sender, value, log_sender, log_other,false);
            sendNodeMessage(sender, "global.update_-5", value);
            Values.isUpdating = false;
            return;
        }
        // Only text equality is checked, with no ordering: a remote "1.0" against a local "1.1"
        // still counts as a change and triggers the swap.
        String remoteVersion = cGet.trim();
        String localVersion = Values.Addons.get(value)[0].trim();
        if (remoteVersion.equals(localVersion)) {
            sendNodeMessage(sender, "global.update_1", value);
            setLog(sender, value, log_sender, log_other,false);
            Values.isUpdating = false;
            return;
        }
        // The jar name is read from the still-loaded plugin. It fixes both the path that gets
        // renamed and the target that is restored on failure.
        String fileName = Methods.getPluginFileName(plugin);
        // Slot 3 set to "yes" kicks every online player before the unload. Each & in the
        // configured text becomes §, and array or list messages are joined with newlines.
        if (Objects.equals(Values.Addons.get(value)[3],"yes")) {
            Object kickMessage = Values.LanguageValue.get("server.onUpdate");
            if (kickMessage instanceof String) {
                String kick = String.valueOf(kickMessage);
                for (Player player : Bukkit.getOnlinePlayers()) {
                    player.kickPlayer(kick.replace("&","§"));
                }
            } else if (kickMessage instanceof String[]) {
                String[] kickLines = (String[]) kickMessage;
                StringBuilder tValue = new StringBuilder();
                for (String s : kickLines) {
                    tValue.append(s.replace("&","§")).append("\n");
                }
                for (Player player : Bukkit.getOnlinePlayers()) {
                    player.kickPlayer(tValue.toString());
                }
            } else if (kickMessage instanceof List<?>) {
                List<?> kickLines = (List<?>) kickMessage;
                StringBuilder tValue = new StringBuilder();
                for (Object s : kickLines) {
                    tValue.append(String.valueOf(s).replace("&","§")).append("\n");
                }
                for (Player player : Bukkit.getOnlinePlayers()) {
                    player.kickPlayer(tValue.toString());
                }
            } else {
                setLog(sender, value, log_sender, log_other,false);
                sendNodeMessage(sender,"global.errorConfig");
                Values.isUpdating = false;
                return;
            }
        }
        // A non-zero unload result names the message node directly, e.g. -4 selects
        // "global.update_-4". Neither setLog nor restorePlugin runs on this path.
        int unloadResult = CydelioPluginManager.unloadPlugin(plugin);
        if (unloadResult!=0) {
            sendNodeMessage(sender, "global.update_" + unloadResult, value);
            Values.isUpdating = false;
            return;
        }
        // Both paths are relative to the server's working directory: "plugins/<jar>" and
        // "plugins/<jar>.old".
        String pluginsDir = "plugins/";
        String fromPath = pluginsDir + fileName;
        String toPath = pluginsDir + fileName + ".old";
        File oldFile = new File(toPath);
        // A leftover .old file is deleted first so the rename has a free target. A false return or
        // a SecurityException gives update_-9, and the current jar file stays where it is.
        if (oldFile.exists()) {
            try {
                if (!oldFile.delete()) {
                    setLog(sender, value, log_sender, log_other,false);
                    sendNodeMessage(sender, "global.update_-9", value);
                    Values.isUpdating = false;
                    return;
                }
            } catch (SecurityException e) {
                sendNodeMessage(sender, "global.update_-9", value);
                setLog(sender, value, log_sender, log_other,false);
                Values.isUpdating = false;
                return;
            }
        }
        // Methods.renameFile signals success with 0.
        int rename = Methods.renameFile(fromPath,toPath);
        if (rename != 0) {
            sendNodeMessage(sender,"global.update_-8",value);
            setLog(sender, value, log_sender, log_other,false);
            Values.isUpdating = false;
            return;
        }
        // The new jar is saved as "<addon> v<local version>.jar", using the version from before
        // the update, e.g. Foo at local 1.0 is written to plugins/Foo v1.0.jar. Download codes -1,
        // -2 and -3 map to the nodes update_-1, update_-2 and update_-3.
        int dCode = Download(Values.Addons.get(value)[2],pluginsDir + value + " v" + localVersion + ".jar",d_useHttps);
        if (dCode != 0) {
            sendNodeMessage(sender, "global.update_" + dCode, value);
            setLog(sender, value, log_sender, log_other,false);
            // Removes the partial download, renames .old back to the jar name and reloads the old
            // plugin.
            restorePlugin(fromPath, toPath, pluginsDir + value + " v" + localVersion + ".jar");
            Values.isUpdating = false;
            return;
        }
        // Guards against a zero result with no file on disk by reporting update_-10 and restoring
        // the old jar.
        File newPluginFile = new File(pluginsDir + value + " v" + localVersion + ".jar");
        if (!newPluginFile.exists()) {
            sendNodeMessage(sender, "global.update_-10", value);
            setLog(sender, value, log_sender, log_other,false);
            restorePlugin(fromPath, toPath, newPluginFile.getPath());
            Values.isUpdating = false;
            return;
        }
        // Values.Addons is rebuilt from AddonsProcessing only after the new plugin loads and
        // enables, so the stored local version changes only on success. If the plugin cannot be
        // found after loading, requireNonNull throws, and the catch below handles it like any
        // other load failure.
        try {
            pluginManager.loadPlugin(newPluginFile);
            pluginManager.enablePlugin(Objects.requireNonNull(pluginManager.getPlugin(value)));
            Values.Addons = AddonsProcessing.get();
            setLog(sender, value, log_sender, log_other,true);
            sendNodeMessage(sender, "global.update_0", value);
        } catch (final InvalidPluginException | InvalidDescriptionException | RuntimeException e) {
            setLog(sender, value, log_sender, log_other,false);
            sendNodeMessage(sender, "global.update_-10", value);
            Message.sendMessageConsole(Values.pName,String.valueOf(e),2);
            restorePlugin(fromPath, toPath, newPluginFile.getPath());
        }
        // Reached after a success and after a caught load failure.
        Values.isUpdating = false;
    }

    /**
     * A read-only version check for one addon. It uses the same lookups and three-try fetch as the
     * update path, but it skips the feature-enabled check, never touches isUpdating and writes no
     * log entry. Equal versions give update_1; otherwise update_3 is sent with {value}, {now} and
     * {new} filled in.
     */
    private static void CP_cydelio_update_check_ARGS(CommandSender sender, String value) {
        if (!Values.Addons.containsKey(value)) {
            sendNodeMessage(sender, "global.unknownAddon");
            return;
        }
        PluginManager pluginManager = Bukkit.getPluginManager();
        Plugin plugin = pluginManager.getPlugin(value);
        if (plugin == null) {
            sendNodeMessage(sender, "global.update_-1", value);
            return;
        }
        Object c_temp_useHttps = Values.SettingValue.get("functions.plugin-update.connect.check-update");
        if (c_temp_useHttps instanceof String) {
            boolean c_useHttps = String.valueOf(c_temp_useHttps).equals("https");
            String cGet = null;
            int retryCount = 3;
            for (int i = 0; i < retryCount; i++) {
                cGet = getResponse(Values.Addons.get(value)[1], c_useHttps);
                if (cGet != null) {
                    break;
                }
            }
            if (cGet == null) {
                sendNodeMessage(sender, "global.update_-5", value);
                return;
            }
            String remoteVersion = cGet.trim();
            String localVersion = Values.Addons.get(value)[0].trim();
            if (remoteVersion.equals(localVersion)) {
                sendNodeMessage(sender, "global.update_1", value);
            } else {
                Object tempValue = Values.LanguageValue.get("global.update_3");
                if (tempValue instanceof String) {
                    String[] t_value = {String.valueOf(tempValue).replace("{value}", value).replace("{now}", localVersion).replace("{new}", remoteVersion)};
                    sendMessage(sender, t_value, t_value);
                } else if (tempValue instanceof String[]) {
                    String[] t_value = (String[]) tempValue;
                    for (int n = 0; n < t_value.length; n++) {
                        t_value[n] = t_value[n].replace("{value}", value).replace("{now}", localVersion).replace("{new}", remoteVersion);
                    }
                    sendMessage(sender, t_value, t_value);
                } else if (tempValue instanceof List<?>) {
                    List<?> temp_List = (List<?>) tempValue;
                    // A list with any item that is not a string prints a literal "null" line
                    // instead.
                    if (temp_List.stream().allMatch(String.class::isInstance)) {
                        String[] t_value = temp_List.stream()
                                .map(String.class::cast)
                                .toArray(String[]::new);
                        for (int n = 0; n < t_value.length; n++) {
                            t_value[n] = t_value[n].replace("{value}", value).replace("{now}", localVersion).replace("{new}", remoteVersion);
                        }
                        sendMessage(sender, t_value, t_value);
                    } else {
                        String[] nullValue = {"null"};
                        sendMessage(sender, nullValue, nullValue);
                    }
                } else {
                    String[] nullValue = {"null"};
                    sendMessage(sender, nullValue, nullValue);
                }
            }
        } else {
            sendNodeMessage(sender,"global.errorConfig");
        }
    }

    /**
     * Players get the isPlayer lines through Message.sendMessagePlayer, and the console gets the
     * notPlayer lines at level 0. Any other kind of sender receives nothing.
     */
    private static void sendMessage(CommandSender sender, String[] isPlayer,String[] notPlayer) {
        if (sender instanceof Player) {
            for (String value : isPlayer) {
                Message.sendMessagePlayer(sender,value);
            }
        } else if (sender instanceof ConsoleCommandSender) {
            for (String value : notPlayer) {
                Message.sendMessageConsole(Values.pName,value,0);
            }
        }
    }

    /**
     * Returns the body of a 200 response with line breaks dropped, e.g. a body of "1.2\n" yields
     * "1.2". A non-200 status or any exception, such as a timeout or a malformed address, yields
     * null, which callers treat as unreachable.
     */
    private static String getResponse(String valueUrl, boolean useHttps) {
        try {
            HttpURLConnection connection = getConnection(valueUrl, useHttps);
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                StringBuilder response = new StringBuilder();
                // The reader is closed by try-with-resources, and the connection is then
                // disconnected explicitly.
                try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                }
                connection.disconnect();
                return response.toString(); // 返回响应内容
            } else {
                connection.disconnect();
                return null; // 表示请求失败
            }
        } catch (Exception e) {
            return null; // 表示异常发生
        }
    }

    /**
     * Streams the response body straight to toPath in 4096-byte chunks. Return codes: 0 when the
     * file is written, -2 for a non-200 status, -1 for an I/O error while opening or writing the
     * file or reading the body, and -3 when opening the connection or reading the status fails.
     */
    private static int Download(String fromUrl, String toPath,boolean useHttps) {
        try {
            HttpURLConnection connection = getConnection(fromUrl, useHttps);
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return -2; //下载失败
            }
            // 下载文件
            try (BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                 FileOutputStream fileOutputStream = new FileOutputStream(toPath)) {
                byte[] dataBuffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = in.read(dataBuffer, 0, dataBuffer.length)) != -1) {
                    fileOutputStream.write(dataBuffer, 0, bytesRead);
                }
            } catch (IOException e) {
                // A -1 result can leave a partial file behind, which the caller removes through
                // restorePlugin.
                Message.sendMessageConsole(Values.pName, String.valueOf(e), 2);
                return -1;// 下载错误
            }
            connection.disconnect();
            return 0; // 下载之后
        } catch (IOException e) {
            Message.sendMessageConsole(Values.pName, String.valueOf(e), 2);
            return -3;
        }
    }

    //更新失败时删除新文件，将旧插件文件改回原名并重新加载
    private static void restorePlugin(String fromPath, String toPath, String newPath) {
        // Reloading happens only when the rename back to the original jar name returns 0. Load or
        // enable errors are printed to the console at level 2.
        new File(newPath).delete();
        if (Methods.renameFile(toPath, fromPath) == 0) {
            PluginManager pluginManager = Bukkit.getPluginManager();
            try {
                pluginManager.enablePlugin(pluginManager.loadPlugin(new File(fromPath)));
            } catch (InvalidPluginException | InvalidDescriptionException | RuntimeException e) {
                Message.sendMessageConsole(Values.pName,String.valueOf(e),2);
            }
        }
    }

    @NotNull
    private static HttpURLConnection getConnection(String url, Boolean useHttps) throws IOException {
        HttpURLConnection connection;
        URL targetUrl;
        if (useHttps) {
            targetUrl = new URL("https://" + url);
        } else {
            targetUrl = new URL("http://" + url);
        }
        connection = (HttpURLConnection) targetUrl.openConnection();
        connection.setRequestMethod("GET");
        // Each of the connect and read phases is limited to 5000 ms, so a stalled host makes the
        // caller's request fail rather than hang.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        return connection;
    }

    /**
     * Resolves a language node to lines: a string becomes one line, and a String array or an
     * all-string list is sent as is. Anything else, including a missing node, prints the literal
     * "null".
     */
    private static void sendNodeMessage(CommandSender sender, String node) {
        Object tempValue = Values.LanguageValue.get(node);
        if (tempValue instanceof String) {
            String[] value = {String.valueOf(tempValue)};
            CommandProcessing.sendMessage(sender, value, value);
        } else if (tempValue instanceof String[]) {
            CommandProcessing.sendMessage(sender, (String[]) tempValue, (String[]) tempValue);
        } else if(tempValue instanceof List<?>) {
            List<?> temp_List = (List<?>) tempValue;
            if (temp_List.stream().allMatch(String.class::isInstance)) {
                String[] t_value = temp_List.stream()
                        .map(String.class::cast)
                        .toArray(String[]::new);
                CommandProcessing.sendMessage(sender, t_value, t_value);
            } else {
                String[] nullValue = {"null"};
                CommandProcessing.sendMessage(sender, nullValue, nullValue);
            }
        } else {
            String[] nullValue = {"null"};
            CommandProcessing.sendMessage(sender, nullValue, nullValue);
        }
    }

    /**
     * Works like the single-argument form, but replaces every {value} with toValue first, e.g.
     * with toValue Foo, "{value} failed" becomes "Foo failed".
     */
    private static void sendNodeMessage(CommandSender sender, String node,String toValue) {
        Object tempValue = Values.LanguageValue.get(node);
        if (tempValue instanceof String) {
            String[] value = {String.valueOf(tempValue).replace("{value}",toValue)};
            CommandProcessing.sendMessage(sender, value, value);
        } else if (tempValue instanceof String[]) {
            String[] t_value = (String[]) tempValue;
            for (int n = 0; n < t_value.length; n++) {
                t_value[n] = t_value[n].replace("{value}", toValue);
            }
            CommandProcessing.sendMessage(sender,t_value,t_value);
        } else if(tempValue instanceof List<?>) {
            List<?> temp_List = (List<?>) tempValue;
            if (temp_List.stream().allMatch(String.class::isInstance)) {
                String[] t_value = temp_List.stream()
                        .map(String.class::cast)
                        .toArray(String[]::new);
                for (int n = 0; n < t_value.length; n++) {
                    t_value[n] = t_value[n].replace("{value}", toValue);
                }
                CommandProcessing.sendMessage(sender,t_value,t_value);
            } else {
                String[] nullValue = {"null"};
                CommandProcessing.sendMessage(sender,nullValue,nullValue);
            }
        } else {
            String[] nullValue = {"null"};
            CommandProcessing.sendMessage(sender,nullValue,nullValue);
        }
    }

    /**
     * Appends one entry to Data/Cydelio/UpdateLog.txt under the plugin path. {result} takes the
     * text of global.update_log_successful or global.update_log_failed, {runner} takes log_sender
     * or else the sender's name, and {other} takes log_other or else an empty string.
     */
    private static void setLog(CommandSender sender,String value,String log_sender,String log_other,boolean successful) {
        String type;
        if (successful) {
            type = "successful";
        } else {
            type = "failed";
        }
        int[] date = Methods.getCurrentDate();
        StringBuilder logValue = new StringBuilder();
        // The six fields from Methods.getCurrentDate are joined as [d0-d1-d2 d3:d4:d5] plus a
        // space, as plain integers with no zero padding.
        logValue.append("[").append(date[0]).append("-").append(date[1]).append("-").append(date[2]).append(" ").append(date[3]).append(":").append(date[4]).append(":").append(date[5]).append("] ");
        if (log_sender == null) {
            log_sender = sender.getName();
        }
        if (log_other == null) {
            log_other = "";
        }
        Object o_message = Values.LanguageValue.get("global.update_log");
        if (o_message instanceof String) {
            logValue.append(String.valueOf(o_message).replace("{plugin}",value).replace("{result}",String.valueOf(Values.LanguageValue.get("global.update_log_" + type))).replace("{runner}",log_sender).replace("{other}",log_other));
        } else if (o_message instanceof String[]) {
            String[] logLines = (String[]) o_message;
            for (String s : logLines) {
                logValue.append(s.replace("{plugin}",value).replace("{result}",String.valueOf(Values.LanguageValue.get("global.update_log_" + type))).replace("{runner}",log_sender).replace("{other}",log_other)).append("\n");
            }
            // Drops the newline after the last line so a multi-line entry ends without an extra
            // break.
            logValue.delete(logValue.length() - 1,logValue.length());
        } else if (o_message instanceof List<?>) {
            List<?> messageItems = (List<?>) o_message;
            for (Object o : messageItems) {
                logValue.append(String.valueOf(o).replace("{plugin}",value).replace("{result}",String.valueOf(Values.LanguageValue.get("global.update_log_" + type))).replace("{runner}",log_sender).replace("{other}",log_other)).append("\n");
            }
            logValue.delete(logValue.length() - 1,logValue.length());
        } else {
            // A template of any other type replaces the whole entry, timestamp included, with
            // "null".
            logValue = new StringBuilder("null");
        }
        // A failed append only notifies the sender with update_6; the update result already sent
        // is unchanged.
        if (!Methods.appendToTxtFile(Values.pPath + "Data/Cydelio/UpdateLog.txt",logValue.toString())) {
            sendNodeMessage(sender,"global.update_6");
        }
    }
    /**
     * Lets code outside this class run the full update with its own runner name and extra text
     * recorded in the log, in place of the sender's name.
     */
    public static void P_CP_cydelio_update_now(CommandSender sender,String log_sender,String log_other) {
        CP_cydelio_update_now(sender,log_sender,log_other);
    }
}
