// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.block;

/** Which way a crafter's front and top face. */
public enum Orientation {
    DOWN_EAST,
    DOWN_NORTH,
    DOWN_SOUTH,
    DOWN_WEST,
    UP_EAST,
    UP_NORTH,
    UP_SOUTH,
    UP_WEST,
    WEST_UP,
    EAST_UP,
    NORTH_UP,
    SOUTH_UP
}
