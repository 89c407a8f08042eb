package com.valtelio.plugin.prefab;

import org.bukkit.HeightMap;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Snaps prefab free space to whole blocks using the player's facing (horizontal) and terrain height.
 *
 * <p>Coordinates: {@code forward} = steps ahead; {@code right} = steps to the player's right; {@code up} = steps
 * above the origin, or above the ground when following terrain.
 */
public final class PrefabAnchor {

    /** How many whole blocks ahead of the player free space starts. */
    private static final double FORWARD_BLOCKS = 4.0;

    private final World world;
    private final Location origin;
    private final Vector forward;
    private final Vector right;
    private final BlockFace towardPlayer;
    private final boolean followTerrain;

    private PrefabAnchor(
            World world,
            Location origin,
            Vector forward,
            Vector right,
            BlockFace towardPlayer,
            boolean followTerrain) {
        this.world = world;
        this.origin = origin;
        this.forward = forward;
        this.right = right;
        this.towardPlayer = towardPlayer;
        this.followTerrain = followTerrain;
    }

    /**
     * The origin is four blocks ahead of the player, snapped to the block centre, one above the
     * ground there.
     */
    public static PrefabAnchor inFrontOf(Player player) {
        Orientation orientation = orientationFrom(player);
        Location ahead = player.getLocation().clone().add(orientation.forward().clone().multiply(FORWARD_BLOCKS));
        World world = ahead.getWorld();
        int x = ahead.getBlockX();
        int z = ahead.getBlockZ();
        // Loads the chunk so the heightmap lookup below reads real terrain.
        world.getChunkAt(x >> 4, z >> 4);
        int groundY = world.getHighestBlockYAt(x, z, HeightMap.MOTION_BLOCKING_NO_LEAVES);
        Location origin = new Location(world, x + 0.5, groundY + 1, z + 0.5);
        return new PrefabAnchor(world, origin, orientation.forward(), orientation.right(), orientation.towardPlayer(), true);
    }

    /**
     * Anchor at a fixed world origin. Uses the placing player's facing only for
     * forward/right axes — does not follow terrain.
     */
    public static PrefabAnchor fixed(Location origin, Player player) {
        Orientation orientation = orientationFrom(player);
        return new PrefabAnchor(
                origin.getWorld(),
                origin.clone(),
                orientation.forward(),
                orientation.right(),
                orientation.towardPlayer(),
                false);
    }

    /**
     * When following terrain, up counts from the ground of each column separately, so the prefab
     * drapes over uneven ground. With ground at 70, at(0, 0, 2) lands at y = 73. A fixed anchor
     * adds up to the origin's Y.
     */
    public Location at(int forwardSteps, int rightSteps, int upSteps) {
        Location horizontal = origin.clone()
                .add(right.clone().multiply(rightSteps))
                .add(forward.clone().multiply(forwardSteps));
        if (followTerrain) {
            int groundY = world.getHighestBlockYAt(horizontal.getBlockX(), horizontal.getBlockZ(), HeightMap.MOTION_BLOCKING_NO_LEAVES);
            horizontal.setY(groundY + 1 + upSteps);
        } else {
            horizontal.setY(origin.getY() + upSteps);
        }
        return horizontal;
    }

    /** Face toward the block edge facing the player. */
    public BlockFace towardPlayer() {
        return towardPlayer;
    }

    /** Face toward the block edge away from the player. */
    public BlockFace awayFromPlayer() {
        return towardPlayer.getOppositeFace();
    }

    /** Block face on the player's right side. */
    public BlockFace rightFace() {
        return vectorToBlockFace(right);
    }

    public BlockFace leftFace() {
        return vectorToBlockFace(right.clone().multiply(-1));
    }

    /** Block face on the player's left side. */
    public BlockFace rightSupportFaceTowardCrafter() {
        return vectorToBlockFace(right.clone().multiply(-1));
    }

    /** Steps from a grid cell along a world block face. */
    public Location stepAlongFace(int forward, int right, int up, BlockFace face, int steps) {
        int[] stepped = gridStep(forward, right, face, steps);
        return at(stepped[0], stepped[1], up);
    }

