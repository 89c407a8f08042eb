/*
 * Sorts one array of slots in several ways and inserts into it, checking the slot contents after
 * each step. Sorting merges equal items into piles of at most their stack size, puts the piles
 * first in mode order and leaves the empty slots as null at the end. insertSorted tops up partial
 * piles and fills free slots, then returns what did not fit, or null when everything fit.
 */
package com.valrerex.bukkit.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.valrerex.bukkit.inventory.InventoryItemSort.SortMode;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** J20f: another plug-in sorts a container's slots and inserts into the sorted view. */
class InventoryItemSortIT {
    /**
     * Shows a slot as its name and amount, or - when the slot is null.
     */
    private static String pile(ItemStack stack) {
        return stack == null ? "-" : stack.getType().name().toLowerCase() + " " + stack.getAmount();
    }

    private static List<String> describe(ItemStack[] slots) {
        return Arrays.stream(slots).map(InventoryItemSortIT::pile).toList();
    }

    @Test
    void sortMergesPilesAndOrdersThemThenInsertsInPlaceUntilFull() {
        ItemStack[] slots = {
            new ItemStack(Material.STONE, 10), new ItemStack(Material.DIRT, 40), null,
            new ItemStack(Material.BREAD, 5), new ItemStack(Material.DIRT, 40), new ItemStack(Material.AIR),
        };
        // Kept to show that sort writes copies: this stack still holds 40 after its dirt is merged
        // into piles of 64 and 16.
        ItemStack caller = slots[1];

        InventoryItemSort.sort(slots);
        // The default order is by name, ascending: the two dirt piles of 40 make 80, split as 64
        // then 16, and the null and air slots end as null.
        assertEquals(List.of("bread 5", "dirt 64", "dirt 16", "stone 10", "-", "-"), describe(slots));
        assertEquals(40, caller.getAmount(), "the piles are copies");

        // Ascending quantity puts the 16 dirt before the 64.
        InventoryItemSort.sort(slots, SortMode.QUANTITY, false);
        assertEquals(List.of("bread 5", "stone 10", "dirt 16", "dirt 64", "-", "-"), describe(slots));

        InventoryItemSort.sort(slots, SortMode.NAME, true);
        ItemStack cobblestone = new ItemStack(Material.COBBLESTONE, 70);
        assertNull(InventoryItemSort.insertSorted(slots, cobblestone, SortMode.NAME, true, ItemStack::getMaxStackSize));
        // The inserted stack keeps its own 70; the slots get 64 and 6 placed in name order, which
        // pushes stone into the last slot.
        assertEquals(70, cobblestone.getAmount());
        assertEquals(List.of("bread 5", "cobblestone 64", "cobblestone 6", "dirt 64", "dirt 16", "stone 10"), describe(slots));

        assertNull(InventoryItemSort.insertSorted(slots, new ItemStack(Material.DIRT, 48), SortMode.NAME, true, ItemStack::getMaxStackSize));
        assertEquals("dirt 64", describe(slots).get(4), "tops up the partial pile");
        // Every slot is now taken and both dirt piles are full, so all three items come back.
        ItemStack left = InventoryItemSort.insertSorted(slots, new ItemStack(Material.DIRT, 3), SortMode.NAME, true, ItemStack::getMaxStackSize);
        assertEquals("dirt 3", pile(left), "no room left");

        ItemStack[] crowded = {new ItemStack(Material.STONE, 100), new ItemStack(Material.DIRT, 100)};
        InventoryItemSort.sort(crowded);
        // Splitting 200 items into piles of 64 would need four slots and only two exist, so the
        // piles keep 100 each and are only reordered.
        assertEquals(List.of("dirt 100", "stone 100"), describe(crowded), "piles that would not fit are not split");
    }
}
