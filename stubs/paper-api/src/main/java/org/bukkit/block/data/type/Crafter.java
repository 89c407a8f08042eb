// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.block.data.type;

import org.bukkit.block.Orientation;
import org.bukkit.block.data.BlockData;

/** A crafter's block data. */
public interface Crafter extends BlockData {
    Orientation getOrientation();

    void setOrientation(Orientation orientation);
}
