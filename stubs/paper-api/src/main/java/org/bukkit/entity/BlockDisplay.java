// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

/** A display that shows a block. */
public interface BlockDisplay extends Display {
    BlockData getBlock();

    void setBlock(BlockData block);
}
