// Stand-in for the Paper server: a world of blocks. Not the real server.
package standin;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import org.bukkit.Chunk;
import org.bukkit.HeightMap;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Chest;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * A flat world: bedrock at y 60, dirt at 61 and 62, grass at 63, air above; blocks set since then are
 * kept by position with their data, and container blocks with their items and custom name. Entities
 * (block displays, dropped items) are kept in a list.
 */
final class StandinWorld implements World {
    static final int GROUND = 63;
    private static final Data BEDROCK = new Data(Material.BEDROCK);
    private static final Data DIRT = new Data(Material.DIRT);
    private static final Data GRASS = new Data(Material.GRASS_BLOCK);
    private static final Data AIR = new Data(Material.AIR);

    final StandinServer server;
    private final String name;
    private final Path folder;
    private final UUID id;
    /** Blocks set since the world was made, by position. */
    private final Map<StandinBlock, Cell> cells = new HashMap<>();
    final List<StandinEntity> entities = new ArrayList<>();

    /** One set block: its data, and for containers the live inventory and custom name. */
    private static final class Cell {
        Data data;
        States.BlockInventory inventory;
        String name;
    }

    StandinWorld(StandinServer server, String name, Path folder) {
        this.server = server;
        this.name = name;
        this.folder = folder;
        this.id = UUID.nameUUIDFromBytes(name.getBytes());
    }

    /** The console's lines for the world: moving, looking, clicking, blocks, machines and entities. */
    static void install(Console console) {
        WorldConsole.install(console);
    }

    Location spawnLocation() {
        return new Location(this, 0.5, GROUND + 1, 0.5);
    }

    private static Data ground(int y) {
        return y == 60 ? BEDROCK : y == 61 || y == 62 ? DIRT : y == GROUND ? GRASS : AIR;
    }

    /** The block data at a position; not to be changed by the caller. */
    Data dataAt(int x, int y, int z) {
        Cell cell = cells.get(new StandinBlock(this, x, y, z));
        return cell != null ? cell.data : ground(y);
    }

    /** Sets a block; a different type drops the old container's items and name. */
    void set(int x, int y, int z, Data data) {
        StandinBlock block = new StandinBlock(this, x, y, z);
        Cell cell = cells.computeIfAbsent(block, key -> new Cell());
        Material before = cell.data != null ? cell.data.getMaterial() : ground(y).getMaterial();
        cell.data = data;
        if (before != data.getMaterial()) {
            cell.inventory = null;
            cell.name = null;
        }
        if (cell.inventory == null && States.inventoryType(data.getMaterial()) != null) {
            cell.inventory = new States.BlockInventory(block, data.getMaterial());
        }
    }

    /** The live inventory of a container block, or null for other blocks. */
    States.BlockInventory inventory(StandinBlock block) {
        Cell cell = cells.get(block);
        return cell == null ? null : cell.inventory;
    }

    String customName(StandinBlock block) {
        Cell cell = cells.get(block);
        return cell == null ? null : cell.name;
    }

    void setCustomName(StandinBlock block, String name) {
        Cell cell = cells.get(block);
        if (cell != null && cell.inventory != null) {
            cell.name = name;
            cell.inventory.title = name == null ? States.defaultTitle(cell.data.getMaterial()) : org.bukkit.ChatColor.stripColor(name);
        }
    }

    /**
     * The other half of a double chest: a LEFT half joins the chest on its facing's clockwise side, a
     * RIGHT half the one on the other side, when that one is the same kind, faces the same way and is
     * the opposite half.
     */
    StandinBlock chestPartner(StandinBlock block) {
        Data data = dataAt(block.x, block.y, block.z);
        if (data.getType() == Chest.Type.SINGLE) {
            return null;
        }
        BlockFace facing = data.getFacing();
        BlockFace clockwise = switch (facing) {
            case NORTH -> BlockFace.EAST;
            case EAST -> BlockFace.SOUTH;
            case SOUTH -> BlockFace.WEST;
            default -> BlockFace.NORTH;
        };
        BlockFace side = data.getType() == Chest.Type.LEFT ? clockwise : clockwise.getOppositeFace();
        StandinBlock other = block.getRelative(side);
        Data otherData = dataAt(other.x, other.y, other.z);
        boolean joins = otherData.getMaterial() == data.getMaterial() && otherData.getFacing() == facing
                && otherData.getType() != Chest.Type.SINGLE && otherData.getType() != data.getType();
        return joins ? other : null;
    }

