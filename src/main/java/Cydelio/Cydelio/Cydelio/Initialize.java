/*
 * Sets up the plugin at enable time. It creates data folders and default files, then loads setting
 * and language nodes into the shared maps in Values. After that it binds the command executor and
 * tab completer and may run a scheduled update. Order matters: settings are read before the
 * language name is chosen, and the language map must be filled before the prefix is set and before
 * sendNodeMessageConsole can print anything. Failures are gathered as numeric codes and reported
 * together at the end.
 */
package Cydelio.Cydelio.Cydelio;

import Cydelio.Cydelio.PublicMethod.GetInfo;
import Cydelio.Cydelio.PublicMethod.Message;
import Cydelio.Cydelio.Cydelio.Data.Values;
import Cydelio.Cydelio.Cydelio.Functions.AddonsProcessing;
import Cydelio.Cydelio.Cydelio.Functions.CommandProcessing;
import Cydelio.Cydelio.Cydelio.Functions.DataProcessing;
import Cydelio.Cydelio.Cydelio.Functions.Processing;
import Cydelio.Cydelio.Cydelio.Functions.YamlProcessing;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public class Initialize {
    /**
     * Returns true only when no error code was recorded. Codes: 1 Languages dir, 5 Data dir, 2
     * Setting.yml copy, 6 or 7 UpdateLog.txt, 3 language file, 4 cydelio command absent.
     */
    public static boolean InitializePlugin(Plugin plugin) {
        // Codes accumulate instead of returning early, so every later step is still attempted and
        // all failures appear in one message.
        List<Integer> errorCode = new ArrayList<>();
        File dir_Languages = new File(Values.pPath + "Languages"),
                dir_Data = new File(Values.pPath + "Data/Cydelio"),
                file_Setting = new File(Values.pPath + "Setting.yml"),
                file_UpdateLog = new File(Values.pPath + "Data/Cydelio/UpdateLog.txt");
        Values.sVersion = GetInfo.getServerVersion();

        //检查目录是否存在，不存在则创建。
        if (!dir_Languages.exists()) {
            // The exists check comes first because mkdirs also returns false when the directory
            // already exists; false here means creation really failed.
            if (!dir_Languages.mkdirs()) {
                errorCode.add(1);
            }
        }
        if (!dir_Data.exists()) {
            if (!dir_Data.mkdirs()) {
                errorCode.add(5);
            }
        }
        //检查配置文件是否存在，不存在则抽取配置文件。
        if (!file_Setting.exists()) {
            // The file is copied only when absent, so a user's edited Setting.yml is never
            // overwritten.
            if (!DataProcessing.CopyFileFromJar("/files/Setting.yml", file_Setting)) {
                errorCode.add(2);
            }
        }
        //检查更新记录文件是否存在，不存在则创建新的更新记录。
        if (!file_UpdateLog.exists()) {
            try {
                // createNewFile returns false if the file appeared between the check and this call
                // (code 6); an I/O failure gives code 7 instead.
                if(!file_UpdateLog.createNewFile()) {
                    errorCode.add(6);
                }
            } catch (IOException e) {
                errorCode.add(7);
            }
        }

        //获取配置文件配置的值（前置节点）
        for (String node : Values.SettingNode) {
            Values.SettingValue.put(node, YamlProcessing.YamlGetValue(Values.pPath + "Setting.yml", node));
        }
        //获取语言文件配置的值（前置节点）
        Object languageSetting = Values.SettingValue.get("language");
        // Falls back to "Chinese" when Setting.yml has no language node.
        String language = languageSetting != null ? String.valueOf(languageSetting) : "Chinese";
        Message.sendMessageConsole(Values.pName,"当前语言 | Current Language："+language,0);
        String languageFilePath = Values.pPath + "Languages/" + language + ".yml";
        File languageFile = new File(languageFilePath);
        //检查语言文件是否存在，不存在则抽取文件
        if (!languageFile.exists()) {
            // Whatever language is configured, the template extracted is Chinese.yml, saved under
            // the configured name; for example, language "English" produces Languages/English.yml
            // with the Chinese contents.
            if (!DataProcessing.CopyFileFromJar("/files/Chinese.yml", languageFile)) {
                errorCode.add(3);
            }
        }
        //获取语言文件配置的值（前置节点）
        for (String node : Values.LanguageNode) {
            Values.LanguageValue.put(node, YamlProcessing.YamlGetValue(languageFilePath, node));
        }

        //获取在游戏使用的前缀
        if (Values.LanguageValue.get("inGame.prefix") instanceof String) {
            Values.pPrefix = String.valueOf(Values.LanguageValue.get("inGame.prefix"));
        } else {
            Values.pPrefix = null;
        }

        // The tab completer below reads Values.Addons on every call, so a later reassignment of
        // this field is picked up without rebinding.
        Values.Addons = AddonsProcessing.get();
        //绑定命令
        PluginCommand C_cydelio = Bukkit.getServer().getPluginCommand("cydelio");
        if (C_cydelio != null) {
            // The plugin itself is the executor, so /cydelio reaches Main.onCommand.
            C_cydelio.setExecutor(plugin);
            C_cydelio.setTabCompleter((commandSender, command, alias, args) ->
            {
                List<String> none = List.of();
                // A fresh copy is built per completion request, so the returned list never aliases
                // the addon map.
                List<String> all = new ArrayList<>(Values.Addons.keySet());
                // Suggestions are not filtered by what was typed; "/cydelio update the " lists
                // every addon key.
                return switch (args.length) {
                    case 1 -> Arrays.asList("help", "info", "reload", "update");
                    case 2 -> switch (args[0]) {
                        case "update" -> Arrays.asList("now", "the", "when", "list", "check");
                        default -> none;
                    };
                    case 3 -> switch (args[0]) {
                        case "update" -> switch (args[1]) {
                            case "the","check" -> all;
                            default -> none;
                        };
                        default -> none;
                    };
                    default -> none;
                };
            });
        } else {
            errorCode.add(4);
        }


        //(插件自动更新配置)
        Boolean enable = Processing.functionIsEnable("plugin-update");
        // A null result from functionIsEnable is treated as disabled.
        if (enable != null && enable) {
            Object auto_update = Values.SettingValue.get("functions.plugin-update.auto-update.type");
            // Only "onSpecifiedDate-…", "onNewVersion" and "no" are accepted. Anything else, or a
            // non-string value, prints global.errorConfig but adds no error code, so
            // initialization can still succeed.
            if (auto_update instanceof String autoUpdateType) {
                if (autoUpdateType.startsWith("onSpecifiedDate-")) {
                    onSpecifiedDate(autoUpdateType);
                } else if (!(autoUpdateType.equals("onNewVersion") || autoUpdateType.equals("no"))) {
                    sendNodeMessageConsole("global.errorConfig");
                }
            } else {
                sendNodeMessageConsole("global.errorConfig");
            }
        }


        if (errorCode.isEmpty()) {
            // isInitializing is cleared only on success; after a failure it stays true.
            Values.isInitializing = false;
            return true;
        }
        StringBuilder value = new StringBuilder("&c初始化失败，错误码 | Initialization failed, error code：&e");
        for (int i : errorCode) {
            value.append(i).append("&3、&e");
        }
        // Codes are joined with a coloured separator and sent at level 2 (ERROR).
        Message.sendMessageConsole(Values.pName, value.substring(0, value.length() - 3), 2);
        return false;
    }


    /**
     * Strips the prefix and passes the rest to calculateDaysUntilNextDate; the update runs
     * synchronously only when that returns 0. For example, "onSpecifiedDate-X" checks "X".
     */
    private static void onSpecifiedDate(String value) {
        String datePart = value.substring("onSpecifiedDate-".length());
        if (Processing.calculateDaysUntilNextDate(datePart) == 0) {
            sendNodeMessageConsole("global.onTime");
            //控制台更新
            CommandProcessing.P_CP_cydelio_update_now(Bukkit.getConsoleSender(), "ServerAutoUpdate", null);
            sendNodeMessageConsole("global.update_ALL");
        }
    }


    /**
     * <h2>控制台消息发送</h2>
     *
     * @param node 语言文件中需要发送的消息节点
     */
    public static void sendNodeMessageConsole(String node) {
        Object value = Values.LanguageValue.get(node);
        if (value instanceof String){
            Message.sendMessageConsole(Values.pName, ((String) value).replace("&","§"), 0);
        }else if(value instanceof String[]){
            for(String s: (String[])value){
                Message.sendMessageConsole(Values.pName, s.replace("&","§"), 0);
            }
        }else if(value instanceof List<?>){
            for(Object o : (List<?>)value){
                Message.sendMessageConsole(Values.pName, String.valueOf(o).replace("&","§"), 0);
            }
        }else{
            Message.sendMessageConsole(Values.pName, "null", 0);
        }
    }
}
