// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.command;

/** The server's commands by name. */
public interface CommandMap {
    Command getCommand(String name);
}
