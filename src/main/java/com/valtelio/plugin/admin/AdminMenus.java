/*
 * Builds the shared pieces of the 54-slot admin chest menus: the slot layout, the toolbar and
 * navigation buttons, and the lookups that read a clicked button's action and payload back. Every
 * button goes through AdminMenuButtonFactory with the same two plugin-scoped keys, one for the
 * action name and one for the payload. The read methods pass the matching key, so a value written
 * by one helper is found by the other. The protected-tags screen is also opened here, with its
 * buttons prebuilt from those keys.
 */
package com.valtelio.plugin.admin;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.config.Messages;
import com.valrerex.bukkit.gui.admin.AdminMenuButtonFactory;
import com.valrerex.bukkit.gui.admin.ProtectedPdcTagsMenu;
import com.valrerex.bukkit.gui.admin.ProtectedPdcTagsMenuLayout;
import com.valrerex.bukkit.head.HeadTextures;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Layout and button helpers for the admin menus (54-slot chests).
 */
public final class AdminMenus {

    /**
     * Content slots (rows 1-4) used for paged entries.
     */
    public static final int[] PAGE_CONTENT = {
            9, 10, 11, 12, 13, 14, 15, 16, 17,
            18, 19, 20, 21, 22, 23, 24, 25, 26,
            27, 28, 29, 30, 31, 32, 33, 34, 35,
            36, 37, 38, 39, 40, 41, 42, 43, 44
    };

    /**
     * The bottom row (slots 45-53) holds navigation: previous at its left end, next at its right
     * end, and back and close near the middle; none of these overlap content rows 9-44 or the top
     * row 0-8.
     */
    public static final int SLOT_PREV_PAGE = 45;
    public static final int SLOT_BACK = 48;
    public static final int SLOT_CLOSE = 49;
    public static final int SLOT_NEXT_PAGE = 53;

    private AdminMenus() {
    }

    /**
     * Marker for Valtelio admin screens.
     */
    public interface AdminScreen extends InventoryHolder {
    }

    /**
     * Returns 36, the number of entries per page; menus divide their list size by it to count
     * pages and multiply a page index by it to find the first entry shown.
     */
    public static int pageContentSize() {
        return PAGE_CONTENT.length;
    }

    /** No decorative border. */
    public static void paintBorder(Inventory inventory) {
    }

    /** Back to the admin hub. */
    public static ItemStack back(ValtelioPlugin plugin) {
        return AdminMenuButtonFactory.backHub(actionKey(plugin), payloadKey(plugin));
    }

    /** Returns to the parent menu. */
    public static ItemStack upLevel(ValtelioPlugin plugin, String parentLabel) {
        return AdminMenuButtonFactory.upLevel(actionKey(plugin), payloadKey(plugin), parentLabel);
    }

    /** Close button. */
    public static ItemStack close(ValtelioPlugin plugin) {
        return AdminMenuButtonFactory.close(actionKey(plugin), payloadKey(plugin));
    }

    public static ItemStack previousPage(ValtelioPlugin plugin, String name, List<String> lore, String action) {
        return AdminMenuButtonFactory.previousPage(actionKey(plugin), payloadKey(plugin), name, lore, action);
    }

    public static ItemStack nextPage(ValtelioPlugin plugin, String name, List<String> lore, String action) {
        return AdminMenuButtonFactory.nextPage(actionKey(plugin), payloadKey(plugin), name, lore, action);
    }

    public static ItemStack button(ValtelioPlugin plugin, Material material, String name,
            List<String> lore, String action, String payload) {
        return AdminMenuButtonFactory.button(actionKey(plugin), payloadKey(plugin), material, name, lore, action, payload);
    }

    public static ItemStack playerHeadButton(ValtelioPlugin plugin, Player viewer,
            String name, List<String> lore, String action, String payload) {
        // Builds an ordinary tagged button on a player head first, then lets HeadTextures apply
        // the viewer's skin to that same stack, so the action and payload tags are already on it.
        ItemStack stack = button(plugin, Material.PLAYER_HEAD, name, lore, action, payload);
        HeadTextures.applyViewer(stack, viewer);
        return stack;
    }

    public static String action(ValtelioPlugin plugin, ItemStack item) {
        return AdminMenuButtonFactory.readAction(actionKey(plugin), item);
    }

    public static String payload(ValtelioPlugin plugin, ItemStack item) {
        return AdminMenuButtonFactory.readPayload(payloadKey(plugin), item);
    }

    public static List<String> lore(String... lines) {
        return AdminMenuButtonFactory.grayLore(lines);
    }

    public static String title(String text) {
        return Messages.colorize(text);
    }

    /**
     * A new key is built on each call; NamespacedKey compares by namespace and name, so keys from
     * separate calls match when tags are written and read.
     */
    public static NamespacedKey actionKey(ValtelioPlugin plugin) {
        return new NamespacedKey(plugin, "admin_action");
    }

    public static NamespacedKey payloadKey(ValtelioPlugin plugin) {
        return new NamespacedKey(plugin, "admin_payload");
    }

    /**
     * Toolbar buttons are made with the same keys as the other helpers, so their actions, such as
     * "prev_page", "next_page" and "add_held", read back through action().
     */
    public static void openProtectedTagsMenu(ValtelioPlugin plugin, Player player, int page) {
        NamespacedKey actionKey = actionKey(plugin);
        NamespacedKey payloadKey = payloadKey(plugin);
        ProtectedPdcTagsMenu.MenuButtons buttons = new ProtectedPdcTagsMenu.MenuButtons(
                AdminMenuButtonFactory.backHub(actionKey, payloadKey),
                AdminMenuButtonFactory.close(actionKey, payloadKey),
                AdminMenuButtonFactory.previousPage(actionKey, payloadKey, ChatColor.YELLOW + "Previous", List.of(), "prev_page"),
                AdminMenuButtonFactory.nextPage(actionKey, payloadKey, ChatColor.YELLOW + "Next", List.of(), "next_page"),
                AdminMenuButtonFactory.playerHeadButton(actionKey, payloadKey, player, ChatColor.AQUA + "Add held item",
                        AdminMenuButtonFactory.grayLore("Infer PDC keys / namespace from main hand", "Duplicates are skipped"),
                        "add_held", null));
        // The entries go over as a supplier rather than a list, so ProtectedPdcTagsMenu reads the
        // plugin's protected tags whenever it calls it; page is passed unclamped.
        ProtectedPdcTagsMenu.open(player, ProtectedPdcTagsMenuLayout.Options.valtelio(), actionKey, payloadKey,
                () -> plugin.getProtectedItemTags().entries(), buttons, page);
    }

    public static String protectedTagEntryId(ValtelioPlugin plugin, ItemStack item) {
        String action = AdminMenuButtonFactory.readAction(actionKey(plugin), item);
        // Only buttons tagged with the "entry" action carry a tag entry id; any other button,
        // toolbar ones included, yields null.
        if (!"entry".equals(action)) {
            return null;
        }
        return AdminMenuButtonFactory.readPayload(payloadKey(plugin), item);
    }
}
