package com.valrerex.bukkit.inventory.hopper;

import com.valrerex.bukkit.item.StackMergeIdentity;

import java.util.function.Function;

import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collector-inventory backing-store step for hopper {@link InventoryMoveItemEvent} handlers.
 *
 * <p>When anything is absorbed the move is cancelled and only the absorbed quantity is removed from
 * the source; the moving stack is cleared ({@link #clearMovingStack}) once the full absorbed amount
 * has been deducted. Leftover is judged against the given moving stack size in
 * {@link AbsorbResult#rejectedFullStack(ItemStack)}.
 */
public final class HopperBackingMoves
{
    /**
     * Result of {@link #absorbIntoBacking}.
     *
     * @param absorbed items taken into the backing store (0 if nothing moved).
     * @param deducted items actually removed from the source inventory (at most {@code absorbed}).
     * @param leftover items that did not fit (null when the whole stack was absorbed).
     */
    public record AbsorbResult(int absorbed, int deducted, @Nullable ItemStack leftover)
    {
        /**
         * True whenever at least one unit entered the backing store, even if none of it was
         * deducted from the source.
         */
        public boolean changed() { return absorbed > 0; }

        public boolean fullyDeducted() { return deducted >= absorbed; }

        /**
         * Units absorbed but never removed from the source, floored at 0; e.g. absorbed 10,
         * deducted 7 gives 3.
         */
        public int rollbackAmount() { return Math.max( 0, absorbed - deducted ); }

        /**
         * True only when the leftover is at least the size of the moving stack, i.e. nothing fit;
         * e.g. moving 64, leftover 64. False for an empty moving stack or a null leftover.
         */
        public boolean rejectedFullStack( @Nullable ItemStack moving )
        {
            if ( moving == null || moving.getType().isAir() || leftover == null )
                return false;
            return leftover.getAmount() >= moving.getAmount();
        }

        public static @NotNull AbsorbResult none( @Nullable ItemStack leftover )
        {
            return new AbsorbResult( 0, 0, leftover );
        }
    }

    private HopperBackingMoves() { }

    /** Clears the {@link InventoryMoveItemEvent#getItem() moving item} in place by setting its amount to zero. */
    public static void clearMovingStack( @NotNull InventoryMoveItemEvent event )
    {
        ItemStack moving = event.getItem();
        if ( moving != null )
            moving.setAmount( 0 );
    }

    /**
     * Tries to absorb the item being pulled from {@code event.getSource()} into the backing store.
     *
     * <p>When anything is absorbed, cancels the event and removes the absorbed quantity from the source,
     * draining matching stacks manually where the source did not already shrink. The moving stack is
     * cleared once the whole absorbed amount is deducted.
     *
     * @param insert attempts to place the item in the backing store and returns whatever did not fit.
     */
    public static @NotNull AbsorbResult absorbIntoBacking( @NotNull InventoryMoveItemEvent event,
                                                           @NotNull Function<ItemStack, @Nullable ItemStack> insert )
    {
        ItemStack moving = event.getItem();
        if ( moving == null || moving.getType().isAir() )
            return AbsorbResult.none( null );

        Inventory source = event.getSource();
        int transferAmount = moving.getAmount();
        /*
         * Sample the source before and after inserting so only the part not already removed from the
         * source is deducted manually.
         */
        int sourceBefore = countMergeable( source, moving );

        // The callback gets a clone, so changes it makes to its argument do not reach the event's
        // moving stack, which is still the counting template below.
        ItemStack leftover = insert.apply( moving.clone() );
        // A null or air leftover counts as everything absorbed.
        int remaining = (leftover != null && !leftover.getType().isAir())
            ? leftover.getAmount()
            : 0;
        // E.g. moving 16, leftover 6 gives absorbed 10.
        int absorbed = transferAmount - remaining;
        // Nothing absorbed: the event stays uncancelled and the source is untouched, so the normal
        // move goes ahead.
        if ( absorbed <= 0 )
            return AbsorbResult.none( leftover );

        int sourceAfter = countMergeable( source, moving );
        // Whatever the source already lost during insert is not deducted again; e.g. before 20,
        // after 16, absorbed 10 gives alreadyRemoved 4 and stillNeeded 6. Floored at 0 so a source
        // that grew counts as nothing removed.
        int alreadyRemoved = Math.max( 0, sourceBefore - sourceAfter );
        int stillNeeded = Math.max( 0, absorbed - alreadyRemoved );
        int manuallyRemoved = stillNeeded > 0
            ? deductSimilar( source, moving, stillNeeded )
            : 0;
        // Capped so deducted never exceeds absorbed.
        int deducted = Math.min( absorbed, alreadyRemoved + manuallyRemoved );

        if ( absorbed > 0 )
        {
            // Cancelling stops the normal hopper move, so the items are not delivered to the
            // destination in addition to being absorbed.
            event.setCancelled( true );
            // On a shortfall the moving stack keeps its amount; the shortfall is reported through
            // rollbackAmount.
            if ( deducted >= absorbed )
                clearMovingStack( event );
        }
        // Leftover is returned only when some units stayed behind.
        return new AbsorbResult( absorbed, deducted, remaining > 0 ? leftover : null );
    }

    /**
     * Removes up to {@code amount} merge-compatible units from {@code inventory}. Same-material stacks
     * with different merge identity (e.g. bunny vs wolf spawn eggs) are skipped.
     *
     * @return units actually removed (may be less than {@code amount} if the inventory ran dry).
     */
    public static int deductSimilar( @NotNull Inventory inventory, @NotNull ItemStack template, int amount )
    {
        // A non-positive amount or an air template removes nothing.
        if ( amount <= 0 || template.getType().isAir() )
            return 0;

        int remaining = amount;
        // Slots are drained in ascending order until the amount is met.
        for ( int slot = 0; slot < inventory.getSize(); slot++ )
        {
            ItemStack stack = inventory.getItem( slot );
            if ( stack == null || stack.getType().isAir() )
                continue;
            if ( !StackMergeIdentity.mergeable( template, stack ) )
                continue;

            int take = Math.min( remaining, stack.getAmount() );
            int after = stack.getAmount() - take;
            if ( after <= 0 )
            {
                // A fully taken stack is replaced with null so the slot becomes empty.
                inventory.setItem( slot, null );
            }
            else
            {
                stack.setAmount( after );
            }
            remaining -= take;
            if ( remaining <= 0 )
                break;
        }
        // May be short; e.g. amount 10 with only 7 matching units returns 7.
        return amount - remaining;
    }

    /** Total amount of merge-compatible items in {@code inventory}. */
    static int countMergeable( @NotNull Inventory inventory, @NotNull ItemStack template )
    {
        // An air template counts nothing, matching deductSimilar.
        if ( template.getType().isAir() )
            return 0;
        int total = 0;
        for ( int slot = 0; slot < inventory.getSize(); slot++ )
        {
            ItemStack stack = inventory.getItem( slot );
            if ( stack == null || stack.getType().isAir() )
                continue;
            if ( StackMergeIdentity.mergeable( template, stack ) )
                total += stack.getAmount();
        }
        return total;
    }
}
