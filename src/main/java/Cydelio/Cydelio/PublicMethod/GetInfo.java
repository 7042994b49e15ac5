/*
 * Provides static helpers that report the host operating system and a segment of the server
 * implementation's package name.
 */
package Cydelio.Cydelio.PublicMethod;

import org.bukkit.Bukkit;

/**
 <pre>
 项目名：Cydelio
 说明： 对外方法模块，存放用于获取服务器信息的方法。
 </pre>
 */
@SuppressWarnings("unused")
public class GetInfo {
    /**
     <h2>获取服务器操作系统</h2>
     @return 1=Windows，2=Unix，3=Mac，0=其他，-1=获取失败
     */
    public static int getServerOS() {
        try {
            // Substrings are tested in order and the first match decides the result.
            final String os = System.getProperty("os.name").toLowerCase();
            if (os.contains("win")) return 1;
            if (os.contains("nix")) return 2;
            if (os.contains("mac")) return 3;
            return 0;
        } catch (Error e) {
            return -1;
        }
    }
    /**
     <h2>获取服务器版本</h2>
     */
    public static String getServerVersion() {
        // Returns the fourth dot-separated segment of the server class's package name; a package
        // with fewer segments throws ArrayIndexOutOfBoundsException.
        return Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
    }
}
