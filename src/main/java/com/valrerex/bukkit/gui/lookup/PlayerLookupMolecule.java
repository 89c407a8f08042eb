package com.valrerex.bukkit.gui.lookup;

import com.valrerex.bukkit.chat.LegacyColors;
import com.valrerex.bukkit.gui.GuiMenuItems;
import com.valrerex.bukkit.head.HeadTextures;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shared player-picker atoms: list rows (online vs all players) and head buttons.
 *
 * <p>Pass a {@link NamespacedKey} for values seen in {@code InventoryClickEvent} (menu route keys, picker
 * desk actions).
 */
public final class PlayerLookupMolecule {

    private PlayerLookupMolecule() {}

    /** One selectable row in a player picker. */
    public record PlayerRow(@NotNull UUID uuid, @NotNull String name, boolean online) {}

    /** Which player population to include. */
    public enum LookupScope {
        ONLINE,
        ALL,
    }

    /** Display name for a player UUID, else a shortened UUID when no name is known. */
    public static @NotNull String resolveName(@NotNull UUID uuid) {
        OfflinePlayer offline = Bukkit.getOfflinePlayer(uuid);
        String name = offline.getName();
        if (name != null && !name.isBlank()) return name;
        // Falls back to the first 8 characters of the UUID plus an ellipsis.
        return uuid.toString().substring(0, 8) + "…";
    }

    /** Sorted rows for the requested scope — online players first, then alphabetically. */
    public static @NotNull List<PlayerRow> list(@NotNull LookupScope scope) {
        return list(scope, uuid -> true);
    }

    /** Sorted rows for the requested scope, keeping only UUIDs accepted by {@code include}. */
    public static @NotNull List<PlayerRow> list(@NotNull LookupScope scope, @NotNull Predicate<UUID> include) {
        // Keyed by UUID so a player appears once; insertion order keeps the online pass ahead of
        // the offline pass.
        Map<UUID, PlayerRow> rows = new LinkedHashMap<>();
        Bukkit.getOnlinePlayers().forEach(player -> {
            if (!include.test(player.getUniqueId())) return;
            rows.put(player.getUniqueId(), new PlayerRow(player.getUniqueId(), player.getName(), true));
        });
        if (scope == LookupScope.ALL) {
            for (OfflinePlayer offline : Bukkit.getOfflinePlayers()) {
                UUID uuid = offline.getUniqueId();
                // Players already added as online are not replaced by an offline row.
                if (uuid == null || rows.containsKey(uuid) || !include.test(uuid)) continue;
                String name = offline.getName();
                // Offline players without a usable name are left out, unlike resolveName, which
                // falls back to a UUID prefix.
                if (name == null || name.isBlank()) continue;
                rows.put(uuid, new PlayerRow(uuid, name, false));
            }
        }
        List<PlayerRow> sorted = new ArrayList<>(rows.values());
        // Booleans sort false before true, so reversing puts online rows first; names then compare
        // case-insensitively.
        sorted.sort(Comparator
                .comparing(PlayerRow::online).reversed()
                .thenComparing(row -> row.name().toLowerCase(Locale.ROOT)));
        // Callers get an unmodifiable list.
        return List.copyOf(sorted);
    }

    /**
     * Player-head button stamped with namespaced click-routing PDC.
     *
     * @param actionKey menu/desk action key (same key listeners read on click)
     * @param payloadKey payload key, used only when {@code payload} is not {@code null}
     * @param lore ampersand-coded lore lines
     */
    public static @NotNull ItemStack playerHead(
            @NotNull NamespacedKey actionKey,
            @NotNull NamespacedKey payloadKey,
            @NotNull UUID uuid,
            @NotNull String displayName,
            @NotNull List<String> lore,
            @NotNull String action,
            @Nullable String payload
    ) {
        ItemStack stack = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) stack.getItemMeta();
        // Without meta the plain head is returned with no name, lore or routing data.
        if (meta == null) return stack;
        HeadTextures.applyOffline(meta, Bukkit.getOfflinePlayer(uuid));
        meta.setDisplayName(LegacyColors.colorize(displayName));
        if (!lore.isEmpty()) {
            List<String> colored = new ArrayList<>();
            for (String line : lore) {
                colored.add(LegacyColors.colorize(line));
            }
            meta.setLore(colored);
        }
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.set(actionKey, PersistentDataType.STRING, action);
        // Without a payload, the payload key is left absent, so listeners must allow for it
        // missing.
        if (payload != null) {
            pdc.set(payloadKey, PersistentDataType.STRING, payload);
        }
        // Meta is written back only after every change, including the PDC entries, so none of them
        // are lost.
        stack.setItemMeta(meta);
        GuiMenuItems.hideVanillaTooltipLines(stack);
        return stack;
    }

    /** Short color code + name for a picker row, e.g. {@code &f} vs {@code &7}. */
    public static @NotNull String headTitle(@NotNull PlayerRow row) {
        String colorCode = row.online() ? "&f" : "&7";
        return colorCode + row.name();
    }
}
