// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit;

/** Which blocks count when looking for the highest block of a column. */
public enum HeightMap {
    MOTION_BLOCKING_NO_LEAVES
}
