// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.CraftingRecipe;
import org.bukkit.inventory.ItemStack;

/** A powered crafter is about to craft. */
public class CrafterCraftEvent extends BlockEvent implements Cancellable {
    private final CraftingRecipe recipe;
    private ItemStack result;
    private boolean cancelled;

    public CrafterCraftEvent(Block theBlock, CraftingRecipe recipe, ItemStack result) {
        super(theBlock);
        this.recipe = recipe;
        this.result = result;
    }

    public CraftingRecipe getRecipe() {
        return recipe;
    }

    public ItemStack getResult() {
        return result.clone();
    }

    /**
     * A null result is stored without the check Bukkit makes to reject it, and getResult then
     * fails on result.clone().
     */
    public void setResult(ItemStack result) {
        this.result = result;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
