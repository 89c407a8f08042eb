/*
 * Installs a datapack zip into world datapacks folders through DatapackFiles, remembers whether
 * any install pass reported a path, checks the default world afterwards, and can enable the pack
 * by console command. Both public install entry points lead to install, which does nothing when
 * the autoInstall supplier returns false. The zip name and plugin jar come from suppliers on each
 * call, so they can change between calls. installBeforeWorldsLoad skips the live world list;
 * installAfterEnable also walks every loaded world.
 */
package com.valrerex.bukkit.datapack;

import java.io.File;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Installs a datapack zip into the worlds' {@code datapacks/} directories and logs verification.
 */
public final class DatapackInstallerRecipe {

    private final JavaPlugin plugin;
    private final DatapackSpec spec;
    private final Class<?> anchorClass;
    private final Supplier<File> pluginJar;
    private final BooleanSupplier autoInstall;
    private final Supplier<String> zipFileName;

    /**
     * Set to true once any install pass reports at least one path; nothing resets it, so it stays
     * true for the life of this object.
     */
    private boolean zipUpdatedThisSession;

    public DatapackInstallerRecipe(
            @NotNull JavaPlugin plugin,
            @NotNull DatapackSpec spec,
            @NotNull Class<?> anchorClass,
            @NotNull Supplier<File> pluginJar,
            @NotNull BooleanSupplier autoInstall,
            @NotNull Supplier<String> zipFileName) {
        this.plugin = plugin;
        this.spec = spec;
        this.anchorClass = anchorClass;
        this.pluginJar = pluginJar;
        this.autoInstall = autoInstall;
        this.zipFileName = zipFileName;
    }

    /** Installs without touching loaded worlds (for use before worlds load). */
    public void installBeforeWorldsLoad() {
        install(false);
    }

    /** Installs to all loaded worlds as well, then verifies. */
    public void installAfterEnable() {
        install(true);
    }

    public boolean zipUpdatedThisSession() {
        return zipUpdatedThisSession;
    }

    public boolean isInstalled() {
        // Checks only the default world, using the supplier's current zip name, so installs into
        // other worlds do not count here.
        Path world = ServerPaths.defaultWorld(plugin);
        return DatapackFiles.isInstalledInWorld(world, zipFileName.get(), spec);
    }

    private void install(boolean worldAlreadyLoaded) {
        if (!autoInstall.getAsBoolean()) {
            return;
        }
        String zipName = zipFileName.get();
        String pluginVersion = plugin.getPluginMeta().getVersion();

        Path serverRoot = ServerPaths.serverRoot(plugin);
        Path defaultWorld = ServerPaths.defaultWorld(plugin);
        File jar = pluginJar.get();

        plugin.getLogger().info(spec.logTag() + " datapack install — server root: " + serverRoot
                + ", default world: " + defaultWorld
                + ", zip: " + zipName
                + ", plugin v" + pluginVersion);

        // A LinkedHashSet drops repeated paths, for example the default world also turning up
        // among the loaded worlds or in the server-root scan, so each location is logged once, in
        // the order it was first found.
        Set<Path> installed = new LinkedHashSet<>();

        // Live world folders are scanned only when called after enable; the default world and the
        // server-root scan below run on every pass.
        if (worldAlreadyLoaded && plugin.getServer() != null) {
            for (World world : plugin.getServer().getWorlds()) {
                installed.addAll(DatapackFiles.installToWorld(
                        world.getWorldFolder().toPath(),
                        zipName,
                        spec,
                        anchorClass,
                        jar,
                        pluginVersion));
            }
        }

        installed.addAll(DatapackFiles.installToWorld(
                defaultWorld, zipName, spec, anchorClass, jar, pluginVersion));
        installed.addAll(DatapackFiles.installAllWorlds(
                serverRoot, zipName, spec, anchorClass, jar, pluginVersion));

        if (!installed.isEmpty()) {
            zipUpdatedThisSession = true;
        }

        for (Path path : installed) {
            plugin.getLogger().info(spec.logTag() + " datapack ready at " + path.toAbsolutePath());
        }

        // Verification runs after all installs, and a miss is only logged at severe level; it does
        // not throw.
        if (!isInstalled()) {
            Path expected = defaultWorld.resolve("datapacks").resolve(zipName);
            plugin.getLogger().severe(spec.logTag() + " datapack NOT at "
                    + expected.toAbsolutePath());
        }
    }

    /**
     * Runs {@code /datapack enable "file/<zipName>"} if the datapack is installed in the default world.
     */
    public boolean enableInstalledDatapack(@NotNull String zipFileName) {
        // Returns false without dispatching when there is no server or the zip is missing from the
        // default world; that check uses the supplier's name, while the pack id is built from this
        // argument.
        if (plugin.getServer() == null || !isInstalled()) {
            return false;
        }
        CommandSender console = Bukkit.getConsoleSender();
        // For an argument of example.zip, the command becomes datapack enable "file/example.zip".
        String packId = "file/" + zipFileName;
        String command = "datapack enable \"" + packId + "\"";
        if (dispatchQuiet(console, command)) {
            plugin.getLogger().info("Enabled datapack " + packId);
            return true;
        }
        plugin.getLogger().warning("Could not enable datapack " + packId);
        return false;
    }

    /**
     * Runs on the calling thread rather than through the scheduler, so callers must already be on
     * the main thread. A false return and a thrown exception both end as a logged warning and a
     * false result.
     */
    private boolean dispatchQuiet(@NotNull CommandSender console, @NotNull String command) {
        try {
            if (Bukkit.dispatchCommand(console, command)) {
                return true;
            }
            plugin.getLogger().warning("Command returned false: /" + command);
            return false;
        } catch (Exception ex) {
            plugin.getLogger().warning("Command error for /" + command + ": " + ex.getMessage());
            return false;
        }
    }
}
