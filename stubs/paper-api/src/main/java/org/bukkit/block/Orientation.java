// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.block;

/** Which way a crafter's front and top face. */
public enum Orientation {
    WEST_UP,
    EAST_UP,
    NORTH_UP,
    SOUTH_UP
}
