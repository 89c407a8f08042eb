// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/** Whoever sends a command: a player or the console. */
public interface CommandSender extends Audience {
    void sendMessage(String message);

    String getName();

    org.bukkit.Server getServer();

    boolean hasPermission(String name);

    boolean isOp();
}
