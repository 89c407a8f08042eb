// Stand-in for the Paper server: one block position of the world. Not the real server.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;

/** A position in the world; its type, data and state are read from and written to the world. */
final class StandinBlock implements Block {
    final StandinWorld world;
    final int x;
    final int y;
    final int z;

    StandinBlock(StandinWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public StandinWorld getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public Material getType() {
        return world.dataAt(x, y, z).getMaterial();
    }

    @Override
    public Data getBlockData() {
        return world.dataAt(x, y, z).clone();
    }

    /** Physics are not simulated: a door half stays without its other half either way. */
    @Override
    public void setBlockData(BlockData data, boolean applyPhysics) {
        world.set(x, y, z, ((Data) data).clone());
    }

    @Override
    public States.Snapshot getState() {
        return States.capture(this);
    }

    @Override
    public StandinBlock getRelative(BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    @Override
    public StandinBlock getRelative(int dx, int dy, int dz) {
        return world.getBlockAt(x + dx, y + dy, z + dz);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StandinBlock b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() {
        return (x * 31 + y) * 31 + z;
    }

    @Override
    public String toString() {
        return x + " " + y + " " + z;
    }
}
