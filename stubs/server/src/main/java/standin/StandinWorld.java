// Stand-in for the Paper server: a world of blocks. Not the real server.
package standin;

import java.io.File;
import java.nio.file.Path;
import java.util.UUID;
import java.util.function.Consumer;
import org.bukkit.Chunk;
import org.bukkit.HeightMap;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/** A flat world (placeholder: filled in with blocks, states and entities). */
final class StandinWorld implements World {
    private final StandinServer server;
    private final String name;
    private final Path folder;
    private final UUID id;

    StandinWorld(StandinServer server, String name, Path folder) {
        this.server = server;
        this.name = name;
        this.folder = folder;
        this.id = UUID.nameUUIDFromBytes(name.getBytes());
    }

    /** The console's lines for the world (placeholder). */
    static void install(Console console) {
    }

    Location spawnLocation() {
        return new Location(this, 0.5, 64, 0.5);
    }

    RayTraceResult rayTrace(Location start, Vector direction, double maxDistance) {
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUID() {
        return id;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public int getHighestBlockYAt(int x, int z, HeightMap heightMap) {
        return 63;
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Chunk getChunkAt(int x, int z) {
        throw new UnsupportedOperationException();
    }

    @Override
    public File getWorldFolder() {
        return folder.toFile();
    }

    @Override
    public int getMinHeight() {
        return -64;
    }

    @Override
    public int getMaxHeight() {
        return 320;
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        throw new UnsupportedOperationException();
    }
}
