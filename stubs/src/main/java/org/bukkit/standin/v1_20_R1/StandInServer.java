package org.bukkit.standin.v1_20_R1;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * Stand-in for the game server, not the game itself. Run in a server folder, it loads every
 * plugins/*.jar in file-name order and enables them, then reads console lines from standard input
 * and runs them one at a time on its main thread:
 * {@code <command> [args]}, {@code as <player> <command> [args]}, {@code tab <command> [args]},
 * {@code stop}; {@code login <player>} is handled at once on the console thread.
 */
public final class StandInServer implements Server {
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final PluginManager pluginManager = new PluginManager(commandMap);
    private final Map<String, Player> online = new ConcurrentHashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println(message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    public static void main(String[] args) throws InterruptedException {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        StandInServer server = new StandInServer();
        Bukkit.setServer(server);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.startsWith("login ")) {
                        server.login(line.substring("login ".length()).trim());
                    } else {
                        lines.add(line);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace(System.out);
            }
            lines.add("stop");
        }, "Console");
        reader.setDaemon(true);
        reader.start();
        server.start();
        for (String line = lines.take(); !line.trim().equals("stop"); line = lines.take()) {
            String command = line;
            run(() -> server.command(command));
        }
        for (Plugin plugin : server.pluginManager.getPlugins()) {
            run(() -> server.pluginManager.disablePlugin(plugin));
        }
        System.out.println("Server stopped");
    }

    private void start() {
        new File("plugins").mkdirs();
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        // The server orders loading by depend and softdepend, while this stub goes by file name
        // alone.
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                pluginManager.loadPlugin(jar);
            } catch (Exception e) {
                System.out.println("Could not load " + jar + ": " + e);
            }
        }
        for (Plugin plugin : pluginManager.getPlugins()) {
            run(() -> pluginManager.enablePlugin(plugin));
        }
        System.out.println("Done");
    }

    private void command(String line) {
        CommandSender sender = console;
        if (line.startsWith("as ")) {
            String[] parts = line.split(" ", 3);
            sender = online.getOrDefault(parts[1], new OnlinePlayer(parts[1]));
            line = parts.length > 2 ? parts[2] : "";
        }
        boolean tab = line.startsWith("tab ");
        // Tab completion keeps a last empty word after a trailing space; a command drops it.
        String[] words = (tab ? line.substring("tab ".length()) : line).split(" ", tab ? -1 : 0);
        PluginCommand command = words.length == 0 ? null : getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + line);
            return;
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (tab) {
            sender.sendMessage(String.valueOf(command.tabComplete(sender, words[0], args)));
        } else {
            command.execute(sender, words[0], args);
        }
    }

    private void login(String name) {
        // The server's event carries the player's name, UUID and address, while this one carries
        // none, so handlers cannot tell who is logging in.
        AsyncPlayerPreLoginEvent event = new AsyncPlayerPreLoginEvent();
        HandlerList.call(event);
        if (event.getLoginResult() == AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            online.put(name, new OnlinePlayer(name));
            System.out.println(name + " logged in");
        } else {
            System.out.println(name + " could not log in: " + event.getKickMessage());
        }
    }

    private static void run(Runnable task) {
        try {
            task.run();
        } catch (Throwable e) {
            e.printStackTrace(System.out);
        }
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commandMap.getCommand(name) instanceof PluginCommand command ? command : null;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // A snapshot copy, where the server returns a live unmodifiable view of the online
        // players.
        return List.copyOf(online.values());
    }

    private final class OnlinePlayer implements Player {
        private final String name;

        private OnlinePlayer(String name) {
            this.name = name;
        }

        @Override
        public void sendMessage(String message) {
            System.out.println("[" + name + "] " + message);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void kickPlayer(String message) {
            online.remove(name);
            sendMessage("kicked: " + message);
        }
    }
}
