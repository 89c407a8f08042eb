// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

/** Loaded plug-ins and their event listeners. */
public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);

    Plugin getPlugin(String name);
}
