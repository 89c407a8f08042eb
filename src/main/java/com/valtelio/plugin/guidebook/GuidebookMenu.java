/*
 * Builds a read-only 54-slot chest that demonstrates compression and decompression with real item
 * stacks taken from the compressed item service. A fresh menu and inventory are made for each
 * open, with the menu as the inventory holder so click handlers can recognise it. Three buttons
 * carry an Action name in their persistent data, and actionOf reads that name back from a clicked
 * stack. The layout is fixed once in the constructor and never changes afterwards.
 */
package com.valtelio.plugin.guidebook;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.config.Messages;
import com.valtelio.plugin.craft.CompressedItemService;
import com.valrerex.bukkit.gui.guide.ShapedRecipeGridSlots;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/** Chest GUI teaching compress/decompress with real crafting grid layouts. */
public final class GuidebookMenu implements InventoryHolder {
    /**
     * The constant names are what gets stored on the buttons and parsed back with valueOf, so
     * renaming a constant breaks matching for that button.
     */
    public enum Action {
        /** Print /cblocks help lines in chat. */
        CHAT_HELP,
        /** Print ITEM LORE section. */
        LORE_HELP,
        CLOSE
    }

    /**
     * Six rows of nine, so valid slots run from 0 to 53; every hard-coded slot below must stay
     * inside that range.
     */
    private static final int SIZE = 54;

    private static final String EXAMPLE_BLOCK = "minecraft:dirt";

    /** Slots of the 3×3 compression grid. */
    private static final int[] COMPRESS_GRID = ShapedRecipeGridSlots.SHAPED_GRID;

    /** Single compressed item in decompression inventory. */
    private static final int DECOMPRESS_ITEM = 38;
    /** Result: 9× plain block. */
    private static final int DECOMPRESS_OUTPUT = 40;

    private final ValtelioPlugin plugin;
    private final Inventory inventory;

    /**
     * Passing this as the holder is what lets the listener tell guidebook inventories apart from
     * any other chest.
     */
    private GuidebookMenu(ValtelioPlugin plugin) {
        this.plugin = plugin;
        this.inventory = Bukkit.createInventory(this, SIZE, Messages.colorize("&6Valtelio &8— &7Crafting guide"));
        fill();
    }

    /**
     * Each call builds a new menu, so no inventory or item state is shared between players or
     * between opens.
     */
    public static void open(ValtelioPlugin plugin, Player player) {
        player.openInventory(new GuidebookMenu(plugin).getInventory());
    }

