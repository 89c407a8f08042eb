// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit;

import java.io.File;
import java.util.UUID;
import java.util.function.Consumer;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

/** A world of blocks. */
public interface World {
    String getName();

    UUID getUID();

    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    int getHighestBlockYAt(int x, int z, HeightMap heightMap);

    org.bukkit.entity.Item dropItemNaturally(Location location, org.bukkit.inventory.ItemStack item);

    Chunk getChunkAt(int x, int z);

    File getWorldFolder();

    int getMinHeight();

    <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function);
}
