// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** Something a player did. */
public class PlayerEvent extends Event {
    protected final Player player;

    public PlayerEvent(Player who) {
        this.player = who;
    }

    public final Player getPlayer() {
        return player;
    }
}
