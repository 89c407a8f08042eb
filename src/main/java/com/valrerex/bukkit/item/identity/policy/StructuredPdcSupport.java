/*
 * Scans an item's persistent data against every structured rule in the policy and adds signals and
 * markers to the caller's collections. A rule whose namespace holds any of its marker keys adds
 * STRUCTURED_PLUGIN_PDC. If that rule also has a state marker whose stored string equals the
 * expected value, ignoring case and surrounding whitespace, it adds that state's signal and a
 * marker.
 */
package com.valrerex.bukkit.item.identity.policy;

import com.valrerex.bukkit.item.SafePersistentData;
import com.valrerex.bukkit.item.identity.IdentitySignal;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StructuredPdcSupport {

    private StructuredPdcSupport() {
    }

    public static void scan(
            @NotNull ItemStack stack,
            @NotNull IdentityPolicy policy,
            @NotNull EnumSet<IdentitySignal> signals,
            @NotNull List<IdentityMarker> markers
    ) {
        if (stack.getType().isAir() || !stack.hasItemMeta()) {
            return;
        }
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) {
            return;
        }
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        for (StructuredPdcRule rule : policy.structuredPdcRules()) {
            if (!hasMarkerKey(pdc, rule)) {
                continue;
            }
            // Because signals is an EnumSet, several matching rules add this signal only once,
            // whereas markers gains one entry per matching state.
            signals.add(IdentitySignal.STRUCTURED_PLUGIN_PDC);
            rule.stateMarker().ifPresent(state -> {
                String value = readString(pdc, rule.namespace(), state.key());
                // For state ('mode', 'ACTIVE'), a stored ' active ' matches and is recorded as
                // 'active'. A missing key reads as null and is ignored.
                if (value != null && state.value().equalsIgnoreCase(value.trim())) {
                    signals.add(state.signal());
                    markers.add(new IdentityMarker(state.signal(), rule.namespace(), state.key(), value.trim()));
                }
            });
        }
    }

    private static boolean hasMarkerKey(
            @NotNull PersistentDataContainer pdc,
            @NotNull StructuredPdcRule rule
    ) {
        String namespace = rule.namespace().toLowerCase(Locale.ROOT);
        for (NamespacedKey key : SafePersistentData.keys(pdc)) {
            // Compares the lowercased namespace and key of each container key.
            if (namespace.equals(key.getNamespace().toLowerCase(Locale.ROOT))
                    && rule.markerKeys().contains(key.getKey().toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private static String readString(
            @NotNull PersistentDataContainer pdc,
            @NotNull String namespace,
            @NotNull String path
    ) {
        // Unlike the marker check, this lookup uses the rule's namespace and the state key exactly
        // as given.
        NamespacedKey key = new NamespacedKey(namespace, path);
        return pdc.get(key, PersistentDataType.STRING);
    }
}
