/*
 * Shows a fixed reference screen of permission node strings, each drawn as a paper button whose
 * lore gives a short description. Every item carries the "noop" action key and a null block id,
 * and the LuckPerms tip button does the same. Nothing is read from the policy, so the content is
 * identical each time the screen opens.
 */
package com.valtelio.plugin.admin;

import com.valtelio.plugin.ValtelioPlugin;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class PermissionsReferenceMenu implements AdminMenus.AdminScreen {

    /**
     * The inventory is created in the field initializer, so it exists before the constructor calls
     * fill.
     */
    private final Inventory inventory = Bukkit.createInventory(this, 54, AdminMenus.title("&6Permission nodes"));

    private PermissionsReferenceMenu(ValtelioPlugin plugin) {
        fill(plugin);
    }

    public static void open(ValtelioPlugin plugin, Player player) {
        player.openInventory(new PermissionsReferenceMenu(plugin).getInventory());
    }

    private void fill(ValtelioPlugin plugin) {
        AdminMenus.paintBorder(inventory);

        // The nodes sit in the inner slots of rows two through four, inside the painted border.
        // Each slot is set only once, so the order of these calls does not change the result.
        inventory.setItem(10, permItem(plugin, "valtelio.use", "Guidebook, info command"));
        inventory.setItem(11, permItem(plugin, "valtelio.compress", "Compress in crafting grid"));
        inventory.setItem(12, permItem(plugin, "valtelio.decompress", "Decompress in crafting grid"));
        inventory.setItem(13, permItem(plugin, "valtelio.bypass", "Skip all gates (op default)"));
        inventory.setItem(14, permItem(plugin, "valtelio.block.*", "All block permissions"));
        inventory.setItem(15, permItem(plugin, "valtelio.block.minecraft_dirt", "Example per-block node"));
        inventory.setItem(16, permItem(plugin, "valtelio.tier.*", "All tier permissions"));
        inventory.setItem(19, permItem(plugin, "valtelio.tier.5", "Example tier node"));
        inventory.setItem(20, permItem(plugin, "valtelio.admin", "Admin commands + GUI"));
        inventory.setItem(21, permItem(plugin, "valtelio.admin.policy", "Edit policies in GUI"));
        inventory.setItem(22, permItem(plugin, "valtelio.admin.reload", "Reload plugin + policies"));
        // The three prefab nodes fill slots 25, 26 and 34, next to the rank examples in slots 23
        // and 24, which are set after them.
        inventory.setItem(25, permItem(plugin, "valtelio.prefab.common", "Reserved — prefab WIP (admin only)"));
        inventory.setItem(26, permItem(plugin, "valtelio.prefab.uncommon", "Reserved — prefab WIP (admin only)"));
        inventory.setItem(34, permItem(plugin, "valtelio.prefab.rare", "Reserved — prefab WIP (admin only)"));
        inventory.setItem(23, permItem(plugin, "valtelio.rank.vip", "Example rank gate preset"));
        inventory.setItem(24, permItem(plugin, "valtelio.rank.elite", "Example rank gate preset"));

        // The tip's lore shows the underscore form of block nodes, matching the
        // valtelio.block.minecraft_dirt example above.
        inventory.setItem(31, AdminMenus.button(plugin, Material.BOOK,
                ChatColor.AQUA + "LuckPerms tip",
                AdminMenus.lore(
                        "Grant nodes with /lp user <player> permission set <node> true",
                        "Use groups for ranks: valtelio.rank.vip",
                        "Block nodes use underscores: minecraft_stone"
                ),
                "noop", null));

        inventory.setItem(AdminMenus.SLOT_BACK, AdminMenus.back(plugin));
        inventory.setItem(AdminMenus.SLOT_CLOSE, AdminMenus.close(plugin));
    }

    /**
     * Wraps a node and its description into a button, with the node in white as the name and the
     * description as one gray lore line.
     */
    private static ItemStack permItem(ValtelioPlugin plugin, String node, String description) {
        return AdminMenus.button(plugin, Material.PAPER,
                ChatColor.WHITE + node,
                List.of(ChatColor.GRAY + description),
                "noop", null);
    }

    public Inventory getInventory() {
        return inventory;
    }
}
