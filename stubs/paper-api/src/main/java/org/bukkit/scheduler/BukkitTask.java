// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.scheduler;

/** A scheduled task. */
public interface BukkitTask {
    void cancel();
}
