// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

/** Block data that faces one way. */
public interface Directional extends BlockData {
    BlockFace getFacing();

    void setFacing(BlockFace facing);
}
