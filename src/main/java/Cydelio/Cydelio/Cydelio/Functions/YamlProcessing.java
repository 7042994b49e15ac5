/*
 * Small file-based YAML helpers: each call reloads the file at the given path from disk, so there
 * is no cache. A later read sees values written by YamlSet, and edits made to the file by others
 * are also picked up.
 */
package Cydelio.Cydelio.Cydelio.Functions;

import Cydelio.Cydelio.PublicMethod.Message;
import Cydelio.Cydelio.Cydelio.Data.Values;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;

public class YamlProcessing {

    /**
     * Returns null both for a missing file and for an absent node.
     */
    public static Object YamlGetValue(String filePath,String node) {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        return config.get(node);
    }

    /**
     * Returns false when the file does not exist, without creating it.
     */
    public static boolean YamlIsSet(String filePath,String node) {
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        return config.isSet(node);
    }

    /**
     * Will not create a new file; it writes only when the file already exists. The whole reloaded
     * configuration is saved back, so comments in the file may not survive. On a save failure the
     * error is sent to the console and the method returns false.
     */
    public static boolean YamlSet(String filePath, String node, Object value) {
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        try {
            config.set(node, value);
            config.save(filePath);
            return true;
        } catch (IOException e) {
            Message.sendMessageConsole(Values.pName, "&c错误 | ERROR =>" + e, 2);
        }
        return false;
    }
}
