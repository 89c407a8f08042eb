// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;

/** A bed's block data: which part, facing from foot to head. */
public interface Bed extends Directional {
    void setPart(Part part);

    /** Which part of the bed. */
    enum Part {
        HEAD,
        FOOT
    }
}
