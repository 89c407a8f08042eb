package com.valrerex.bukkit.datapack;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Invokes datapack functions and edits datapack storage from the server side.
 * All dispatches run on the Bukkit main thread.
 */
public final class DatapackBridge {

    private final Plugin plugin;
    private final String namespace;

    public DatapackBridge(@NotNull Plugin plugin, @NotNull String namespace) {
        this.plugin = plugin;
        this.namespace = namespace;
    }

    /**
     * Runs {@code <namespace>:path} through {@code /execute as <uuid> run function ...}
     * for a player, or {@code /function ...} otherwise.
     */
    public void runFunction(@NotNull CommandSender as, @NotNull String functionPath) {
        String pathWithNs = qualify(functionPath);
        if (as instanceof Player player) {
            // The player's UUID becomes the executor, so @s inside the function is that player,
            // while the command itself is still sent by the console.
            dispatch("execute as " + player.getUniqueId() + " run function " + pathWithNs);
        } else {
            dispatch("function " + pathWithNs);
        }
    }

    /** Runs a datapack function as the server console. */
    public void runFunctionAsConsole(@NotNull String functionPath) {
        dispatch("function " + qualify(functionPath));
    }

    /** {@code data modify storage <ns>:config <key> set value <nbtValue>}. */
    public void setStorageValue(@NotNull String key, @NotNull String nbtValue) {
        // Key and value are joined into the command verbatim, so nbtValue must already be SNBT
        // text; a string value needs its own quotes.
        dispatch("data modify storage " + namespace + ":config " + key + " set value " + nbtValue);
    }

    public void setStorageBoolean(@NotNull String key, boolean value) {
        // SNBT byte literals, since booleans in storage are bytes.
        setStorageValue(key, value ? "1b" : "0b");
    }

    /** Runs the datapack config reload function as the console. */
    public void reloadDatapackConfig(@NotNull String reloadFunctionPath) {
        runFunctionAsConsole(reloadFunctionPath);
    }

    /** Reloads all datapacks. */
    public void reloadDatapacks() {
        dispatch("minecraft:reload");
    }

    @NotNull
    private String qualify(@NotNull String functionPath) {
        // Any colon counts as already namespaced: "setup/init" becomes "<namespace>:setup/init",
        // but "other:init" passes through unchanged.
        return functionPath.contains(":") ? functionPath : namespace + ":" + functionPath;
    }

    /**
     * Dispatches as the console, always scheduled as a main-thread task.
     */
    private void dispatch(@NotNull String command) {
        // Queued for a later tick even when called on the main thread, so callers get no result; a
        // failure is only logged.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (!Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command)) {
                plugin.getLogger().warning("Datapack command failed (is the datapack loaded?): /" + command);
            }
        });
    }
}
