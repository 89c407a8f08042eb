// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.event;

/** The order in which listeners receive an event: LOWEST first, MONITOR last. */
public enum EventPriority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR
}
