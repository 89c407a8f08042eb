// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;

/** A player known to the server, online or not. */
public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();

    Player getPlayer();

    boolean isOnline();

    boolean isOp();

    void setOp(boolean op);
}
