// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.block.data;

import org.bukkit.Material;

/** A block type with its properties (facing, half, level…). */
public interface BlockData extends Cloneable {
    Material getMaterial();

    String getAsString();

    BlockData clone();
}
