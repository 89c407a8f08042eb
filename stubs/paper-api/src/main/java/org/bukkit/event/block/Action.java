// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.event.block;

/** What a player's click did. */
public enum Action {
    RIGHT_CLICK_BLOCK,
    RIGHT_CLICK_AIR
}
