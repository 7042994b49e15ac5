/*
 * Finds addon plugins by opening every jar directly inside the server's "plugins" folder and
 * looking for a "cydelio/addon.yml" entry. For each jar whose addon file gives a version,
 * check-server and update-server, it reads the jar's plugin.yml to get the plugin name. It then
 * stores the four addon values under that name. Errors while reading a jar or its description are
 * sent to the console, and the scan moves on to the next file, so one bad jar does not stop the
 * rest.
 */
package Cydelio.Cydelio.Cydelio.Functions;

import Cydelio.Cydelio.PublicMethod.Message;
import Cydelio.Cydelio.Cydelio.Data.Values;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class AddonsProcessing extends JavaPlugin {

    /**
     * If the "plugins" folder is missing or cannot be listed, listFiles returns null and
     * requireNonNull throws instead of returning an empty map.
     */
    public static Map<String, String[]> get() {
        Map<String, String[]> pluginData = new HashMap<>();
        File pluginsFolder = new File("plugins");
        for (File pluginFile : Objects.requireNonNull(pluginsFolder.listFiles())) {
            // Only plain files whose names end in ".jar" are read; subfolders and other files are
            // skipped.
            if (pluginFile.isFile() && pluginFile.getName().endsWith(".jar")) {
                try (JarFile jarFile = new JarFile(pluginFile)) {
                    Enumeration<JarEntry> entries = jarFile.entries();
                    // These locals are reset for each jar, so values from one jar never carry over
                    // into the next.
                    boolean containsAddonYml = false;
                    String version = null;
                    String checkServer = null;
                    String updateServer = null;
                    String kickAll = null;

                    while (entries.hasMoreElements()) {
                        JarEntry entry = entries.nextElement();
                        // Matches the exact entry name, case included; the loop stops at the first
                        // match.
                        if ("cydelio/addon.yml".equals(entry.getName())) {
                            containsAddonYml = true;
                            try (InputStream inputStream = jarFile.getInputStream(entry)) {
                                YamlConfiguration addonConfig = YamlConfiguration.loadConfiguration(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                                version = addonConfig.getString("version");
                                checkServer = addonConfig.getString("check-server");
                                updateServer = addonConfig.getString("update-server");
                                // kick-all is read but not required, so the stored array can hold
                                // null in its last slot.
                                kickAll = addonConfig.getString("kick-all");
                            }
                            break;
                        }
                    }

                    // An addon file that lacks version, check-server or update-server is silently
                    // ignored.
                    if (containsAddonYml && version != null && checkServer != null && updateServer != null) {
                        JarEntry pluginYmlEntry = jarFile.getJarEntry("plugin.yml");
                        if (pluginYmlEntry != null) {
                            try (InputStream inputStream = jarFile.getInputStream(pluginYmlEntry)) {
                                // The map key comes from the jar's plugin.yml name, not the file
                                // name; if two jars declare the same name, the one listed later
                                // replaces the earlier entry.
                                PluginDescriptionFile description = new PluginDescriptionFile(inputStream);
                                String pluginName = description.getName();
                                // The array order (version, check server, update server, kick-all)
                                // is what callers index into.
                                pluginData.put(pluginName, new String[]{version, checkServer, updateServer, kickAll});
                            } catch (IOException | InvalidDescriptionException e) {
                                Message.sendMessageConsole(Values.pName,String.valueOf(e),2);
                            }
                        }
                    }
                } catch (IOException e) {
                    Message.sendMessageConsole(Values.pName,String.valueOf(e),2);
                }
            }
        }
        return pluginData;
    }
}
