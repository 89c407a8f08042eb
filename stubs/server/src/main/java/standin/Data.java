// Stand-in for the Paper server: block data. Not the real server.
package standin;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Orientation;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Levelled;
import org.bukkit.block.data.type.Bed;
import org.bukkit.block.data.type.Chest;
import org.bukkit.block.data.type.Comparator;
import org.bukkit.block.data.type.Crafter;
import org.bukkit.block.data.type.Door;

/**
 * A block type with the properties that type has, by name, as the game writes them
 * ({@code minecraft:chest[facing=north,type=single,waterlogged=false]}). One class serves every kind of
 * block data; a setter for a property the type does not have fails, as a cast would on a server.
 */
final class Data implements Directional, Levelled, Bisected, Door, Bed, Chest, Comparator, Crafter {
    private static final Set<BlockFace> HORIZONTAL = EnumSet.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST);
    private static final Set<BlockFace> ALL = EnumSet.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.UP, BlockFace.DOWN);
    private static final Set<BlockFace> HOPPER = EnumSet.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.DOWN);

    private final Material material;
    /** Property name to value, sorted by name as the game lists them. */
    private final Map<String, String> properties;

    Data(Material material) {
        this(material, defaults(material));
    }

    private Data(Material material, Map<String, String> properties) {
        this.material = material;
        this.properties = properties;
    }

    /** The properties a type has, with their default values. */
    private static Map<String, String> defaults(Material material) {
        Map<String, String> p = new TreeMap<>();
        String name = material.name();
        switch (material) {
            case CHEST, TRAPPED_CHEST -> put(p, "facing", "north", "type", "single", "waterlogged", "false");
            case BARREL -> put(p, "facing", "north", "open", "false");
            case HOPPER -> put(p, "enabled", "true", "facing", "down");
            case DISPENSER, DROPPER -> put(p, "facing", "north", "triggered", "false");
            case FURNACE, BLAST_FURNACE, SMOKER -> put(p, "facing", "north", "lit", "false");
            case CRAFTER -> put(p, "crafting", "false", "orientation", "north_up", "triggered", "false");
            case COMPOSTER -> put(p, "level", "0");
            case WATER, LAVA -> put(p, "level", "0");
            case COMPARATOR -> put(p, "facing", "north", "mode", "compare", "powered", "false");
            case REDSTONE_WIRE -> put(p, "east", "none", "north", "none", "power", "0", "south", "none", "west", "none");
            case GRASS_BLOCK -> put(p, "snowy", "false");
            // In the game a redstone wall torch also has a lit property, true by default; here it
            // has only facing, so its lit state can be neither read nor set, and parsing a lit
            // value for it fails.
            case WALL_TORCH, REDSTONE_WALL_TORCH -> put(p, "facing", "north");
            // Any type not listed and not matched by one of these name endings gets no properties
            // at all here, though many have some in the game (a log's axis, for instance), so
            // their setters and parsed properties fail in this stub.
            default -> {
                if (name.endsWith("_DOOR")) {
                    put(p, "facing", "north", "half", "lower", "hinge", "left", "open", "false", "powered", "false");
                } else if (name.endsWith("_BED")) {
                    put(p, "facing", "north", "occupied", "false", "part", "foot");
                } else if (name.endsWith("_STAIRS")) {
                    put(p, "facing", "north", "half", "bottom", "shape", "straight", "waterlogged", "false");
                } else if (name.endsWith("_SLAB")) {
                    put(p, "type", "bottom", "waterlogged", "false");
                } else if (name.endsWith("GLASS_PANE")) {
                    put(p, "east", "false", "north", "false", "south", "false", "waterlogged", "false", "west", "false");
                }
            }
        }
        return p;
    }

    private static void put(Map<String, String> properties, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            properties.put(pairs[i], pairs[i + 1]);
        }
    }

    /** Reads {@code minecraft:chest[facing=east,type=left]} (namespace and properties optional), as /setblock does. */
    static Data parse(String text) {
        int bracket = text.indexOf('[');
        String id = bracket < 0 ? text : text.substring(0, bracket);
        Material material = Material.matchMaterial(id);
        if (material == null || !material.isBlock()) {
            throw new IllegalArgumentException("Unknown block '" + id + "'");
        }
        Data data = new Data(material);
        if (bracket >= 0) {
            // A missing closing bracket is accepted here, whereas the game's block parser rejects
            // the text.
            String inside = text.substring(bracket + 1, text.endsWith("]") ? text.length() - 1 : text.length());
            for (String pair : inside.split(",")) {
                if (pair.isBlank()) {
                    continue;
                }
                String[] kv = pair.split("=", 2);
                String key = kv[0].trim().toLowerCase(Locale.ROOT);
                if (!data.properties.containsKey(key) || kv.length < 2) {
                    throw new IllegalArgumentException("Block " + id + " has no property '" + key + "'");
                }
                // Any value is stored as written, and a key given twice keeps its last value; the
                // server instead rejects a value the property cannot take (facing=up on a chest,
                // for example) and a property set twice.
                data.properties.put(key, kv[1].trim().toLowerCase(Locale.ROOT));
            }
        }
        return data;
    }

    private String get(String property) {
        String value = properties.get(property);
        if (value == null) {
            throw new IllegalStateException(material + " has no property '" + property + "'");
        }
        return value;
    }

    private void set(String property, String value) {
        if (!properties.containsKey(property)) {
            throw new IllegalArgumentException(material + " has no property '" + property + "'");
        }
        properties.put(property, value);
    }

    boolean has(String property) {
        return properties.containsKey(property);
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public String getAsString() {
        StringBuilder out = new StringBuilder(material.getKey().asString());
        if (!properties.isEmpty()) {
            out.append('[');
            properties.forEach((key, value) -> out.append(out.charAt(out.length() - 1) == '[' ? "" : ",").append(key).append('=').append(value));
            out.append(']');
        }
        return out.toString();
    }

    @Override
    public Data clone() {
        return new Data(material, new TreeMap<>(properties));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Data data && data.material == material && data.properties.equals(properties);
    }

    @Override
    public int hashCode() {
        return material.hashCode() * 31 + properties.hashCode();
    }

    @Override
    public String toString() {
        return "Data{" + getAsString() + "}";
    }

    // Directional

    @Override
    public BlockFace getFacing() {
        return BlockFace.valueOf(get("facing").toUpperCase(Locale.ROOT));
    }

    @Override
    public void setFacing(BlockFace facing) {
        Set<BlockFace> faces = material == Material.HOPPER ? HOPPER
                : material == Material.BARREL || material == Material.DISPENSER || material == Material.DROPPER ? ALL : HORIZONTAL;
        if (!faces.contains(facing)) {
            throw new IllegalArgumentException("Invalid face " + facing + " for " + material + ". Must be one of " + faces);
        }
        set("facing", facing.name().toLowerCase(Locale.ROOT));
    }

    // Levelled

    @Override
    public void setLevel(int level) {
        if (level < 0 || level > getMaximumLevel()) {
            throw new IllegalArgumentException("level " + level + " is not in 0.." + getMaximumLevel());
        }
        set("level", Integer.toString(level));
    }

    @Override
    public int getMaximumLevel() {
        get("level");
        return material == Material.COMPOSTER ? 8 : 15;
    }

    // Bisected: doors say upper/lower, stairs top/bottom

    @Override
    public void setHalf(Half half) {
        boolean door = material.name().endsWith("_DOOR");
        set("half", half == Half.TOP ? (door ? "upper" : "top") : (door ? "lower" : "bottom"));
    }

    // Bed

    @Override
    public void setPart(Part part) {
        set("part", part.name().toLowerCase(Locale.ROOT));
    }

    // Chest

    @Override
    public Type getType() {
        if (material != Material.CHEST && material != Material.TRAPPED_CHEST) {
            throw new IllegalStateException(material + " has no chest type");
        }
        return Type.valueOf(get("type").toUpperCase(Locale.ROOT));
    }

    @Override
    public void setType(Type type) {
        if (material != Material.CHEST && material != Material.TRAPPED_CHEST) {
            throw new IllegalArgumentException(material + " has no chest type");
        }
        set("type", type.name().toLowerCase(Locale.ROOT));
    }

    // Comparator

    @Override
    public void setMode(Mode mode) {
        set("mode", mode.name().toLowerCase(Locale.ROOT));
    }

    // Crafter

    @Override
    public Orientation getOrientation() {
        return Orientation.valueOf(get("orientation").toUpperCase(Locale.ROOT));
    }

    @Override
    public void setOrientation(Orientation orientation) {
        set("orientation", orientation.name().toLowerCase(Locale.ROOT));
    }
}
