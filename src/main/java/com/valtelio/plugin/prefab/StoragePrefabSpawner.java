/*
 * Places prefabs in the world in checked steps. A PrefabBlockWriter is filled with planned blocks
 * at an anchor, canPlaceAll verifies the space, and only then does commit write the blocks. Both
 * spawn paths report through SpawnResult, whose message is set only on failure and whose tier is
 * null for the test prefab and on every failure.
 */
package com.valtelio.plugin.prefab;

import org.bukkit.entity.Player;

/** Places a full storage prefab using player-facing anchor math. */
public final class StoragePrefabSpawner {

    private StoragePrefabSpawner() {
    }

    public static SpawnResult spawn(Player player, StoragePrefabTier tier) {
        // Derives the anchor from the player's position and facing, then continues in the anchor
        // overload.
        return spawn(PrefabAnchor.inFrontOf(player), tier);
    }

    /** Spawn the diagnostic test prefab. */
    public static SpawnResult spawnTest(Player player) {
        var anchor = PrefabAnchor.inFrontOf(player);
        var writer = new PrefabBlockWriter();
        TestPrefabBlueprint.build(anchor, writer);

        if (!writer.canPlaceAll()) {
            return SpawnResult.failed("&cNot enough clear space (need air or plants only).");
        }
        // commit can still fail after the space check has passed, so its result is checked on its
        // own and gets a separate message.
        if (!writer.commit()) {
            return SpawnResult.failed("&cTest prefab placement failed — area may have changed.");
        }
        return SpawnResult.testOk();
    }

    public static SpawnResult spawn(PrefabAnchor anchor, StoragePrefabTier tier) {
        var writer = PrefabBlockWriter.plan(tier, anchor);

        if (!writer.canPlaceAll()) {
            return SpawnResult.failed("&cNot enough clear space (need air or plants only).");
        }
        // Same two-step check as the test path, with a writer planned from the tier instead of a
        // blueprint.
        if (!writer.commit()) {
            return SpawnResult.failed("&cPrefab placement failed — area may have changed.");
        }
        return SpawnResult.ok(tier);
    }

    public record SpawnResult(boolean success, String message, StoragePrefabTier tier) {

        public static SpawnResult ok(StoragePrefabTier tier) {
            return new SpawnResult(true, null, tier);
        }

        /** Test prefab does not have a storage tier. */
        public static SpawnResult testOk() {
            return new SpawnResult(true, null, null);
        }

        public static SpawnResult failed(String message) {
            return new SpawnResult(false, message, null);
        }
    }
}