    /**
     * Fills the slots in one pass: banners at the top, the 3×3 example with its result, the
     * single-item decompression row, then the action buttons in the bottom row.
     */
    private void fill() {
        CompressedItemService items = plugin.getCompressedItems();
        ItemStack block = items.createPlain(EXAMPLE_BLOCK, 1);
        ItemStack blockStack9 = items.createPlain(EXAMPLE_BLOCK, 9);
        ItemStack compressed = items.createCompressed(EXAMPLE_BLOCK, 1, 1);

        // Top banner
        inventory.setItem(4, label(Material.BOOK,
                String.valueOf(ChatColor.GOLD) + "Valtelio",
                "9 same blocks → 1 compressed item",
                "1 compressed item alone → 9 blocks"));

        // Slot 8 is the top-right corner, opposite the main banner in slot 4.
        inventory.setItem(8, label(Material.NAME_TAG,
                String.valueOf(ChatColor.AQUA) + "Item lore",
                "Hold or pick up items to see Valtelio status.",
                "Protected third-party items (custom fish, etc.)",
                "skip Valtelio lore so other plugins keep working.",
                "Use /cblocks info on a held item for details."));

        // Compression: 3×3 grid → 1 compressed
        inventory.setItem(0, label(Material.OAK_SIGN,
                String.valueOf(ChatColor.YELLOW) + "Compress",
                "Fill a 3×3 grid with the same block"));
        // The same one-block stack is placed in every grid slot so the example shows nine
        // identical blocks.
        for (int slot : COMPRESS_GRID) {
            inventory.setItem(slot, block);
        }
        // Slots 32 and 34 sit on the fourth row, to the right of the example grid, showing the
        // arrow and the compressed result.
        inventory.setItem(32, arrow("→"));
        inventory.setItem(34, compressed);

        // Decompression: 1 compressed → 9 blocks
        inventory.setItem(36, label(Material.OAK_SIGN,
                String.valueOf(ChatColor.YELLOW) + "Decompress",
                "One compressed item alone in the grid"));
        // A clone is placed here because the compressed stack is already in slot 34; this gives
        // the second slot its own ItemStack object.
        inventory.setItem(DECOMPRESS_ITEM, compressed.clone());
        inventory.setItem(39, arrow("→"));
        inventory.setItem(DECOMPRESS_OUTPUT, blockStack9);

        // The bottom row holds the only clickable actions: slots 45 and 46 on the left and Close
        // in slot 53, the last slot.
        inventory.setItem(45, actionButton(Material.WRITABLE_BOOK,
                String.valueOf(ChatColor.GREEN) + "Commands",
                String.valueOf(ChatColor.GRAY) + "Print /cblocks help in chat",
                Action.CHAT_HELP));
        inventory.setItem(46, actionButton(Material.KNOWLEDGE_BOOK,
                String.valueOf(ChatColor.AQUA) + "Item lore & tags",
                String.valueOf(ChatColor.GRAY) + "Why some items have no Valtelio line",
                Action.LORE_HELP));
        // Passing null lore makes actionButton skip setting any lore line.
        inventory.setItem(53, actionButton(Material.BARRIER,
                String.valueOf(ChatColor.RED) + "Close",
                null,
                Action.CLOSE));
    }

    /**
     * Uses the title exactly as given and turns each varargs line into gray lore; with no lines
     * the lore is an empty list.
     */
    private ItemStack label(Material mat, String title, String... loreLines) {
        ItemStack stack = new ItemStack(mat);
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(title);
        List<String> lore = new ArrayList<>();
        for (String line : loreLines) {
            lore.add(String.valueOf(ChatColor.GRAY) + line);
        }
        meta.setLore(lore);
        stack.setItemMeta(meta);
        return stack;
    }

    private ItemStack arrow(String symbol) {
        ItemStack arrow = new ItemStack(Material.ARROW);
        ItemMeta meta = arrow.getItemMeta();
        meta.setDisplayName(String.valueOf(ChatColor.YELLOW) + symbol);
        arrow.setItemMeta(meta);
        return arrow;
    }

    /**
     * Stores action.name() under the guidebook_action key; that tag alone is what makes a stack a
     * button for actionOf.
     */
    private ItemStack actionButton(Material mat, String name, String lore, Action action) {
        ItemStack stack = new ItemStack(mat);
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(name);
        if (lore != null) {
            meta.setLore(List.of(lore));
        }
        meta.getPersistentDataContainer().set(actionKey(), PersistentDataType.STRING, action.name());
        stack.setItemMeta(meta);
        return stack;
    }

    /**
     * The key text must match the literal used in actionOf, or buttons stop being recognised.
     */
    private NamespacedKey actionKey() {
        return new NamespacedKey(plugin, "guidebook_action");
    }

    /**
     * Returns null for a null stack, a stack without meta, a missing or empty tag, or a name that
     * is not an Action, so callers only need a single null check.
     */
    public static Action actionOf(ValtelioPlugin plugin, ItemStack stack) {
        if (stack == null || !stack.hasItemMeta()) {
            return null;
        }
        String raw = stack.getItemMeta().getPersistentDataContainer()
                .get(new NamespacedKey(plugin, "guidebook_action"), PersistentDataType.STRING);
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        try {
            // valueOf is case-sensitive; "close" would not match CLOSE and falls through to the
            // catch.
            return Action.valueOf(raw);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Always the single inventory created in the constructor for this menu.
     */
    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
