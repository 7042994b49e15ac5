package Cydelio.Cydelio;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import addon.TestAddon;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.bukkit.Bukkit;

/**
 * The stand-in server run as a user runs it: java -jar in a folder whose plugins/ holds the packaged
 * plugin jar, console lines written to its standard input.
 */
final class ServerRun implements AutoCloseable {
    private static final String MARK = "#end-of-command";
    private final Process process;
    private final Writer in;
    private final BlockingQueue<String> out = new LinkedBlockingQueue<>();

    ServerRun(Path dir) throws IOException {
        Files.copy(jar(Main.class), Files.createDirectories(dir.resolve("plugins")).resolve("Cydelio-1.2.jar"), StandardCopyOption.REPLACE_EXISTING);
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-jar", jar(Bukkit.class).toString()).directory(dir.toFile()).redirectErrorStream(true).start();
        in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try {
                new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).lines().forEach(out::add);
            } catch (UncheckedIOException closed) {
                // the server was ended
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Output up to the end of the start, or the start failing. */
    String started() throws InterruptedException {
        return await("Done");
    }

    void send(String line) throws IOException {
        in.write(line + "\n");
        in.flush();
    }

    /** Output up to and including the first line that holds text. */
    String await(String text) throws InterruptedException {
        StringBuilder lines = new StringBuilder();
        for (String line = ""; !line.contains(text); lines.append(line).append('\n')) {
            line = out.poll(30, TimeUnit.SECONDS);
            assertNotNull(line, "no \"" + text + "\" after:\n" + lines);
        }
        return lines.toString();
    }

    /** Runs console lines one after another and gives what they printed. */
    String run(String... lines) throws IOException, InterruptedException {
        for (String line : lines) {
            send(line);
        }
        send(MARK);
        String output = await("Unknown command: " + MARK);
        return output.substring(0, output.lastIndexOf("Unknown command: " + MARK));
    }

    String stop() throws IOException, InterruptedException {
        send("stop");
        return await("Server stopped");
    }

    @Override
    public void close() {
        process.destroyForcibly().onExit().join();
    }

    /** An addon jar: its plugin.yml (name, the TestAddon main class, a command named after it), and cydelio/addon.yml when given. */
    static byte[] addon(String name, String pluginYml, String addonYml) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes)) {
            put(jar, "plugin.yml", ("name: " + name + "\nmain: addon.TestAddon\ncommands:\n  " + name.toLowerCase() + ": {}\n" + pluginYml).getBytes(StandardCharsets.UTF_8));
            if (addonYml != null) {
                put(jar, "cydelio/addon.yml", addonYml.getBytes(StandardCharsets.UTF_8));
            }
            put(jar, "addon/TestAddon.class", TestAddon.class.getResourceAsStream("TestAddon.class").readAllBytes());
        }
        return bytes.toByteArray();
    }

    private static void put(JarOutputStream jar, String name, byte[] data) throws IOException {
        jar.putNextEntry(new ZipEntry(name));
        jar.write(data);
        jar.closeEntry();
    }

    private static Path jar(Class<?> type) {
        try {
            return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}