    /** Grid {forward, right} after stepping along a horizontal block face. */
    public int[] gridStep(int forward, int right, BlockFace face, int steps) {
        int deltaForward = 0;
        int deltaRight = 0;
        if (face == towardPlayer) {
            deltaForward = -steps;
        } else if (face == awayFromPlayer()) {
            deltaForward = steps;
        } else if (face == vectorToBlockFace(this.right)) {
            deltaRight = steps;
        } else if (face == vectorToBlockFace(this.right.clone().multiply(-1))) {
            deltaRight = -steps;
        }
        return new int[] {forward + deltaForward, right + deltaRight};
    }

    /** Forward grid index after stepping along a horizontal block face (ignores right). */
    public int gridStepForward(int forward, BlockFace face, int steps) {
        // Right and left faces leave the forward index unchanged.
        return gridStep(forward, 0, face, steps)[0];
    }

    public Location origin() {
        // Returns a copy so callers cannot move the anchor.
        return origin.clone();
    }

    /**
     * Snaps the look direction to one of four cardinal faces. Looking straight up or down leaves
     * almost no horizontal part, so SOUTH is used.
     */
    private static Orientation orientationFrom(Player player) {
        Vector look = player.getLocation().getDirection().clone();
        look.setY(0);
        if (look.lengthSquared() < 0.0001) {
            look = new Vector(0, 0, 1);
        }
        look.normalize();
        BlockFace forwardFace = vectorToBlockFace(look);
        Vector forward = faceToUnitVector(forwardFace);
        // Right is forward turned a quarter turn: (x, z) becomes (-z, x), so SOUTH (0, 1) gives
        // WEST (-1, 0).
        Vector right = new Vector(-forward.getZ(), 0, forward.getX()).normalize();
        BlockFace towardPlayer = forwardFace.getOppositeFace();
        return new Orientation(forward, right, towardPlayer);
    }

    /** Block face on the grid from one cell to another (by prefab grid offsets). */
    public BlockFace blockFaceToward(int fromForward, int fromRight, int fromUp, int toForward, int toRight, int toUp) {
        Location from = at(fromForward, fromRight, fromUp);
        Location to = at(toForward, toRight, toUp);
        return blockFaceToward(from, to);
    }

    public static BlockFace blockFaceToward(Location from, Location to) {
        Block fromBlock = from.getBlock();
        Location target = to.getBlock().getLocation();
        // Returns any BlockFace whose offset lands exactly on the target, diagonal faces included.
        for (BlockFace face : BlockFace.values()) {
            if (face == BlockFace.SELF) {
                continue;
            }
            if (fromBlock.getRelative(face).getLocation().equals(target)) {
                return face;
            }
        }
        int dx = target.getBlockX() - fromBlock.getX();
        int dy = target.getBlockY() - fromBlock.getY();
        int dz = target.getBlockZ() - fromBlock.getZ();
        // Fallback: the axis with the largest offset wins. Ties prefer X, then Y.
        if (Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) >= Math.abs(dz)) {
            return dx > 0 ? BlockFace.EAST : BlockFace.WEST;
        }
        if (Math.abs(dy) >= Math.abs(dx) && Math.abs(dy) >= Math.abs(dz)) {
            return dy > 0 ? BlockFace.UP : BlockFace.DOWN;
        }
        return dz > 0 ? BlockFace.SOUTH : BlockFace.NORTH;
    }

    private static Vector faceToUnitVector(BlockFace face) {
        return switch (face) {
            case NORTH -> new Vector(0, 0, -1);
            case SOUTH -> new Vector(0, 0, 1);
            case EAST -> new Vector(1, 0, 0);
            case WEST -> new Vector(-1, 0, 0);
            // vectorToBlockFace only returns cardinal faces, so this default is never reached from
            // orientationFrom.
            default -> new Vector(0, 0, 1);
        };
    }

    private static BlockFace vectorToBlockFace(Vector vector) {
        // On a tie, such as (0.7, 0.7), the Z axis wins and gives SOUTH.
        if (Math.abs(vector.getX()) > Math.abs(vector.getZ())) {
            return vector.getX() > 0 ? BlockFace.EAST : BlockFace.WEST;
        }
        return vector.getZ() > 0 ? BlockFace.SOUTH : BlockFace.NORTH;
    }

    private record Orientation(Vector forward, Vector right, BlockFace towardPlayer) {}
}
