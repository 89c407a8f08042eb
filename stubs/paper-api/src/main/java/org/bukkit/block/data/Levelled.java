// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.block.data;

/** Block data with a level, such as a composter's fill. */
public interface Levelled extends BlockData {
    void setLevel(int level);

    int getMaximumLevel();
}
