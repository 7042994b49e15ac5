/*
 * Sends coloured messages to the console or a player. Each '&' in the text is replaced with '§',
 * the formatting marker used in Minecraft chat.
 */
package Cydelio.Cydelio.PublicMethod;

import Cydelio.Cydelio.Cydelio.Data.Values;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 <pre>
 项目名：Cydelio
 说明： 对外方法模块，存放用于处理聊天框内容的方法。
 </pre>
 */
@SuppressWarnings("unused")
public class Message {
    /**
     <h2>控制台消息发送</h2>
     @param module 外调对象标签
     @param value 外调传入的消息内容
     @param level 发送消息类型，0=INFO，1=WARN，2=ERROR
     */
    public static void sendMessageConsole(String module, String value, int level) {
        // Levels other than 0, 1 and 2 are dropped silently.
        if (!(level == 0 || level == 1 || level == 2)) return;
        // Errors thrown while sending are swallowed, so a console failure never reaches the
        // caller.
        try {
            CommandSender sender = Bukkit.getConsoleSender();
            switch (level){
                case 0 -> sender.sendMessage("§5| §3Cydelio§5 || §e" + module + "§5 ||§a INFO §5|§r " + value.replace("&", "§"));
                case 1 -> sender.sendMessage("§5| §3Cydelio§5 || §e" + module + "§5 ||§e WARN §5|§e " + value.replace("&", "§"));
                case 2 -> sender.sendMessage("§5| §3Cydelio§5 || §e" + module + "§5 ||§c ERROR §5|§c " + value.replace("&", "§"));
            }
        } catch (Error ignored) {
        }
    }

    /**
     <h2>玩家聊天框消息发送</h2>
     @param sender 目标CommandSender实例，仅向玩家发送
     @param value 需要进行发送的目标消息
     */
    public static void sendMessagePlayer(CommandSender sender, String value) {
        // Non-player senders, including the console, receive nothing.
        if (!(sender instanceof Player)) return;
        // The prefix is prepended as stored, without its own '&' translation here.
        sender.sendMessage(Values.pPrefix + value.replace("&", "§"));
    }
}
