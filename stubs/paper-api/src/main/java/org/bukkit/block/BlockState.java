// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.World;

/** A snapshot of a block, written back with {@link #update}. */
public interface BlockState {
    Block getBlock();

    Location getLocation();

    World getWorld();

    boolean update(boolean force, boolean applyPhysics);
}
