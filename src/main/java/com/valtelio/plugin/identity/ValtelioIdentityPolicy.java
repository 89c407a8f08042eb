package com.valtelio.plugin.identity;

import com.valrerex.bukkit.item.identity.policy.IdentityPolicy;
import com.valrerex.bukkit.item.identity.policy.StampLorePolicy;

import org.jetbrains.annotations.NotNull;

/**
 * Valtelio's {@link IdentityPolicy} contribution.
 *
 * <p>Valtelio contributes:
 * <ul>
 *   <li><b>namespace</b> — operational keys, stamp mirror, package identity, and Valtelio stamp-line classifier;</li>
 *   <li><b>backpackplus</b> — the protected third-party namespace.</li>
 * </ul>
 */
public final class ValtelioIdentityPolicy {
    /** Base identity namespace. */
    public static final String NAMESPACE = "valtelio";

    /** Synthetic-fingerprint prefix. */
    public static final String FINGERPRINT_PREFIX = "valtelio:item/";

    private ValtelioIdentityPolicy() {
    }

    /**
     * Builds a new policy on each call. The fixed keys are operational under "valtelio", which
     * also serves as the stamp-mirror and package-identity namespace, and "backpackplus" is marked
     * as protected.
     */
    public static IdentityPolicy contribution() {
        return IdentityPolicy.builder()
                .operationalKey(
                        NAMESPACE,
                        "type_id", "type_kind", "type_registry_version", "policy_revision",
                        "server_listed", "status_line", "catalog_entry_id")
                .stampMirrorNamespace(NAMESPACE)
                .packageIdentityNamespace(NAMESPACE)
                .protectedThirdPartyNamespace("backpackplus")
                .stampLorePolicy(StampLorePolicy.builder()
                        .stampOwnedLine(NAMESPACE, ValtelioIdentityPolicy::isValtelioStampLine)
                        .build())
                .build();
    }

    /**
     * True when {@code stripped} (already color-stripped) is a Valtelio-owned stamp line, regardless of
     * which marker ("▸" or "•") it carries. Both forms are treated identically.
     */
    static boolean isValtelioStampLine(@NotNull String stripped) {
        // The match is case-sensitive and needs the marker at index 0, followed by one space.
        // Leading whitespace or any other marker means the line is not Valtelio-owned.
        return stripped.startsWith("▸ Valtelio:") || stripped.startsWith("• Valtelio:");
    }
}
