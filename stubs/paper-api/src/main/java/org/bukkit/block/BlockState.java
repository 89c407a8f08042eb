// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** A snapshot of a block, written back with {@link #update}. */
public interface BlockState {
    Block getBlock();

    Material getType();

    BlockData getBlockData();

    Location getLocation();

    World getWorld();

    boolean update();

    boolean update(boolean force);

    boolean update(boolean force, boolean applyPhysics);
}
