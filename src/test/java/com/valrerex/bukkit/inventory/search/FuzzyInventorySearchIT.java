/*
 * Checks FuzzyInventorySearch.matchingSlotIndices, which returns slot indices ranked by match
 * quality, and InventorySearchFields, which extracts the searchable text of one stack. The six
 * test slots mix plain stacks, a named one, one with lore, a null and an air stack. A plain query
 * is scored across all fields. A leading #, $, ! or @ narrows the query to one field, as the
 * single-slot results show.
 */
package com.valrerex.bukkit.inventory.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/** J20f: another plug-in searches an inventory's slots by a typed query, best match first. */
class FuzzyInventorySearchIT {
    /**
     * Builds a stack with an optional display name and one lore line; a null argument leaves that
     * field unset.
     */
    private static ItemStack item(Material type, String name, String lore) {
        ItemStack stack = new ItemStack(type);
        ItemMeta meta = stack.getItemMeta();
        if (name != null) {
            meta.setDisplayName(name);
        }
        if (lore != null) {
            meta.setLore(List.of(lore));
        }
        stack.setItemMeta(meta);
        return stack;
    }

    @Test
    void ranksSlotsByHowWellTheyMatchAndPrefixesPickTheField() {
        // Slot 0 is null and slot 3 is air; neither appears in any expected result.
        ItemStack[] slots = {
            null,
            new ItemStack(Material.OAK_PLANKS, 4),
            item(Material.IRON_AXE, "§6Oak Slayer", null),
            new ItemStack(Material.AIR),
            new ItemStack(Material.OAK_LOG, 2),
            item(Material.STONE, null, "Cut from an oak log"),
        };

        InventorySearchFields axe = InventorySearchFields.from(slots[2]);
        // The searchable name is lowercased, drops the formatting code and ends with the words of
        // the item type.
        assertEquals("oak slayer iron axe", axe.displayName());
        // Namespace matching ignores case but needs the whole namespace, not a prefix of it.
        assertTrue(axe.hasNamespace("Minecraft") && !axe.hasNamespace("mine"));

        // Exact name 100, lore phrase 85, then one token of two (45) in slot order.
        assertEquals(List.of(4, 5, 1, 2), FuzzyInventorySearch.matchingSlotIndices(slots, "oak log"));
        // Judging by which single slot each query returns, # matches the type key, $ the lore, !
        // the display name and @ a namespaced id.
        assertEquals(List.of(4), FuzzyInventorySearch.matchingSlotIndices(slots, "#oak_log"));
        assertEquals(List.of(5), FuzzyInventorySearch.matchingSlotIndices(slots, "$oak"));
        assertEquals(List.of(2), FuzzyInventorySearch.matchingSlotIndices(slots, "!slayer"));
        assertEquals(List.of(1), FuzzyInventorySearch.matchingSlotIndices(slots, "@minecraft:planks"));
        assertEquals(List.of(), FuzzyInventorySearch.matchingSlotIndices(slots, "@alloys"));
        // A blank query matches nothing rather than every slot.
        assertEquals(List.of(), FuzzyInventorySearch.matchingSlotIndices(slots, "  "));
        assertFalse(FuzzyInventorySearch.matches(slots[1], "slayer"));
    }
}
