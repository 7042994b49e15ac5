/*
 * Holds the plugin's shared static state. Path, name and banner strings sit beside the maps that
 * the loader fills from the config and language files, keyed by the node paths in SettingNode and
 * LanguageNode. Other classes read these fields directly: Processing.functionIsEnable reads
 * SettingValue, and Events reads LanguageValue and the two status flags. Nothing here sets
 * pPrefix, sVersion, isUpdating or isInitializing, so they stay null until some other code assigns
 * them.
 */
package Cydelio.Cydelio.Cydelio.Data;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Values {
    //Normal & General Data
    public static String pPath = "plugins/Cydelio/Cydelio/";  //默认路径
    public static String pName = "Cydelio";
    /**
     * Two banner lines of the same text, the first in Chinese and the second in English; pName is
     * joined in when the class initializes, so changing pName later does not change these strings.
     */
    public static String[] pInfo = {
            "&e" + pName + "管理器 &3v1.2 &eBy Cydelio™",
            "&e" + pName + " Manager &3v1.2 &eBy Cydelio™"};
    public static String pPrefix; //当前插件前缀
    public static String sVersion;

    //Loader Data
    public static Map<String,Object> SettingValue = new HashMap<>();
    public static Map<String,Object> LanguageValue = new HashMap<>();
    /**
     * Boxed Booleans start as null, and Events unboxes them, so they must be assigned before the
     * first pre-login event arrives.
     */
    public static Boolean isUpdating;
    public static Boolean isInitializing;

    //Config Node
    public static List<String> SettingNode = Arrays.asList(
            "language",
            "functions.plugin-update.enable",
            "functions.plugin-update.connect.check-update",
            "functions.plugin-update.connect.download",
            "functions.plugin-update.auto-update.type",
            "functions.plugin-update.no-update"
            );
    //Language Node
    public static List<String> LanguageNode = Arrays.asList(
            "global.onUnload",
            "global.errorConfig",
            "global.disableFunction",
            "global.unknownAddon",
            "global.dataNoConfig",
            "global.update_1",
            "global.update_2",
            "global.update_3",
            "global.update_4",
            "global.update_5",
            "global.update_6",
            "global.update_log",
            "global.update_log_successful",
            "global.update_log_failed",
            "global.update_ALL",
            "global.update_0",
            "global.update_-1",
            "global.update_-2",
            "global.update_-3",
            "global.update_-4",
            "global.update_-5",
            "global.update_-6",
            "global.update_-7",
            "global.update_-8",
            "global.update_-9",
            "global.update_-10",
            "global.update_-11",
            "global.update_list",
            "global.unknownError",
            "global.typeError",
            "global.plugin-help",
            "global.noPermission",
            "global.reloaded",
            "global.fail-reload",
            "global.unknownCommand",
            "global.onTime",
            "inGame.prefix",
            "inConsole.onlyPlayer",
            "server.updating",
            "server.onUpdate",
            "server.initializing"
    );
    /**
     * Uses the same shape that AddonsProcessing.get returns: plugin name mapped to {version,
     * check-server, update-server, kick-all}.
     */
    public static Map<String, String[]> Addons = new HashMap<>();

}
