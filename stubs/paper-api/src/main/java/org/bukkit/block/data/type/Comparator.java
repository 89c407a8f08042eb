// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;

/** A comparator's block data: facing and mode. */
public interface Comparator extends Directional {
    void setMode(Mode mode);

    /** Compare or subtract. */
    enum Mode {
        COMPARE,
        SUBTRACT
    }
}
