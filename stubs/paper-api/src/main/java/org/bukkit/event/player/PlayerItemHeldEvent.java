// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A player changes the selected hotbar slot. */
public class PlayerItemHeldEvent extends PlayerEvent {

    public PlayerItemHeldEvent(Player player, int previous, int current) {
        super(player);
    }
}
