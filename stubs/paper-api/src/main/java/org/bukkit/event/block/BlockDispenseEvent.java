// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

/** A dispenser or dropper is about to dispense an item. */
public class BlockDispenseEvent extends BlockEvent implements Cancellable {
    private final ItemStack item;
    private boolean cancelled;

    public BlockDispenseEvent(Block block, ItemStack dispensed) {
        super(block);
        this.item = dispensed;
    }

    public ItemStack getItem() {
        return item.clone();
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
