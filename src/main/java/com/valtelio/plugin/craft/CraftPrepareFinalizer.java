/*
 * Sets the result slot of a crafting grid from its contents. The analyzer decides the operation.
 * When there is one, the first viewer, if a player, is checked against policy, and the result is
 * then either cleared with a denial notice or set to the created item. When there is none, the
 * result is cleared only if the grid holds a compressed item, so results for plain grids are left
 * as they were.
 */
package com.valtelio.plugin.craft;

import com.valtelio.plugin.policy.CompressionPolicyService;
import com.valtelio.plugin.policy.PolicyVerdict;

import java.util.Optional;

import org.bukkit.entity.Player;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/** Applies the final recipe-output decision for a crafting grid. */
public final class CraftPrepareFinalizer {

    private CraftPrepareFinalizer() {
    }

    public static void apply(@NotNull CraftingInventory crafting, @NotNull ItemStack[] matrix,
                             @NotNull BlockManifest manifest, @NotNull CompressedItemService items,
                             @NotNull CompressionPolicyService policy) {
        // Computed up front because it only matters when no operation is found.
        boolean compressedPresent = CraftMatrixSignals.containsCompressed(matrix, items);
        Optional<CraftOperation> operation = CraftMatrixAnalyzer.analyze(matrix, manifest, items, policy);

        if (operation.isPresent()) {
            CraftOperation op = operation.get();
            Player player = craftingPlayer(crafting);
            // With no player viewing, policy evaluation is skipped and the result is still set.
            if (player != null) {
                PolicyVerdict verdict = policy.evaluate(player, op);
                if (!verdict.allowed()) {
                    crafting.setResult(null);
                    policy.notifyDenial(player, verdict);
                    return;
                }
            }
            crafting.setResult(items.create(op));
            return;
        }

        // Clearing here stops a compressed ingredient from showing any other recipe's output.
        if (compressedPresent) {
            crafting.setResult(null);
        }
    }

    private static Player craftingPlayer(@NotNull CraftingInventory inventory) {
        if (inventory.getViewers().isEmpty()) {
            return null;
        }
        // Only the first viewer is considered; a non-player viewer counts as no player.
        return inventory.getViewers().getFirst() instanceof Player player ? player : null;
    }
}
