/*
 * Builds a point-in-time index of a player inventory's occupied slots so later lookups by material
 * and merge key need not re-read the inventory. fromInventory walks every slot that
 * PlayerInventoryAccess accepts as indexed with the off hand excluded, and records slot number,
 * material and cached merge key at the same position in three parallel lists. The off-hand item is
 * kept apart in its own type and key fields. matchingIndexedSlots and offHandMatches answer from
 * that snapshot, so they reflect the inventory as it was when the indexer was built.
 * bruteForceMatchingSlots applies the same slot filter to the live inventory instead.
 */
package com.valrerex.bukkit.inventory.index;

import com.valrerex.bukkit.inventory.PlayerInventoryAccess;
import com.valrerex.bukkit.item.StackMergeKey;
import com.valrerex.bukkit.item.StackMergeKeyCache;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.NotNull;

/**
 * Snapshots a {@link PlayerInventory}'s non-empty slots with their material and merge key so
 * matching slots can be looked up without re-reading the inventory.
 */
public final class InventorySlotIndexer
{
    /**
     * These three lists are parallel: entry i of each describes the same slot, so every add must
     * touch all three together to keep them aligned.
     */
    private final List<Integer> indexedSlots = new ArrayList<>();
    private final List<Material> slotTypes = new ArrayList<>();
    private final List<StackMergeKey> slotKeys = new ArrayList<>();

    /**
     * An empty off hand leaves the type as AIR and offHandKey null, and offHandMatches treats the
     * null key as nothing to match.
     */
    private Material offHandType = Material.AIR;
    private StackMergeKey offHandKey;

    private InventorySlotIndexer()
    {
    }

    /** Snapshots non-empty indexed slots (excluding the off hand, which is tracked separately). */
    public static @NotNull InventorySlotIndexer fromPlayer( @NotNull Player player )
    {
        return fromInventory( player.getInventory() );
    }

    /** Snapshots non-empty indexed slots (excluding the off hand, which is tracked separately). */
    public static @NotNull InventorySlotIndexer fromInventory( @NotNull PlayerInventory inventory )
    {
        InventorySlotIndexer indexer = new InventorySlotIndexer();
        int size = inventory.getSize();
        // The inventory size is passed to the slot filter as well, so which slot numbers count as
        // indexed is decided relative to this inventory's size.
        for ( int slot = 0; slot < size; slot++ )
        {
            if ( !PlayerInventoryAccess.isIndexedSlotExcludingOffHand( slot, size ) )
                continue;
            ItemStack stack = inventory.getItem( slot );
            // Null and air slots are left out, so the lists hold only occupied slots.
            if ( stack == null || stack.getType().isAir() )
                continue;
            indexer.indexedSlots.add( slot );
            indexer.slotTypes.add( stack.getType() );
            indexer.slotKeys.add( StackMergeKeyCache.of( stack ) );
        }

        ItemStack offHand = inventory.getItemInOffHand();
        if ( offHand != null && !offHand.getType().isAir() )
        {
            indexer.offHandType = offHand.getType();
            indexer.offHandKey = StackMergeKeyCache.of( offHand );
        }
        return indexer;
    }

    /**
     * Fills the parallel lists straight from arrays, copying entry i of each. Only slots.length
     * drives the loop, so the three arrays are expected to share one length. No off-hand data is
     * set.
     */
    static @NotNull InventorySlotIndexer forIndexedSlots(
        @NotNull int[] slots,
        @NotNull Material[] types,
        @NotNull StackMergeKey[] keys )
    {
        InventorySlotIndexer indexer = new InventorySlotIndexer();
        for ( int i = 0; i < slots.length; i++ )
        {
            indexer.indexedSlots.add( slots[ i ] );
            indexer.slotTypes.add( types[ i ] );
            indexer.slotKeys.add( keys[ i ] );
        }
        return indexer;
    }

    /** Slots whose material and merge identity match the moving stack. */
    public @NotNull List<Integer> matchingIndexedSlots( @NotNull StackMergeKey mergeKey, @NotNull Material type )
    {
        List<Integer> matches = new ArrayList<>();
        for ( int i = 0; i < indexedSlots.size(); i++ )
        {
            // The material is compared first as a cheap filter before the key comparison. Matches
            // come back in the order the slots were indexed.
            if ( slotTypes.get( i ) != type )
                continue;
            if ( slotKeys.get( i ).matches( mergeKey ) )
                matches.add( indexedSlots.get( i ) );
        }
        return matches;
    }

    public boolean offHandMatches( @NotNull StackMergeKey mergeKey, @NotNull Material type )
    {
        // The null check comes first, so an empty off hand never matches and the key is never
        // dereferenced while null.
        return offHandKey != null
            && offHandType == type
            && offHandKey.matches( mergeKey );
    }

    /** Full scan of indexed slots without using a snapshot. */
    public static @NotNull List<Integer> bruteForceMatchingSlots(
        @NotNull PlayerInventory inventory,
        @NotNull StackMergeKey mergeKey,
        @NotNull Material type )
    {
        List<Integer> matches = new ArrayList<>();
        int size = inventory.getSize();
        for ( int slot = 0; slot < size; slot++ )
        {
            if ( !PlayerInventoryAccess.isIndexedSlotExcludingOffHand( slot, size ) )
                continue;
            ItemStack stack = inventory.getItem( slot );
            // Unlike the snapshot, this reads live stacks, so any change made after a snapshot was
            // taken shows up here.
            if ( stack == null || stack.getType() != type )
                continue;
            // The key is checked against the live stack with matchesStack rather than against a
            // cached key.
            if ( mergeKey.matchesStack( stack ) )
                matches.add( slot );
        }
        return matches;
    }
}
