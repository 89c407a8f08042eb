// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.block.data;

/** Block data of a two-block piece, such as a door. */
public interface Bisected extends BlockData {
    void setHalf(Half half);

    /** Which half of the piece. */
    enum Half {
        TOP,
        BOTTOM
    }
}
