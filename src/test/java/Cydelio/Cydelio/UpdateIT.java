/*
 * Integration checks of the addon update commands. An HTTP server on a free loopback port serves
 * each addon's version text and new jar from the files map, and each addon jar in plugins/ carries
 * a cydelio/addon.yml that points at that server. Before each test the HTTP server starts and
 * local AddonA 1.0 and AddonB 1.0 are written; remotely AddonA is at 2.0 with a jar and AddonB is
 * at 1.0 with none. Each test then writes Setting.yml and starts the plugin server through
 * start(). Jar requests open the downloading latch and then wait on release, so a test can hold an
 * update in the middle of a download.
 */
package Cydelio.Cydelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 7-13: addon updates against an update server on 127.0.0.1, the addon jars in plugins/.
 */
class UpdateIT {
    /**
     * Prefix of the plugin's info lines on the console.
     */
    private static final String INFO = "§5| §3Cydelio§5 || §eCydelio§5 ||§a INFO §5|§r ";

    @TempDir
    Path dir;
    ServerRun server;
    HttpServer web;
    /**
     * Response bodies by request path, and a path with no entry gets 404; the map is concurrent
     * because the HTTP handler runs on the server's own threads.
     */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Opened by the first jar request; only the login test waits on it.
     */
    final CountDownLatch downloading = new CountDownLatch(1);
    /**
     * Jar requests wait on this gate. A count of zero lets them through at once, and a test swaps
     * in a count of one to hold a download; it is volatile so the handler thread sees the swap.
     */
    volatile CountDownLatch release = new CountDownLatch(0);

