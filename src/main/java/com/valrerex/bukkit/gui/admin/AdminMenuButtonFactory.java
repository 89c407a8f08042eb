/*
 * Builds inventory items that act as admin-menu buttons, and reads their click data back. Every
 * button goes through button(). It colorizes the name and each lore line, writes the action string
 * under the action key in the item's persistent data container, sets or clears the payload, stores
 * the meta back, and hides vanilla tooltip lines. The close, back, page and head variants only
 * choose a material, name, lore and action. A click handler uses readAction and readPayload with
 * the same keys to recover those strings from a clicked item.
 */
package com.valrerex.bukkit.gui.admin;

import com.valrerex.bukkit.chat.LegacyColors;
import com.valrerex.bukkit.gui.AdminMenuNav;
import com.valrerex.bukkit.gui.GuiMenuItems;
import com.valrerex.bukkit.head.HeadTextures;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Themed GUI chrome for admin holders: colored names, PDC actions, nav affordances, colored item lore.
 */
public final class AdminMenuButtonFactory {
    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private AdminMenuButtonFactory() {
    }

    public static @NotNull ItemStack close(@NotNull NamespacedKey actionKey, @Nullable NamespacedKey payloadKey) {
        // Close carries a null payload, so when a payload key is given any payload on that key is
        // removed. The empty lore leaves lore unset.
        return button(actionKey, payloadKey, Material.BARRIER, "&cClose", List.of(), "close", null);
    }

    public static @NotNull ItemStack backHub(@NotNull NamespacedKey actionKey, @Nullable NamespacedKey payloadKey) {
        // Hub and up-level buttons both use action "back" with a null payload, so the action
        // string alone does not tell them apart.
        return button(
                actionKey,
                payloadKey,
                AdminMenuNav.BACK_HUB,
                AdminMenuNav.backHubName(),
                List.of(AdminMenuNav.backHubLoreLine()),
                "back",
                null);
    }

    public static @NotNull ItemStack upLevel(
            @NotNull NamespacedKey actionKey, @Nullable NamespacedKey payloadKey, @NotNull String parentLabel) {
        return button(
                actionKey,
                payloadKey,
                AdminMenuNav.UP_LEVEL,
                AdminMenuNav.upLevelName(),
                List.of(AdminMenuNav.upLevelLoreLine(parentLabel)),
                "back",
                null);
    }

    public static @NotNull ItemStack previousPage(
            @NotNull NamespacedKey actionKey,
            @Nullable NamespacedKey payloadKey,
            @NotNull String name,
            @NotNull List<String> lore,
            @NotNull String action) {
        // The caller supplies the action string, so what paging means is decided by the caller's
        // click handler, not here.
        return button(actionKey, payloadKey, AdminMenuNav.PREV_PAGE, name, lore, action, null);
    }

    public static @NotNull ItemStack nextPage(
            @NotNull NamespacedKey actionKey,
            @Nullable NamespacedKey payloadKey,
            @NotNull String name,
            @NotNull List<String> lore,
            @NotNull String action) {
        return button(actionKey, payloadKey, AdminMenuNav.NEXT_PAGE, name, lore, action, null);
    }

    public static @NotNull ItemStack button(
            @NotNull NamespacedKey actionKey,
            @Nullable NamespacedKey payloadKey,
            @NotNull Material material,
            @NotNull String name,
            @Nullable List<String> lore,
            @NotNull String action,
            @Nullable String payload) {
        ItemStack stack = new ItemStack(material);
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(LegacyColors.colorize(name));
        // A null or empty lore list skips setLore entirely instead of setting an empty list.
        if (lore != null && !lore.isEmpty()) {
            List<String> colored = new ArrayList<>();
            for (String line : lore) {
                colored.add(LegacyColors.colorize(line));
            }
            meta.setLore(colored);
        }
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // The action is always written and replaces any earlier value under this key; readAction
        // depends on it being present.
        pdc.set(actionKey, PersistentDataType.STRING, action);
        // A null payloadKey skips payload handling even when a payload is given. With a key but no
        // payload, the explicit remove makes readPayload return null.
        if (payloadKey != null) {
            if (payload != null) {
                pdc.set(payloadKey, PersistentDataType.STRING, payload);
            } else {
                pdc.remove(payloadKey);
            }
        }
        // Bukkit's getItemMeta hands out a copy, so edits only reach the stack here. The tooltip
        // hiding runs after this so it works on the stored meta.
        stack.setItemMeta(meta);
        GuiMenuItems.hideVanillaTooltipLines(stack);
        return stack;
    }

    /** Skull face plus themed chrome (name, lore, click PDC). */
    public static @NotNull ItemStack playerHeadButton(
            @NotNull NamespacedKey actionKey,
            @Nullable NamespacedKey payloadKey,
            @NotNull Player viewer,
            @NotNull String name,
            @NotNull List<String> lore,
            @NotNull String action,
            @Nullable String payload) {
        // The stack is finished as a normal button first, and only then passed with the viewer to
        // HeadTextures.applyViewer.
        ItemStack stack = button(actionKey, payloadKey, Material.PLAYER_HEAD, name, lore, action, payload);
        HeadTextures.applyViewer(stack, viewer);
        return stack;
    }

    /**
     * Returns null for a null item, an item without meta, or an item lacking the key. So a
     * non-null value means the item was tagged with this action key.
     */
    public static @Nullable String readAction(@NotNull NamespacedKey actionKey, @Nullable ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return null;
        }
        return item.getItemMeta().getPersistentDataContainer().get(actionKey, PersistentDataType.STRING);
    }

    /**
     * Same null rules as readAction. Entry buttons in the tags menu store their tag id here.
     */
    public static @Nullable String readPayload(@NotNull NamespacedKey payloadKey, @Nullable ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return null;
        }
        return item.getItemMeta().getPersistentDataContainer().get(payloadKey, PersistentDataType.STRING);
    }

    /**
     * Only prefixes gray and does not colorize; grayLore("a", "b") gives two gray-prefixed lines,
     * and no arguments give an empty list.
     */
    public static @NotNull List<String> grayLore(@NotNull String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.add(ChatColor.GRAY + line);
        }
        return out;
    }

    /**
     * Applies the same colorize step as button names, so inventory titles can use the same color
     * notation.
     */
    public static @NotNull String title(@NotNull String text) {
        return LegacyColors.colorize(text);
    }
}
