/*
 * Covers four item helpers. StackMergeIdentity, StackMergeKeyPlace and StackMergeKeyCollect treat
 * stacks of one type as mergeable even when their custom names differ. ItemOperationalWear
 * compares stacks apart from damage, ItemStampLore edits lore as strings, and
 * StackPersistentDataWrite reads and writes string data. Only the merge test starts a server,
 * because placing and collecting need a player with an open chest view; the other tests work on
 * bare stacks.
 */
package com.valrerex.bukkit.item;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valrerex.bukkit.LibraryServer;

import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.ItemLore;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J20i: another plug-in merges stacks by their merge key, compares stacks ignoring wear and writes persistent data. */
class ItemMergeWearDataIT {
    @TempDir
    Path root;

    /**
     * Sets the custom name as a data component, so the stack differs from a plain one only by its
     * name.
     */
    private static ItemStack named(Material type, int amount, String name) {
        ItemStack stack = new ItemStack(type, amount);
        stack.setData(DataComponentTypes.CUSTOM_NAME, Component.text(name));
        return stack;
    }

    @Test
    void stacksDifferingOnlyInNameArePlacedOntoASlotAndCollectedToTheCursor() {
        // A custom name does not block merging, but a different type does.
        assertTrue(StackMergeIdentity.mergeable(new ItemStack(Material.DIAMOND), named(Material.DIAMOND, 1, "Shiny")));
        assertFalse(StackMergeIdentity.mergeable(new ItemStack(Material.DIAMOND), new ItemStack(Material.EMERALD)));
        try (LibraryServer server = LibraryServer.start(root)) {
            Player steve = server.server.join("Steve");
            Inventory chest = server.server.createInventory(null, 27, "Chest");
            InventoryView view = steve.openInventory(chest);

            chest.setItem(0, new ItemStack(Material.DIAMOND, 60));
            steve.setItemOnCursor(named(Material.DIAMOND, 10, "Shiny"));
            // A right click places one item: the slot goes from 60 to 61 and the named cursor from
            // 10 to 9.
            assertTrue(StackMergeKeyPlace.tryPlaceOntoSlot(steve, view, 0, ClickType.RIGHT));
            assertEquals(61, chest.getItem(0).getAmount());
            // A left click fills the slot to its limit: 61 + 3 = 64, leaving 9 − 3 = 6 on the
            // cursor.
            assertTrue(StackMergeKeyPlace.tryPlaceOntoSlot(steve, view, 0, ClickType.LEFT));
            assertEquals(64, chest.getItem(0).getAmount());
            assertEquals(6, steve.getItemOnCursor().getAmount());
            assertFalse(StackMergeKeyPlace.tryPlaceOntoSlot(steve, view, 0, ClickType.LEFT), "the slot is full");

            steve.setItemOnCursor(null);
            // Diamonds sit in chest slot 0 and in player inventory slot 9, beside emeralds that
            // must not be gathered.
            chest.setItem(0, new ItemStack(Material.DIAMOND, 10));
            chest.setItem(1, new ItemStack(Material.EMERALD, 5));
            steve.getInventory().setItem(9, new ItemStack(Material.DIAMOND, 30));
            // Collection reaches into both the chest and the player's own inventory: 10 + 30 = 40,
            // and each emptied slot reads back as null.
            assertTrue(StackMergeKeyCollect.collectToCursor(steve, view, new ItemStack(Material.DIAMOND)));
            // The cursor was empty, so the collected stack equals a plain diamond stack of 40.
            assertEquals(new ItemStack(Material.DIAMOND, 40), steve.getItemOnCursor());
            assertNull(chest.getItem(0));
            assertNull(steve.getInventory().getItem(9));
            assertEquals(new ItemStack(Material.EMERALD, 5), chest.getItem(1));

            // With a named cursor of 60, collecting plain diamonds stops at 64: four leave slot 2,
            // which keeps 6, and the cursor keeps its name.
            steve.setItemOnCursor(named(Material.DIAMOND, 60, "Shiny"));
            chest.setItem(2, new ItemStack(Material.DIAMOND, 10));
            assertTrue(StackMergeKeyCollect.collectToCursor(steve, view, steve.getItemOnCursor()));
            assertEquals(named(Material.DIAMOND, 64, "Shiny"), steve.getItemOnCursor());
            assertEquals(6, chest.getItem(2).getAmount());
        }
    }

    @Test
    void onlyDamageIsIgnoredWhenComparingStacks() {
        ItemStack fresh = new ItemStack(Material.IRON_AXE);
        // The clone differs from the fresh axe only by 120 damage.
        ItemStack worn = fresh.clone();
        worn.setData(DataComponentTypes.DAMAGE, 120);
        assertTrue(ItemOperationalWear.differsOnlyByWear(fresh, worn));
        // The wear-free identities of the two stacks are equal element by element.
        assertArrayEquals(ItemOperationalWear.identityIgnoringWear(fresh), ItemOperationalWear.identityIgnoringWear(worn));
        assertEquals(120, worn.getData(DataComponentTypes.DAMAGE), "the caller's stack keeps its damage");

        ItemStack enchanted = worn.clone();
        enchanted.setData(DataComponentTypes.ENCHANTMENTS, Map.of("minecraft:sharpness", 5));
        // Enchantments, a different amount and a different type each count as more than wear.
        assertFalse(ItemOperationalWear.differsOnlyByWear(fresh, enchanted));
        assertFalse(ItemOperationalWear.differsOnlyByWear(fresh, new ItemStack(Material.IRON_AXE, 2)));
        assertFalse(ItemOperationalWear.differsOnlyByWear(fresh, new ItemStack(Material.AIR)));
    }

    @Test
    void loreEditsKeepTheLinesTheEditorLeftAndTakeTheOnesItInserts() {
        ItemStack book = new ItemStack(Material.BOOK);
        // Two lore lines: an aqua "Old" and an uncoloured "Worn".
        book.setData(DataComponentTypes.LORE, ItemLore.lore(List.of(Component.text("Old", NamedTextColor.AQUA), Component.text("Worn"))));
        // The editor sees the lines as strings and inserts "New" at the top. The lines it leaves
        // come back unchanged, and the colour of "Old" is kept as a legacy code prefix.
        ItemStampLore.editLines(book, lines -> lines.add(0, "New"));
        assertEquals(List.of("New", "§bOld", "Worn"), ItemStampLore.readLines(book));
    }

    @Test
    void persistentStringsAreWrittenReadAndRemovedWhileAirIsLeftAlone() {
        NamespacedKey owner = new NamespacedKey("demo", "owner");
        ItemStack axe = new ItemStack(Material.IRON_AXE);
        // Writes through the helper, then reads both through the helper and straight from the
        // stack's own container, so both see the same storage.
        StackPersistentDataWrite.setString(axe, owner, "Steve");
        assertEquals("Steve", StackPersistentDataWrite.getString(axe, owner));
        assertEquals("Steve", axe.getPersistentDataContainer().get(owner, PersistentDataType.STRING));
        // Removing the only key leaves the stack with no item meta at all.
        StackPersistentDataWrite.remove(axe, owner);
        assertNull(StackPersistentDataWrite.getString(axe, owner));
        assertFalse(axe.hasItemMeta(), "no data is left behind");

        ItemStack air = new ItemStack(Material.AIR);
        // Air holds no meta, so the write does nothing and the read gives null.
        StackPersistentDataWrite.setString(air, owner, "Steve");
        assertFalse(air.hasItemMeta());
        assertNull(StackPersistentDataWrite.getString(air, owner));
    }
}
