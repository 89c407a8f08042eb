package com.valrerex.bukkit;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandinServer;

/** The stand-in server with no plug-in jars, and a plug-in of the test's own that calls the library. */
public final class LibraryServer implements AutoCloseable {
    public final StandinServer server;
    public final Demo plugin;
    private final ByteArrayOutputStream captured = new ByteArrayOutputStream();
    private int seen;

    /** A plug-in as the server sets it up. */
    public static final class Demo extends JavaPlugin {
    }

    private LibraryServer(Path root) throws IOException {
        server = new StandinServer(root, new PrintStream(captured, true, StandardCharsets.UTF_8));
        server.start();
        plugin = plugin(server, root.resolve("plugins/Demo").toFile(), root.resolve("plugins/Demo.jar").toFile());
        plugin.getLogger().setParent(server.getLogger());
        plugin.setEnabled(true);
    }

    /** Starts the server in {@code root}. */
    public static LibraryServer start(Path root) {
        try {
            return new LibraryServer(root);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A plug-in named Demo, set up for {@code server} (null before the server runs). */
    public static Demo plugin(Server server, File dataFolder, File jar) {
        Demo plugin = new Demo();
        plugin.initialize(server, new PluginMeta() {
            @Override
            public String getName() {
                return "Demo";
            }

            @Override
            public String getVersion() {
                return "1.0";
            }

            @Override
            public String getMainClass() {
                return Demo.class.getName();
            }

            @Override
            public List<String> getAuthors() {
                return List.of();
            }
        }, dataFolder, jar, Demo.class.getClassLoader());
        return plugin;
    }

    /** Everything the server printed since the last call: its and Demo's logs, and what players were sent. */
    public String fresh() {
        String all = captured.toString(StandardCharsets.UTF_8);
        String out = all.substring(seen);
        seen = all.length();
        return out;
    }

    @Override
    public void close() {
        plugin.setEnabled(false);
        server.stop();
    }
}
