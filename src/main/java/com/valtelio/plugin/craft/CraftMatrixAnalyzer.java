/*
 * Classifies a crafting grid as one compress or decompress operation, or as none. analyze walks
 * every occupied slot and resolves it to a block id, level and prototype bytes, either from a
 * compressed item or as a plain item. It rejects the whole grid as soon as a slot fails policy or
 * exclusivity or differs from the first slot, then chooses the operation from the number of filled
 * slots. maxBatch tells how many times that operation can repeat on the same grid, which is the
 * bound CraftMatrix.consume expects.
 */
package com.valtelio.plugin.craft;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.policy.CompressionPolicyService;

import java.util.Optional;

import org.bukkit.inventory.ItemStack;

/** Pure matrix analysis — no Bukkit mutations. */
public final class CraftMatrixAnalyzer {

    private CraftMatrixAnalyzer() {
    }

    public static Optional<CraftOperation> analyze(ItemStack[] matrix, BlockManifest manifest,
            CompressedItemService service, CompressionPolicyService policy) {
        if (matrix == null || matrix.length == 0) {
            return Optional.empty();
        }

        int filled = 0;
        String blockId = null;
        int level = -1;
        byte[] prototype = null;

        byte[] matchKey = null;
        for (ItemStack stack : matrix) {
            if (stack == null || stack.getType().isAir()) {
                continue;
            }
            filled++;

            // Compressed items carry their own block id, level and prototype; other stacks take
            // the plain-item branch.
            Optional<CompressedStack> compressed = service.parse(stack);
            String slotBlockId;
            int slotLevel;
            byte[] slotPrototype;
            byte[] slotMatch;

            if (compressed.isPresent()) {
                CompressedStack parsed = compressed.get();
                ValtelioPlugin plugin = ValtelioPlugin.getInstance();
                // With a plugin instance, the parsed id is mapped to its policy key using the
                // prototype; without one, the stored id is used as is.
                slotBlockId = plugin == null
                        ? parsed.blockId()
                        : ItemTypeId.resolvePolicyKey(parsed.blockId(), parsed.prototype(), plugin);
                slotLevel = parsed.level();
                slotPrototype = parsed.prototype();
                // For a compressed stack the stored prototype is both what the output carries and
                // what every other slot must match.
                slotMatch = slotPrototype;
                if (!policy.isBlockListed(slotBlockId)) {
                    return Optional.empty();
                }
            } else {
                Optional<String> plain = service.plainBlockId(stack);
                if (plain.isEmpty()) {
                    return Optional.empty();
                }
                slotBlockId = plain.get();
                // For custom ids, exclusivity is checked against the id of the stack's material;
                // for other ids, the id itself is used.
                String exclusivityId = ItemTypeId.isCustom(slotBlockId)
                        ? CompressedItemService.materialToBlockId(stack.getType())
                        : slotBlockId;
                if (manifest.hasRecipeExclusivity(exclusivityId)) {
                    return Optional.empty();
                }
                if (!policy.isBlockListed(slotBlockId)) {
                    return Optional.empty();
                }
                // Plain items count as level 0. The match key is captured from the whole stack,
                // while an output prototype is kept only for custom ids, so ordinary blocks carry
                // null.
                slotLevel = 0;
                slotMatch = service.capturePrototype(stack);
                slotPrototype = ItemTypeId.isCustom(slotBlockId) ? service.captureVisualPrototype(stack) : null;
            }

            // The first occupied slot sets the reference. Each later slot must share its id, level
            // and match key, so a level-0 and a level-1 stack of the same block in one grid return
            // empty.
            if (blockId == null) {
                blockId = slotBlockId;
                level = slotLevel;
                prototype = slotPrototype;
                matchKey = slotMatch;
            } else if (!blockId.equals(slotBlockId) || level != slotLevel) {
                return Optional.empty();
            } else if (!ItemPrototypeCodec.matches(matchKey, slotMatch)) {
                return Optional.empty();
            }
        }

        // Exactly nine filled slots compress unless the level already reaches the block's max
        // output tier. Example: with a max of 5, level 4 compresses to 5, but level 5 returns
        // empty.
        if (filled == 9) {
            if (level >= policy.maxOutputTier(blockId)) {
                return Optional.empty();
            }
            return Optional.of(CraftOperation.compress(blockId, level, prototype));
        }

        // A single filled slot decompresses only at level 1 or higher, so plain items never
        // decompress. Two to eight filled slots return empty, and a four-slot grid can never reach
        // nine.
        if (filled == 1 && level >= 1) {
            return Optional.of(CraftOperation.decompress(blockId, level, prototype));
        }

        return Optional.empty();
    }

    /** Maximum consecutive crafts possible from the current matrix. */
    public static int maxBatch(ItemStack[] matrix, CraftOperation operation) {
        // Compression needs every slot filled, so any empty slot gives 0. Example: eight slots of
        // 64 and one of 12 allow 12 crafts.
        if (operation.type() == CraftOperation.Type.COMPRESS) {
            int min = Integer.MAX_VALUE;
            int filled = 0;
            for (ItemStack stack : matrix) {
                if (stack == null || stack.getType().isAir()) {
                    return 0;
                }
                filled++;
                min = Math.min(min, stack.getAmount());
            }
            // A four-slot grid stops at four filled slots and yields 0, and an empty array leaves
            // min at MAX_VALUE and also yields 0.
            return filled == 9 && min != Integer.MAX_VALUE ? min : 0;
        }
        // Decompression repeats as many times as the first occupied slot holds items, which is the
        // same slot that consume reduces.
        for (ItemStack stack : matrix) {
            if (stack != null && !stack.getType().isAir()) {
                return stack.getAmount();
            }
        }
        return 0;
    }
}
