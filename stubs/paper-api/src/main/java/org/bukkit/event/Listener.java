// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.event;

/** A class whose {@link EventHandler} methods receive events. */
public interface Listener {
}