    /** Every set non-air block in a box, in x, y, z order. */
    List<StandinBlock> blocksIn(int x1, int y1, int z1, int x2, int y2, int z2) {
        List<StandinBlock> found = new ArrayList<>();
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    if (!dataAt(x, y, z).getMaterial().isAir()) {
                        found.add(new StandinBlock(this, x, y, z));
                    }
                }
            }
        }
        return found;
    }

    /**
     * Walks the ray block by block from the start and returns the first block that is not air (fluids
     * are passed through) with the face the ray entered it by; null when none is within reach.
     */
    RayTraceResult rayTrace(Location start, Vector direction, double maxDistance) {
        Vector dir = direction.clone().normalize();
        double[] origin = {start.getX(), start.getY(), start.getZ()};
        double[] d = {dir.getX(), dir.getY(), dir.getZ()};
        int[] cell = {start.getBlockX(), start.getBlockY(), start.getBlockZ()};
        int[] step = new int[3];
        double[] next = new double[3];
        double[] delta = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            step[axis] = d[axis] > 0 ? 1 : d[axis] < 0 ? -1 : 0;
            delta[axis] = d[axis] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / d[axis]);
            double boundary = d[axis] > 0 ? cell[axis] + 1 : cell[axis];
            next[axis] = d[axis] == 0 ? Double.POSITIVE_INFINITY : (boundary - origin[axis]) / d[axis];
        }
        BlockFace entered = null;
        double travelled = 0;
        while (travelled <= maxDistance) {
            Material type = dataAt(cell[0], cell[1], cell[2]).getMaterial();
            if (!type.isAir() && type != Material.WATER && type != Material.LAVA) {
                Vector hit = new Vector(origin[0] + d[0] * travelled, origin[1] + d[1] * travelled, origin[2] + d[2] * travelled);
                return new RayTraceResult(hit, new StandinBlock(this, cell[0], cell[1], cell[2]), entered);
            }
            int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            travelled = next[axis];
            next[axis] += delta[axis];
            cell[axis] += step[axis];
            entered = switch (axis) {
                case 0 -> step[0] > 0 ? BlockFace.WEST : BlockFace.EAST;
                case 1 -> step[1] > 0 ? BlockFace.DOWN : BlockFace.UP;
                default -> step[2] > 0 ? BlockFace.NORTH : BlockFace.SOUTH;
            };
        }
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
    public StandinBlock getBlockAt(int x, int y, int z) {
        return new StandinBlock(this, x, y, z);
    }

    @Override
    public StandinBlock getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /**
     * The highest block of the column that counts for the height map (MOTION_BLOCKING_NO_LEAVES, the
     * only one): blocks that stop movement other than leaves, or fluids.
     */
    @Override
    public int getHighestBlockYAt(int x, int z, HeightMap heightMap) {
        int top = GROUND;
        for (StandinBlock block : cells.keySet()) {
            if (block.x == x && block.z == z) {
                top = Math.max(top, block.y);
            }
        }
        for (int y = top; y > getMinHeight(); y--) {
            Material type = dataAt(x, y, z).getMaterial();
            if (type.isAir()) {
                continue;
            }
            if (type == Material.WATER || type == Material.LAVA) {
                return y;
            }
            if (blocksMotion(type) && !Tags.is("leaves", type)) {
                return y;
            }
        }
        return getMinHeight();
    }

    /** Whether a block stops movement: not plants, torches, redstone wire, rails, signs, plates or buttons. */
    static boolean blocksMotion(Material type) {
        String name = type.name();
        return !(Tags.is("small_flowers", type) || Tags.is("saplings", type)
                || (Tags.is("replaceable_by_trees", type) && !Tags.is("leaves", type))
                || name.endsWith("TORCH") || name.equals("REDSTONE_WIRE") || name.endsWith("RAIL")
                || name.endsWith("_SIGN") || name.endsWith("_PRESSURE_PLATE") || name.endsWith("_BUTTON")
                || name.endsWith("_CARPET") || name.equals("SNOW"));
    }

    /** Drops an item at the middle of the block, as an item entity; the console shows it. */
    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        Location at = new Location(this, location.getBlockX() + 0.5, location.getBlockY() + 0.5, location.getBlockZ() + 0.5);
        StandinEntity.ItemEntity entity = new StandinEntity.ItemEntity(this, at, item);
        add(entity);
        server.out.println("[world] Item dropped at " + entity.where() + ": " + View.describe(item));
        return entity;
    }

    /** Chunks are always loaded. */
    @Override
    public Chunk getChunkAt(int x, int z) {
        return new Chunk() {
        };
    }

    @Override
    public File getWorldFolder() {
        return folder.toFile();
    }

    @Override
    public int getMinHeight() {
        return -64;
    }

    /** Makes the entity, lets the function set it up, then adds it to the world. */
    @Override
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        StandinEntity entity;
        if (type == BlockDisplay.class) {
            entity = new StandinEntity.BlockDisplayEntity(this, location);
        } else {
            throw new UnsupportedOperationException("spawn " + type.getSimpleName());
        }
        T typed = type.cast(entity);
        if (function != null) {
            function.accept(typed);
        }
        add(entity);
        return typed;
    }

    void add(StandinEntity entity) {
        entity.valid = true;
        entities.add(entity);
    }
}
