/*
 * Collects independent static helpers. They generate random tokens, return the current date and
 * time as an array, rename files, find a plugin's jar file name, and append lines to text files.
 */
package Cydelio.Cydelio.PublicMethod;

import Cydelio.Cydelio.Cydelio.Data.Values;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.time.LocalDateTime;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 <pre>
 项目名：Cydelio
 说明： 对外方法模块
 </pre>
 */

@SuppressWarnings("unused")
public class Methods {
    //随机字符串使用的字符集
    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * Builds a string of exactly length characters, each drawn uniformly from the 36 uppercase
     * letters and digits. A length of 0 gives "", and a negative length makes the StringBuilder
     * constructor throw.
     */
    public static String generateSecureRandomString(int length) {
        SecureRandom secureRandom = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARACTERS.charAt(secureRandom.nextInt(CHARACTERS.length())));
        }
        return sb.toString();
    }

    /**
     <h2>获取日期</h2>
     @return 返回一个int数组，[0]=year，[1]=month，[2]=date，[3]=hour，[4]=minute，[5]=second
     */
    public static int[] getCurrentDate() {
        // Uses local time in the system default zone; for example, 14:05:09 yields hour 14, minute
        // 5 and second 9.
        LocalDateTime now = LocalDateTime.now();
        int year = now.getYear(),month = now.getMonthValue(),date = now.getDayOfMonth();
        int hour = now.getHour(),minute = now.getMinute(),second = now.getSecond();
        return new int[]{year,month,date,hour,minute,second};
    }

    /**
     <h2>修改指定文件名</h2>
     @return 返回错误码，0=成功，1=失败，2=原文件不存在
     */
    public static int renameFile(String fromPath,String toPath) {
        // 定义旧文件和新文件路径
        Path oldFile = Path.of(fromPath);
        Path newFile = Path.of(toPath);
        // 检查旧文件是否存在
        if (Files.exists(oldFile)) {
            // Any existing file at toPath is replaced; an IOException from the move yields 1.
            try {
                // 执行重命名操作
                Files.move(oldFile, newFile, StandardCopyOption.REPLACE_EXISTING);
                return 0;
            } catch (IOException e) {
                return 1;
            }
        }
        else{
            return 2;
        }
    }

    public static String getPluginFileName(Plugin plugin) {
        if (plugin instanceof JavaPlugin) {
            try {
                // Reads JavaPlugin's private classLoader field and treats its first URL as the
                // jar. Any exception (missing field, a loader that is not a URLClassLoader, no
                // URLs) is logged and null is returned. A plugin that is not a JavaPlugin returns
                // null without logging.
                Field field = JavaPlugin.class.getDeclaredField("classLoader");
                field.setAccessible(true);
                URLClassLoader loader = (URLClassLoader) field.get(plugin);
                URL fileUrl = loader.getURLs()[0]; // 获取插件的URL
                return Paths.get(fileUrl.toURI()).getFileName().toString(); // 提取文件名
            } catch (Exception e) {
                Message.sendMessageConsole(Values.pName,String.valueOf(e),2);
            }
        }
        return null; // 如果无法获取文件名，则返回null
    }


    /**
     <h2>向TXT文件尾部追加内容</h2>
     @param filePath 目标文件路径
     @param content 文件内容
     @return 返回错误码，true=成功，false=失败
     */
    public static boolean appendToTxtFile(String filePath, String content) {
        // Opens in append mode, creating the file if missing, and writes UTF-8 followed by the
        // platform line separator. The writers are flushed and closed before the method returns,
        // and a failure while closing also yields false.
        try (FileOutputStream fos = new FileOutputStream(filePath, true);
             OutputStreamWriter osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
             BufferedWriter bufferedWriter = new BufferedWriter(osw)) {
            bufferedWriter.write(content);
            bufferedWriter.newLine();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
