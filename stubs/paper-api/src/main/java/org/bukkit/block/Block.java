// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** One block of a world. */
public interface Block {
    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    Material getType();

    BlockData getBlockData();

    void setBlockData(BlockData data, boolean applyPhysics);

    BlockState getState();

    Block getRelative(BlockFace face);

    Block getRelative(int dx, int dy, int dz);
}
