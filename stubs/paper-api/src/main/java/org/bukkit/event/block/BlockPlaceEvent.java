// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/** A player places a block. */
public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private final ItemStack itemInHand;
    private final Player player;
    private final EquipmentSlot hand;
    private boolean cancelled;

    /**
     * replacedState and placedAgainst are dropped, whereas Paper keeps them for
     * getBlockReplacedState and getBlockAgainst; there is no canBuild here either.
     */
    public BlockPlaceEvent(Block placedBlock, BlockState replacedState, Block placedAgainst, ItemStack itemInHand,
                           Player thePlayer, EquipmentSlot hand) {
        super(placedBlock);
        this.itemInHand = itemInHand;
        this.player = thePlayer;
        this.hand = hand;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public EquipmentSlot getHand() {
        return hand;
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
