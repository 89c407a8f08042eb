// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;

/** A chest's block data: facing, and which half of a double chest. */
public interface Chest extends Directional {
    Type getType();

    void setType(Type type);

    /** Single chest or one half of a pair. */
    enum Type {
        SINGLE,
        LEFT,
        RIGHT
    }
}
