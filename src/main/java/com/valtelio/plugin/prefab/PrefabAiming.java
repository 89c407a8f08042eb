/*
 * Ray-traces up to 16 blocks from the player, ignoring fluids, and anchors at the block adjacent
 * to the face that was hit. The anchor is fixed rather than terrain-following, and its axes come
 * from the player's facing. When nothing is hit, the result is empty.
 */
package com.valtelio.plugin.prefab;

import java.util.Optional;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;

/**
 * Builds a placement anchor at the block next to the face the player is aiming at.
 */
public final class PrefabAiming {

    private static final int AIM_RANGE = 16;

    private PrefabAiming() {}

    public static Optional<PrefabAnchor> aim(Player player) {
        RayTraceResult trace = player.rayTraceBlocks(AIM_RANGE, FluidCollisionMode.NEVER);
        if (trace == null || trace.getHitBlock() == null) {
            return Optional.empty();
        }
        Block hit = trace.getHitBlock();
        BlockFace face = trace.getHitBlockFace();
        if (face == null) {
            // If no hit face is reported, the anchor falls back to the block above the hit block.
            face = BlockFace.UP;
        }
        Block anchorBlock = hit.getRelative(face);
        Location locationAnchor = anchorBlock.getLocation().add(0.5, 0.0, 0.5);
        // Loads the anchor's chunk; shifting a block coordinate right by 4 gives its chunk
        // coordinate.
        anchorBlock.getWorld().getChunkAt(anchorBlock.getX() >> 4, anchorBlock.getZ() >> 4);
        return Optional.of(PrefabAnchor.fixed(locationAnchor, player));
    }
}