    @BeforeEach
    void addons() throws Exception {
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // A jar request first signals that a download has begun, then waits until release
            // opens.
            if (exchange.getRequestURI().getPath().endsWith(".jar")) {
                downloading.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            // A length of -1 sends no body, which is how a 404 is served.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            exchange.getResponseBody().write(body == null ? new byte[0] : body);
            exchange.close();
        });
        web.start();
        // AddonA is offered at 2.0 with a jar, while AddonB stays at 1.0 with no jar served.
        files.put("/AddonA.txt", "2.0".getBytes(StandardCharsets.UTF_8));
        files.put("/AddonB.txt", "1.0".getBytes(StandardCharsets.UTF_8));
        files.put("/AddonA.jar", addon("AddonA", "2.0", ""));
        Files.createDirectories(dir.resolve("plugins"));
        Files.write(dir.resolve("plugins/AddonA.jar"), addon("AddonA", "1.0", ""));
        Files.write(dir.resolve("plugins/AddonB.jar"), addon("AddonB", "1.0", ""));
    }

    @AfterEach
    void close() {
        server.close();
        // Counting down after the kill frees any handler thread still blocked on a jar request.
        release.countDown();
        web.stop(0);
    }

    byte[] addon(String name, String version, String pluginYml) throws IOException {
        // The check address serves /<name>.txt and the update address /<name>.jar, both given
        // without a scheme.
        String at = "127.0.0.1:" + web.getAddress().getPort() + "/" + name;
        return ServerRun.addon(name, pluginYml, "version: '" + version + "'\ncheck-server: " + at + ".txt\nupdate-server: " + at + ".jar\nkick-all: 'yes'\n");
    }

    /** Starts the server with the packaged Setting.yml, set to http and the given update type and no-update list. */
    String start(String type, String noUpdate) throws Exception {
        // The file must be written before ServerRun starts, so the plugin reads the edited
        // settings on its first start.
        setting(type, noUpdate, "true");
        server = new ServerRun(dir);
        return server.started();
    }

    void setting(String type, String noUpdate, String enable) throws IOException {
        // Each edit is a plain text replace on the packaged file, so each searched string must
        // appear in it word for word, or that edit silently does nothing.
        String setting = new String(Main.class.getResourceAsStream("/files/Setting.yml").readAllBytes(), StandardCharsets.UTF_8);
        Path file = Files.createDirectories(dir.resolve("plugins/Cydelio/Cydelio")).resolve("Setting.yml");
        Files.writeString(file, setting.replace("https", "http").replace("type: 'no'", "type: " + type)
                .replace("no-update: []", "no-update: " + noUpdate).replace("enable: true", "enable: " + enable));
    }

    String log() throws IOException {
        return Files.readString(dir.resolve("plugins/Cydelio/Cydelio/Data/Cydelio/UpdateLog.txt"));
    }

    /**
     * Month and day have no leading zeros, so 3 March gives onSpecifiedDate-3-3.
     */
    static String date(LocalDate day) {
        return "onSpecifiedDate-" + day.getMonthValue() + "-" + day.getDayOfMonth();
    }

    @Test
    void listShowsRemoteAgainstLocal() throws Exception {
        start("'no'", "[]");
        String list = server.run("cydelio update list");
        // Each addon is listed as name[remote/local].
        assertTrue(list.contains("AddonA[2.0/1.0]  ") && list.contains("AddonB[1.0/1.0]  "), list);
        assertTrue(list.contains(INFO + "§e可更新：§aAddonA[2.0]  \n" + INFO + "§e无需更新：§7AddonB  \n"), list);
    }

    @Test
    void checkComparesRemoteAndLocal() throws Exception {
        start("'no'", "[]");
        assertEquals(INFO + "§eAddonA 有新版本：§31.0 §e-> §32.0\n" + INFO + "§aAddonB 已是最新版本\n" + INFO + "§c未找到该附属插件\n",
                server.run("cydelio update check AddonA", "cydelio update check AddonB", "cydelio update check nosuch"));
    }

    @Test
    void updateTheAddonSwapsInTheNewJar() throws Exception {
        start("'no'", "[]");
        // A logged-in player is there to be kicked when the update begins.
        server.run("login Steve");
        String update = server.run("cydelio update the AddonA");
        assertTrue(update.startsWith("[Steve] kicked: §c服务器正在更新插件，请稍后重新进入\n"), update);
        // The swapped-in addon reports that it was enabled from AddonA v1.0.jar.
        assertTrue(update.endsWith("enabled from AddonA v1.0.jar on v1_20_R1\n" + INFO + "§aAddonA 更新成功\n"), update);
        // The new addon answers its command, so it is registered and enabled.
        assertEquals("AddonA unload nosuch: -1\n", server.run("addona nosuch"));
        assertTrue(Files.exists(dir.resolve("plugins/AddonA.jar.old")));
        // The log line names CONSOLE as the one who ran the update.
        assertTrue(log().endsWith("] AddonA 更新成功，执行者：CONSOLE \n"), log());
        // Local now matches remote, so a second update does nothing.
        assertEquals(INFO + "§aAddonA 已是最新版本\n", server.run("cydelio update the AddonA"));
    }

    @Test
    void updateTheAddonRefusals() throws Exception {
        // Needy depends on AddonA, which blocks AddonA's unload; the web server has no files for
        // Needy or Other.
        Files.write(dir.resolve("plugins/Needy.jar"), addon("Needy", "1.0", "depend: [AddonA]\n"));
        Files.write(dir.resolve("plugins/Other.jar"), addon("Other", "1.0", ""));
        // AddonB goes on the no-update list.
        start("'no'", "[AddonB]");
        assertEquals(INFO + "§c未找到该附属插件\n" + INFO + "§cAddonB 在不更新列表（no-update）中\n"
                        + INFO + "§cNeedy 更新失败：无法连接检查更新服务器\n"
                        + "§5| §3Cydelio§5 || §eCydelio§5 ||§c ERROR §5|§c 无法卸载插件 AddonA，因为有其他插件依赖于它。\n" + INFO + "§cAddonA 更新失败：有其他插件依赖它\n",
                server.run("cydelio update the nosuch", "cydelio update the AddonB", "cydelio update the Needy", "cydelio update the AddonA"));
        // Needy unloads Other first, so Other's update fails as not loaded.
        assertTrue(server.run("needy Other", "cydelio update the Other").endsWith(INFO + "§cOther 更新失败：插件未加载或已禁用，或新文件写入失败\n"));
        // With the feature turned off and reloaded, update the is refused at once.
        setting("'no'", "[]", "false");
        server.run("cydelio reload");
        assertEquals(INFO + "§c插件更新功能未启用\n", server.run("cydelio update the AddonA"));
        // Every refusal but the unload's is logged.
        assertEquals(5, log().lines().filter(line -> line.contains("更新失败，执行者：CONSOLE")).count(), log());
    }

    @Test
    void updateNowUpdatesEveryAddon() throws Exception {
        start("'no'", "[]");
        String now = server.run("cydelio update now");
        // AddonA has a newer version and is updated, while AddonB is already current.
        assertTrue(now.contains(INFO + "§aAddonA 更新成功\n") && now.contains(INFO + "§aAddonB 已是最新版本\n"), now);
        assertTrue(now.endsWith(INFO + "§a附属插件更新流程结束\n"), now);
    }

    @Test
    void failedUpdateRestoresTheOldAddon() throws Exception {
        // The served AddonA jar declares the name Renamed, and AddonB now reports 2.0 remotely
        // although no AddonB jar is served.
        files.put("/AddonA.jar", addon("Renamed", "2.0", ""));
        files.put("/AddonB.txt", "2.0".getBytes(StandardCharsets.UTF_8));
        start("'no'", "[]");
        String failed = INFO + "§cAddonA 更新失败：新插件文件不存在或无法加载\n"
                + "§5| §3Cydelio§5 || §eCydelio§5 ||§c ERROR §5|§c java.lang.NullPointerException\n"
                + "§5| §3Cydelio§5 || §eAddonA§5 ||§a INFO §5|§r enabled from AddonA.jar on v1_20_R1\n";
        // Both attempts fail the same way and bring the old AddonA back, so the update can be
        // tried again.
        assertEquals(failed + failed, server.run("cydelio update the AddonA", "cydelio update the AddonA"));
        // The 404 on AddonB's jar is reported as a refused download, and AddonB is enabled again.
        assertEquals(INFO + "§cAddonB 更新失败：命令映射不可用，或下载服务器拒绝请求\n"
                        + "§5| §3Cydelio§5 || §eAddonB§5 ||§a INFO §5|§r enabled from AddonB.jar on v1_20_R1\n",
                server.run("cydelio update the AddonB"));
        // Both restored addons answer their commands.
        assertEquals("AddonA unload nosuch: -1\nAddonB unload nosuch: -1\n", server.run("addona nosuch", "addonb nosuch"));
        // The original jar keeps its name, and no versioned file is left behind.
        assertTrue(Files.exists(dir.resolve("plugins/AddonA.jar")) && Files.notExists(dir.resolve("plugins/AddonA v1.0.jar")));
    }

    @Test
    void updateWhenCountsTheDays() throws Exception {
        // Tomorrow's date gives a count of 1 day.
        start(date(LocalDate.now().plusDays(1)), "[]");
        assertEquals(INFO + "§e距离定时更新还有 §31 §e天\n", server.run("cydelio update when"));
        // An impossible month and day print the format error and then a count of -1 days.
        setting("onSpecifiedDate-13-40", "[]", "true");
        server.run("cydelio reload");
        assertEquals(INFO + "§c定时更新日期有误，应为 onSpecifiedDate-月-日\n" + INFO + "§e距离定时更新还有 §3-1 §e天\n", server.run("cydelio update when"));
        // A type that is not a date has no countdown; once the feature is off, the feature-off
        // message takes over.
        setting("onNewVersion", "[]", "true");
        server.run("cydelio reload");
        assertEquals(INFO + "§e未设置定时更新（auto-update.type 不是 onSpecifiedDate-月-日）\n", server.run("cydelio update when"));
        setting("onNewVersion", "[]", "false");
        server.run("cydelio reload");
        assertEquals(INFO + "§c插件更新功能未启用\n", server.run("cydelio update when"));
    }

    @Test
    void autoUpdateRunsOnTheDay() throws Exception {
        // With today's date the update runs during start, and the log names ServerAutoUpdate as
        // the one who ran it.
        String start = start(date(LocalDate.now()), "[]");
        assertTrue(start.contains(INFO + "§e今天是定时更新日，开始更新全部附属插件\n"), start);
        assertTrue(start.contains(INFO + "§aAddonA 更新成功\n"), start);
        assertTrue(log().contains("] AddonA 更新成功，执行者：ServerAutoUpdate \n"), log());
    }

    @Test
    void loginIsRefusedWhileUpdating() throws Exception {
        start("'no'", "[]");
        // From here on, jar downloads are held.
        release = new CountDownLatch(1);
        server.send("cydelio update the AddonA");
        // Waiting until the download has started makes sure the update is in progress when Alex
        // logs in.
        assertTrue(downloading.await(30, TimeUnit.SECONDS));
        server.send("login Alex");
        // Alex is refused while AddonA's jar download is held.
        server.await("Alex could not log in: §c服务器正在更新插件，请稍后再进入");
        release.countDown();
        // run() with no lines only sends the end marker, so it collects the rest of the update's
        // output.
        assertTrue(server.run().endsWith(INFO + "§aAddonA 更新成功\n"));
        // Once the update has finished, logins work again.
        assertEquals("Alex logged in\n", server.run("login Alex"));
    }
}
