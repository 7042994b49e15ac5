/*
 * Integration checks that start the packaged plugin in a separate server process through
 * ServerRun, write console lines to it and compare the printed text. Each test gets a fresh
 * temporary folder. folder() points at the plugin's data folder before each test, start() launches
 * the server and waits for the end of its start, and close() kills the process afterwards. close()
 * therefore relies on every test having called start().
 */
package Cydelio.Cydelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 1-6 and 14-16 (13 is in UpdateIT): the plugin jar in the stand-in server's plugins/, commands at its console.
 */
class PluginIT {
    /**
     * Prefix of each plugin info line on the console; the § pairs are Minecraft color codes.
     */
    private static final String INFO = "§5| §3Cydelio§5 || §eCydelio§5 ||§a INFO §5|§r ";
    /**
     * Two lines, Chinese then English, printed by /cydelio, by its alias /sky and by /cydelio info
     * alike.
     */
    private static final String BANNER = INFO + "§eCydelio管理器 §3v1.2 §eBy Cydelio™\n" + INFO + "§eCydelio Manager §3v1.2 §eBy Cydelio™\n";
    /**
     * Replies to an unknown subcommand and to an update command that is missing its argument.
     */
    private static final String UNKNOWN = INFO + "§c未知命令，输入 /cydelio help 查看帮助\n";
    private static final String TYPE_ERROR = INFO + "§c命令不完整，输入 /cydelio help 查看帮助\n";

    @TempDir
    Path dir;
    /**
     * Set only by start(); close() dereferences it without a check.
     */
    ServerRun server;
    Path folder;

    @BeforeEach
    void folder() {
        // The plugin keeps its data in plugins/Cydelio/Cydelio under the server folder.
        folder = dir.resolve("plugins/Cydelio/Cydelio");
    }

    String start() throws Exception {
        server = new ServerRun(dir);
        return server.started();
    }

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    void startCreatesItsFilesAndSaysTheLanguage() throws Exception {
        assertTrue(start().contains(INFO + "当前语言 | Current Language：Chinese"));
        assertTrue(Files.readString(folder.resolve("Setting.yml")).contains("language: Chinese"));
        assertTrue(Files.readString(folder.resolve("Languages/Chinese.yml")).contains("onUnload:"));
        assertEquals(0, Files.size(folder.resolve("Data/Cydelio/UpdateLog.txt")));
    }

    @Test
    void startWithErrorCodesDisablesThePlugin() throws Exception {
        Files.createDirectories(folder.getParent());
        // A plain file where the data folder should go makes the plugin's own file setup fail.
        Files.createFile(folder);
        String start = start();
        assertTrue(start.contains("初始化失败，错误码 | Initialization failed, error code：§e1§3、§e5§3、§e2§3、§e7§3、§e3§3\n"));
        // Disabled at once with no language file: the unload node is missing and prints "null".
        assertTrue(start.endsWith(INFO + "null\nDone\n"), start);
        // Once the plugin is disabled, the server itself refuses the command.
        assertEquals("Cannot execute command 'cydelio': Cydelio is disabled\n", server.run("cydelio"));
    }

    @Test
    void bannerAliasAndInfo() throws Exception {
        start();
        assertEquals(BANNER + BANNER + BANNER, server.run("cydelio", "sky", "cydelio info"));
    }

    @Test
    void help() throws Exception {
        start();
        String help = server.run("cydelio help");
        assertTrue(help.startsWith(INFO + "§e/cydelio §7或 §e/sky §7- 插件信息\n"));
        assertEquals(9, help.lines().count());
    }

    @Test
    void reloadRestoresTheLanguageFileAndTakesTheNewPrefix() throws Exception {
        start();
        Path language = folder.resolve("Languages/Chinese.yml");
        // Deleting the language file and reloading must recreate it, because the next line reads
        // and edits that file.
        Files.delete(language);
        assertEquals(INFO + "§a配置文件与语言文件已重新加载\n", server.run("cydelio reload"));
        Files.writeString(language, Files.readString(language).replace("'§3[Cydelio] §r'", "'[新] '"));
        // Without a language setting the reload falls back to Chinese, as the start does.
        Path setting = folder.resolve("Setting.yml");
        Files.writeString(setting, Files.readString(setting).replace("language: Chinese", ""));
        server.run("sky reload");
        // No Languages/null.yml appears, and the edited prefix from Chinese.yml now leads player
        // replies.
        assertFalse(Files.exists(folder.resolve("Languages/null.yml")));
        // Player replies print with the player's name in brackets, followed by the language
        // prefix.
        assertTrue(server.run("as Steve cydelio").startsWith("[Steve] [新] §eCydelio管理器"));
    }

    @Test
    void wrongInputIsRefused() throws Exception {
        start();
        // Six unknown forms: an unknown subcommand, too many words, and a wrong word after update.
        assertEquals(UNKNOWN.repeat(6), server.run("cydelio foo", "cydelio a b c d", "cydelio foo bar", "cydelio update bar", "cydelio foo bar baz", "cydelio update when baz"));
        // update alone, and update the or update check without an addon name, count as incomplete
        // rather than unknown.
        assertEquals(TYPE_ERROR.repeat(3), server.run("cydelio update", "cydelio update the", "cydelio update check"));
    }

    @Test
    void tabCompletion() throws Exception {
        start();
        // Suggestions come only for the first argument and for the word after update; deeper
        // positions and help's argument get an empty list.
        assertEquals("[help, info, reload, update]\n[now, the, when, list, check]\n[]\n[]\n[]\n",
                server.run("tab cydelio ", "tab sky update ", "tab cydelio update the ", "tab cydelio help ", "tab cydelio update the x "));
    }

    @Test
    void playerLinesCarryThePrefix() throws Exception {
        start();
        assertEquals("[Steve] §3[Cydelio] §r§c未知命令，输入 /cydelio help 查看帮助\n", server.run("as Steve cydelio foo"));
        Path language = folder.resolve("Languages/Chinese.yml");
        Files.writeString(language, Files.readString(language).replace("prefix: '§3[Cydelio] §r'", ""));
        server.run("cydelio reload");
        // With the prefix key removed, player replies begin with the literal text null.
        assertEquals("[Steve] null§c未知命令，输入 /cydelio help 查看帮助\n", server.run("as Steve cydelio foo"));
    }

    @Test
    void stopSaysUnload() throws Exception {
        start();
        // The unload line prints before the server reports that it has stopped.
        assertEquals(INFO + "§e插件已卸载\nServer stopped\n", server.stop());
    }

    @Test
    void publicMethodsServeOtherPlugins() throws Exception {
        Files.createDirectories(dir.resolve("plugins"));
        // Needy declares a hard dependency on Cydelio, and Other declares none.
        Files.write(dir.resolve("plugins/Needy.jar"), ServerRun.addon("Needy", "depend: [Cydelio]\n", null));
        Files.write(dir.resolve("plugins/Other.jar"), ServerRun.addon("Other", "", null));
        assertTrue(start().contains("§eNeedy§5 ||§a INFO §5|§r enabled from Needy.jar on v1_20_R1\n"));
        // Unloading a plugin that another plugin depends on prints a refusal and returns -4.
        assertTrue(server.run("needy Cydelio").endsWith("无法卸载插件 Cydelio，因为有其他插件依赖于它。\nNeedy unload Cydelio: -4\n"));
        // An unknown name gives -1 and a free plugin 0; Other's command is gone afterwards, so the
        // server no longer knows it.
        assertEquals("Needy unload nosuch: -1\nNeedy unload Other: 0\nUnknown command: other x\n", server.run("needy nosuch", "needy Other", "other x"));
    }
}
