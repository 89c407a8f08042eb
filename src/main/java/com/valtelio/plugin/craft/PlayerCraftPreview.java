/*
 * Refreshes the preview of player (non-crafter) crafting inventories in three steps. It makes sure
 * the recipes for the matrix are registered, then lets CraftPrepareFinalizer set the result, and
 * finally clears a Valtelio result that no longer fits the current matrix. The stale check runs
 * last so that it judges the recipe as it stands after the finalizer.
 */
package com.valtelio.plugin.craft;

import com.valtelio.plugin.policy.CompressionPolicyService;

import java.util.Optional;

import org.bukkit.Keyed;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/** Keeps player crafting previews aligned with the compression policy. */
public final class PlayerCraftPreview {

    private PlayerCraftPreview() {}

    public static void refresh(
            @NotNull Inventory inventory,
            @NotNull BlockManifest manifest,
            @NotNull CompressedItemService items,
            @NotNull CompressionPolicyService policy,
            @NotNull CompressionRecipeRegistry registry) {
        if (CraftingMatrixView.isCrafterGrid(inventory)) {
            return;
        }
        Optional<ItemStack[]> matrix = CraftingMatrixView.matrix(inventory);
        // Returns when no matrix can be read or the inventory is not a CraftingInventory; the
        // pattern variable gives the typed view used below.
        if (matrix.isEmpty() || !(inventory instanceof CraftingInventory crafting)) {
            return;
        }
        registry.ensureForPlayerCraft(matrix.get(), manifest, items, policy);
        CraftPrepareFinalizer.apply(crafting, matrix.get(), manifest, items, policy);
        reconcileStaleValtelioRecipe(crafting, matrix.get(), manifest, items, policy, registry);
    }

    /**
     * Clears the result when the matched Valtelio recipe no longer fits an eligible operation on
     * this matrix.
     */
    private static void reconcileStaleValtelioRecipe(
            @NotNull CraftingInventory crafting,
            @NotNull ItemStack[] matrix,
            @NotNull BlockManifest manifest,
            @NotNull CompressedItemService items,
            @NotNull CompressionPolicyService policy,
            @NotNull CompressionRecipeRegistry registry) {
        // Only keyed recipes can be checked against the registry; any other recipe is left as it
        // is.
        if (!(crafting.getRecipe() instanceof Keyed keyed)) {
            return;
        }
        if (!registry.isValtelioRecipe(keyed.getKey())) {
            return;
        }
        Optional<CraftOperation> operation = CraftMatrixAnalyzer.analyze(matrix, manifest, items, policy);
        // The result stays when the matrix still analyzes to an operation that the policy and
        // manifest allow.
        if (operation.isPresent()
                && CompressionRecipeRegistry.isOperationEligible(operation.get(), manifest, policy)) {
            return;
        }

        // The registry is told about the stale key first, and then the visible result is cleared,
        // so the player cannot take an output that is no longer valid.
        registry.reconcileStaleMatch(keyed.getKey(), matrix, manifest, items, policy);
        crafting.setResult(null);
    }
}
