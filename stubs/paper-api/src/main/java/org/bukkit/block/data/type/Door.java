// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.Directional;

/** A door's block data. */
public interface Door extends Bisected, Directional {
}
