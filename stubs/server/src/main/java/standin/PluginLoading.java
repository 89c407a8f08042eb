// Stand-in for the Paper server: loads plug-in jars as the server does. Not the real server.
package standin;

import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.stream.Stream;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/** Reads plugin.yml from each jar, creates the main class in its own class loader and enables it. */
final class PluginLoading {
    private final StandinServer server;
    private final Map<String, JavaPlugin> loaded = new LinkedHashMap<>();
    /** Declared permissions: node to its default ({@code true}, {@code false}, {@code op}, {@code not op}). */
    final Map<String, String> permissionDefaults = new LinkedHashMap<>();

    PluginLoading(StandinServer server) {
        this.server = server;
    }

    Collection<Plugin> all() {
        return List.copyOf(loaded.values());
    }

    Plugin get(String name) {
        for (JavaPlugin plugin : loaded.values()) {
            if (plugin.getName().equalsIgnoreCase(name)) {
                return plugin;
            }
        }
        return null;
    }

    void loadAll(Path folder) throws IOException {
        List<Path> jars;
        try (Stream<Path> files = Files.list(folder)) {
            // Jars load and enable in file-name order, and depend, softdepend and loadbefore in
            // plugin.yml are not read, unlike Paper, which orders plug-ins by them.
            jars = files.filter(p -> p.toString().endsWith(".jar")).sorted().toList();
        }
        for (Path jar : jars) {
            try {
                load(jar.toFile());
            } catch (Exception e) {
                server.logger.log(Level.SEVERE, "Could not load '" + jar + "' in folder '" + folder + "'", e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void load(File jar) throws Exception {
        Map<String, Object> yml;
        try (JarFile file = new JarFile(jar); InputStream in = file.getInputStream(file.getEntry("plugin.yml"))) {
            yml = new Yaml().load(in);
        }
        String name = String.valueOf(yml.get("name"));
        String version = String.valueOf(yml.get("version"));
        String main = String.valueOf(yml.get("main"));
        PluginLoader loader = new PluginLoader(jar.toURI().toURL(), this);
        JavaPlugin plugin = (JavaPlugin) Class.forName(main, true, loader).getDeclaredConstructor().newInstance();
        PluginMeta meta = new PluginMeta() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getVersion() {
                return version;
            }

            @Override
            public String getMainClass() {
                return main;
            }

            // Always empty even when plugin.yml names authors, unlike Paper, which reports them.
            @Override
            public List<String> getAuthors() {
                return List.of();
            }
        };
        plugin.initialize(server, meta, new File(server.pluginsFolder(), name), jar, loader);
        server.logTo(plugin.getLogger());
        if (yml.get("commands") instanceof Map<?, ?> commands) {
            for (Map.Entry<?, ?> entry : commands.entrySet()) {
                // Only usage and aliases are read here, and description, permission and
                // permission-message are ignored, unlike Paper.
                PluginCommand command = new PluginCommand(String.valueOf(entry.getKey()), plugin);
                Map<String, Object> spec = entry.getValue() instanceof Map<?, ?> m ? (Map<String, Object>) m : Map.of();
                if (spec.get("usage") != null) {
                    command.setUsage(String.valueOf(spec.get("usage")));
                }
                if (spec.get("aliases") instanceof List<?> aliases) {
                    command.setAliases((List<String>) aliases);
                }
                server.registerCommand(command);
            }
        }
        if (yml.get("permissions") instanceof Map<?, ?> permissions) {
            for (Map.Entry<?, ?> entry : permissions.entrySet()) {
                Object def = entry.getValue() instanceof Map<?, ?> spec ? spec.get("default") : null;
                permissionDefaults.put(String.valueOf(entry.getKey()).toLowerCase(Locale.ROOT),
                        def == null ? "op" : String.valueOf(def).toLowerCase(Locale.ROOT));
            }
        }
        // A second jar with the same name replaces the first in this map, unlike Paper, which
        // refuses the duplicate as ambiguous.
        loaded.put(name.toLowerCase(Locale.ROOT), plugin);
        server.logger.info("Loaded " + name + " v" + version);
    }

    void enableAll() {
        for (JavaPlugin plugin : loaded.values()) {
            server.logger.info("Enabling " + plugin.getName() + " v" + plugin.getPluginMeta().getVersion());
            try {
                plugin.setEnabled(true);
            } catch (Throwable e) {
                server.logger.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
            }
        }
    }

    void disableAll() {
        List<JavaPlugin> reversed = new ArrayList<>(loaded.values());
        java.util.Collections.reverse(reversed);
        for (JavaPlugin plugin : reversed) {
            server.logger.info("Disabling " + plugin.getName() + " v" + plugin.getPluginMeta().getVersion());
            try {
                plugin.setEnabled(false);
            } catch (Throwable e) {
                server.logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
            }
            server.scheduler.cancelTasks(plugin);
            HandlerList.unregisterAll(plugin);
        }
    }

    /** Whether a player holds a permission by its declared default (undeclared nodes: ops only). */
    boolean defaultPermission(String node, boolean op) {
        String def = permissionDefaults.getOrDefault(node.toLowerCase(Locale.ROOT), "op");
        return switch (def) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op", "notop" -> !op;
            default -> op;
        };
    }

    /** A plug-in's class loader: its own jar first, then the other plug-ins, then the server. */
    static final class PluginLoader extends URLClassLoader {
        private final PluginLoading owner;

        PluginLoader(URL jar, PluginLoading owner) {
            super(new URL[] {jar}, PluginLoading.class.getClassLoader());
            this.owner = owner;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // Looks in the plug-in's own jar before the server's class path, unlike Paper, whose
            // plug-in loaders ask the parent first, so a class both bundled in a jar and on the
            // server resolves to the jar's copy here.
            synchronized (getClassLoadingLock(name)) {
                Class<?> found = findLoadedClass(name);
                if (found == null) {
                    try {
                        found = findClass(name);
                    } catch (ClassNotFoundException notOwn) {
                        found = fromOthers(name);
                    }
                }
                if (resolve) {
                    resolveClass(found);
                }
                return found;
            }
        }

        private Class<?> fromOthers(String name) throws ClassNotFoundException {
            for (JavaPlugin plugin : owner.loaded.values()) {
                if (plugin.getClass().getClassLoader() instanceof PluginLoader other && other != this) {
                    try {
                        Class<?> found = other.findLoadedClass(name);
                        return found != null ? found : other.findClass(name);
                    } catch (ClassNotFoundException ignored) {
                        // Not in that plug-in either.
                    }
                }
            }
            return getParent().loadClass(name);
        }

        @Override
        public URL getResource(String name) {
            // Falls back to the parent loader when the jar lacks the resource, unlike Paper, whose
            // plug-in loader answers from its own jar only.
            URL own = findResource(name);
            return own != null ? own : super.getResource(name);
        }
    }
}
