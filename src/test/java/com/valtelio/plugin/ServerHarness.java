package com.valtelio.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.Console;
import standin.StandinServer;

/** The stand-in server with the built plug-in jar in its plugins folder, driven by console lines. */
final class ServerHarness implements AutoCloseable {
    final Path root;
    final StandinServer server;
    final Console console;
    private final ByteArrayOutputStream captured = new ByteArrayOutputStream();
    private int seen;
    /** What the server printed from start until Steve had joined. */
    String startLog;

    private ServerHarness(Path root, String... extraJars) throws IOException {
        this.root = root;
        Path plugins = Files.createDirectories(root.resolve("plugins"));
        Path jar = Path.of(System.getProperty("valtelio.jar"));
        Files.copy(jar, plugins.resolve(jar.getFileName()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        for (String extra : extraJars) {
            Path other = Path.of(extra);
            Files.copy(other, plugins.resolve(other.getFileName()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        server = new StandinServer(root, new PrintStream(captured, true, StandardCharsets.UTF_8));
        server.start();
        console = new Console(server);
    }

    /** Starts the server in {@code root} (kept between starts) and lets Steve join. */
    static ServerHarness start(Path root, String... extraJars) {
        try {
            ServerHarness harness = new ServerHarness(root, extraJars);
            harness.startLog = harness.run("join Steve");
            return harness;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs console lines and returns what the server printed while they ran. */
    String run(String... lines) {
        for (String line : lines) {
            console.handle(line);
        }
        return fresh();
    }

    /** Everything printed since the last call. */
    String fresh() {
        String all = captured.toString(StandardCharsets.UTF_8);
        String out = all.substring(seen);
        seen = all.length();
        return out;
    }

    /** Fails unless every part stands in the output. */
    static void assertHas(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), part + " not in " + out);
        }
    }

    Path dataFolder() {
        return root.resolve("plugins/Valtelio");
    }

    @Override
    public void close() {
        server.stop();
        fresh();
    }
}
