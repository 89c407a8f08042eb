package com.valtelio.plugin.craft;

import com.valtelio.plugin.policy.CompressionPolicyService;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** Ensures compression recipes exist for the grid currently in a crafter. */
public final class CrafterCraftPreview {

    private CrafterCraftPreview() {
    }

    /** Discovers recipe keys for the crafter's current 3×3 grid (no-op outside crafter inventories). */
    public static void refresh(Inventory inventory, BlockManifest manifest, CompressedItemService items,
                               CompressionPolicyService policy, CompressionRecipeRegistry recipes) {
        if (!CraftingMatrixView.isCrafterGrid(inventory)) {
            return;
        }
        CraftingMatrixView.matrix(inventory).ifPresent(stacks ->
                recipes.ensureForMatrix(stacks, manifest, items, policy));
    }
}
