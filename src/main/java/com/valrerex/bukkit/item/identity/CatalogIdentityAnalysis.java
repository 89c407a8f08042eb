package com.valrerex.bukkit.item.identity;

import com.valrerex.bukkit.item.identity.policy.IdentityMarker;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Result of {@link CatalogIdentity#analyze(org.bukkit.inventory.ItemStack)}.
 *
 * @param vanillaMaterialKey   vanilla key for the stack material
 * @param resolvedCatalogId    resolved catalog ID
 * @param kind                 high-level identity bucket
 * @param catalogCustom        resolved ID is a non-vanilla catalog ID
 * @param distinctIdentity     stack carries distinct identity
 * @param matchesVanillaAfterNormalize stack matches a plain stack of its material
 * @param signals              detected identity signals
 * @param ignoredSignals       suppressed signals
 * @param distinctSignals      signals that make the identity distinct
 * @param customDataRoots      top-level {@code minecraft:custom_data} keys
 * @param markers              identity markers found on the stack
 */
public record CatalogIdentityAnalysis(
        @NotNull String vanillaMaterialKey,
        @Nullable String resolvedCatalogId,
        @NotNull CatalogIdentityKind kind,
        boolean catalogCustom,
        boolean distinctIdentity,
        boolean matchesVanillaAfterNormalize,
        @NotNull Set<IdentitySignal> signals,
        @NotNull Set<IdentitySignal> ignoredSignals,
        @NotNull Set<IdentitySignal> distinctSignals,
        @NotNull List<String> customDataRoots,
        @NotNull List<IdentityMarker> markers
) {

    /**
     * Copying makes the collections immutable. Set.copyOf and List.copyOf throw
     * NullPointerException on a null collection or a null element.
     */
    public CatalogIdentityAnalysis {
        signals = Set.copyOf(signals);
        ignoredSignals = Set.copyOf(ignoredSignals);
        distinctSignals = Set.copyOf(distinctSignals);
        customDataRoots = List.copyOf(customDataRoots);
        markers = List.copyOf(markers);
    }

    public boolean hasSignal(@NotNull IdentitySignal signal) {
        return signals.contains(signal);
    }

    public boolean isDecoratedVanilla() {
        return kind == CatalogIdentityKind.DECORATED_VANILLA;
    }

    /**
     * True when any plugin-origin signal is present: state marker, structured or protected PDC, or
     * heuristic.
     */
    public boolean isThirdPartyDistinct() {
        return hasSignal(IdentitySignal.PLUGIN_STATE_MARKER)
                || hasSignal(IdentitySignal.STRUCTURED_PLUGIN_PDC)
                || hasSignal(IdentitySignal.PROTECTED_PLUGIN_PDC)
                || hasSignal(IdentitySignal.PLUGIN_HEURISTIC);
    }

    @NotNull
    public String signalSummary() {
        if (signals.isEmpty()) {
            return "none";
        }
        StringBuilder builder = new StringBuilder();
        // EnumSet.copyOf gives declaration order, so the output is stable. It would throw on an
        // empty set, but the empty case has already returned "none". Example output: "plugin
        // heuristic, structured plugin pdc [custom_data: foo] [ns:k=v]".
        for (IdentitySignal signal : EnumSet.copyOf(signals)) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(signal.name().toLowerCase(Locale.ROOT).replace('_', ' '));
        }
        if (!customDataRoots.isEmpty()) {
            builder.append(" [custom_data: ").append(String.join(", ", customDataRoots)).append(']');
        }
        for (IdentityMarker marker : markers) {
            // Markers with any null part are left out of the summary.
            if (marker.namespace() == null || marker.key() == null || marker.value() == null) {
                continue;
            }
            builder.append(" [").append(marker.namespace()).append(':').append(marker.key())
                    .append('=').append(marker.value()).append(']');
        }
        return builder.toString();
    }
}
