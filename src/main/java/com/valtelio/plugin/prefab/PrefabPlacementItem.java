/*
 * Builds and recognises kit items for storage prefab tiers. create picks an icon per tier, sets
 * the name, lore and glint, and stores the tier id as a string under a plugin-namespaced key. read
 * parses that string back through StoragePrefabTier.fromId, and isKit is true only when read finds
 * a tier. Both directions rely on the single key from tierKey.
 */
package com.valtelio.plugin.prefab;

import com.valtelio.plugin.ValtelioPlugin;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Kit items that target storage-compression prefab tiers. Hold to preview a
 * hologram; right-click a block to place for real.
 */
public final class PrefabPlacementItem {

    private static final String TIER_KEY = "prefab_tier";

    private PrefabPlacementItem() {}

    public static ItemStack create(ValtelioPlugin plugin, StoragePrefabTier tier) {
        // The switch expression has no default, so it must cover every tier constant for the code
        // to compile.
        Material icon = switch (tier) {
            case COMMON -> Material.CRAFTER;
            case UNCOMMON -> Material.DISPENSER;
            case RARE -> Material.BEACON;
        };

        ItemStack stack = new ItemStack(icon);
        ItemMeta meta = stack.getItemMeta();
        // Without meta the item carries no tier key, so read will not recognise it as a kit.
        if (meta == null) {
            return stack;
        }
        // Upper-cases only the first character of the id, so an id "abc" becomes "Abc".
        String tierTitle = tier.id().substring(0, 1).toUpperCase(Locale.ROOT) + tier.id().substring(1);
        meta.setDisplayName(ChatColor.AQUA + "Storage Compressor Kit " + ChatColor.GRAY + "(" + tierTitle + ")");
        meta.setLore(List.of(
                ChatColor.GRAY + tier.description(),
                "",
                ChatColor.YELLOW + "Hold" + ChatColor.GRAY + " to preview hologram",
                ChatColor.YELLOW + "Right-click block" + ChatColor.GRAY + " to place",
                ChatColor.DARK_GRAY + "Oriented to your facing"));
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        // The glint marks only the two higher tiers.
        if (tier == StoragePrefabTier.UNCOMMON || tier == StoragePrefabTier.RARE) {
            meta.setEnchantmentGlintOverride(true);
        }
        meta.getPersistentDataContainer().set(tierKey(plugin), PersistentDataType.STRING, tier.id());
        stack.setItemMeta(meta);
        return stack;
    }

    public static Optional<StoragePrefabTier> read(ValtelioPlugin plugin, ItemStack stack) {
        if (stack == null || stack.getType().isAir() || !stack.hasItemMeta()) {
            return Optional.empty();
        }
        String raw = stack.getItemMeta()
                .getPersistentDataContainer()
                .get(tierKey(plugin), PersistentDataType.STRING);
        // The value is null when the key is absent; fromId decides how that case is handled.
        return StoragePrefabTier.fromId(raw);
    }

    public static boolean isKit(ValtelioPlugin plugin, ItemStack stack) {
        return read(plugin, stack).isPresent();
    }

    public static NamespacedKey tierKey(ValtelioPlugin plugin) {
        return new NamespacedKey(plugin, TIER_KEY);
    }
}
