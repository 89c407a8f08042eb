/*
 * Decides whether a stamp adapter runs for a given reason. A static initializer fills an EnumMap
 * with each adapter's default policy, policyFor looks it up, and shouldInvoke turns the policy and
 * reason into yes or no.
 */
package com.valrerex.bukkit.policy;

import com.valrerex.bukkit.item.StampReason;
import com.valrerex.bukkit.stamp.identity.StampAdapterId;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Which {@link StampReason}s each adapter invokes on (pipeline fan-out).
 */
public final class StampAdapterPolicyCatalog {

    private StampAdapterPolicyCatalog() {}

    public enum AdapterPolicy {
        /** Runs on every stamp apply reason. */
        ALL_REASONS,
        /** Skips {@link StampReason#OPERATIONAL_WEAR}; runs on all other reasons. */
        SKIP_OPERATIONAL_WEAR,
        /** Runs only on {@link StampReason#CRAFT}. */
        CRAFT_ONLY
    }

    private static final Map<StampAdapterId, AdapterPolicy> POLICIES = new EnumMap<>(StampAdapterId.class);

    static {
        // Every adapter constant is filled at class load, so the ALL_REASONS fallback in policyFor
        // applies only if an entry is missing.
        for (StampAdapterId id : StampAdapterId.values()) {
            POLICIES.put(id, defaultPolicy(id));
        }
    }

    @NotNull
    public static AdapterPolicy policyFor(@NotNull StampAdapterId adapterId) {
        return POLICIES.getOrDefault(adapterId, AdapterPolicy.ALL_REASONS);
    }

    public static boolean shouldInvoke(@NotNull StampAdapterId adapterId, @NotNull StampReason reason) {
        AdapterPolicy policy = policyFor(adapterId);
        return switch (policy) {
            case ALL_REASONS -> true;
            // For example, COMPRESSIBILITY runs for CRAFT and is skipped for OPERATIONAL_WEAR or
            // any other reason, while SELL_WORTH runs for all reasons.
            case CRAFT_ONLY -> reason == StampReason.CRAFT;
            case SKIP_OPERATIONAL_WEAR -> reason != StampReason.OPERATIONAL_WEAR;
        };
    }

    @NotNull
    private static AdapterPolicy defaultPolicy(@NotNull StampAdapterId adapterId) {
        // The switch must name every adapter constant, so adding an adapter forces a default
        // policy to be chosen here.
        return switch (adapterId) {
            case COMPRESSIBILITY -> AdapterPolicy.CRAFT_ONLY;
            case SELL_WORTH -> AdapterPolicy.ALL_REASONS;
        };
    }
}
