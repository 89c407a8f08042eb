// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.event;

/** An event whose outcome a listener can cancel. */
public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
