/*
 * Holds one immutable snapshot of the compression policy read from a YAML section: the list mode,
 * a global tier cap, tier-permission settings, global allow and deny lists and per-block rules.
 * fromConfig parses the section, bounds every tier value against the parsed global maximum and
 * normalizes block keys, then the constructor freezes the collections. Lookups go through
 * blockPolicy, which falls back to a default BlockPolicy for blocks with no entry.
 */
package com.valtelio.plugin.policy;

import com.valtelio.plugin.craft.CompressionTierLimits;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

public final class PolicyDocument {
    private final ListMode listMode;
    private final int globalMaxTier;
    private final boolean tierPermissionsEnabled;
    private final int tierPermissionsFromTier;
    private final Set<String> globalAllow;
    private final Set<String> globalDeny;
    private final Map<String, BlockPolicy> blockPolicies;

    public PolicyDocument(
            ListMode listMode,
            int globalMaxTier,
            boolean tierPermissionsEnabled,
            int tierPermissionsFromTier,
            Set<String> globalAllow,
            Set<String> globalDeny,
            Map<String, BlockPolicy> blockPolicies) {
        this.listMode = listMode;
        this.globalMaxTier = globalMaxTier;
        this.tierPermissionsEnabled = tierPermissionsEnabled;
        this.tierPermissionsFromTier = tierPermissionsFromTier;
        // Set.copyOf and Map.copyOf give unmodifiable collections and reject null elements, keys
        // and values; the BlockPolicy values themselves are still the caller's objects, not
        // copies.
        this.globalAllow = Set.copyOf(globalAllow);
        this.globalDeny = Set.copyOf(globalDeny);
        this.blockPolicies = Map.copyOf(blockPolicies);
    }

    public ListMode listMode() {
        return listMode;
    }

    public int globalMaxTier() {
        return globalMaxTier;
    }

    public boolean tierPermissionsEnabled() {
        return tierPermissionsEnabled;
    }

    public int tierPermissionsFromTier() {
        return tierPermissionsFromTier;
    }

    public Set<String> globalAllow() {
        return globalAllow;
    }

    public Set<String> globalDeny() {
        return globalDeny;
    }

    /**
     * Keys are normalized ids, so pass an id already run through normalizeBlockId; an unknown id
     * yields a fresh BlockPolicy on each call that is never stored.
     */
    public BlockPolicy blockPolicy(String blockId) {
        return blockPolicies.getOrDefault(blockId, new BlockPolicy());
    }

    public Map<String, BlockPolicy> blockPolicies() {
        return blockPolicies;
    }

    /**
     * Uses the same defaults that fromConfig falls back to when keys are absent.
     */
    public static PolicyDocument empty() {
        return new PolicyDocument(
                ListMode.MANIFEST,
                CompressionTierLimits.DEFAULT_MAX_TIER,
                true,
                1,
                Set.of(),
                Set.of(),
                Map.of());
    }

    public static PolicyDocument fromConfig(ConfigurationSection root) {
        ListMode mode = ListMode.parse(root.getString("list-mode", "MANIFEST"));
        // The global maximum is resolved first because the from-tier and every block's tiers and
        // gates below are bounded against it.
        int globalMax = CompressionTierLimits.clampConfigured(root.getInt("max-compression-level", CompressionTierLimits.DEFAULT_MAX_TIER));
        boolean tierPerms = root.getBoolean("tier-permissions.enabled", true);
        int tierFrom = CompressionTierLimits.clampToMax(root.getInt("tier-permissions.from-tier", 1), globalMax);

        Set<String> allow = new HashSet<>(root.getStringList("global-allow"));
        Set<String> deny = new HashSet<>(root.getStringList("global-deny"));
        Map<String, BlockPolicy> blocks = new HashMap<>();

        ConfigurationSection blocksSection = root.getConfigurationSection("blocks");
        if (blocksSection != null) {
            // When two keys normalize to the same id, such as "Stone" and "minecraft:stone", the
            // later one in iteration replaces the earlier.
            for (String blockId : blocksSection.getKeys(false)) {
                BlockPolicy policy = BlockPolicy.fromSection(blocksSection.getConfigurationSection(blockId));
                normalizeBlockPolicy(policy, globalMax);
                blocks.put(normalizeBlockId(blockId), policy);
            }
        }

        return new PolicyDocument(mode, globalMax, tierPerms, tierFrom, allow, deny, blocks);
    }

    private static void normalizeBlockPolicy(BlockPolicy policy, int globalMax) {
        if (policy.maxTier() != null) {
            policy.setMaxTier(CompressionTierLimits.clampToMax(policy.maxTier(), globalMax));
        }
        // Clamped copies are collected before clearGates so the existing gates are read in full
        // before the policy's gate list is emptied and refilled.
        List<PolicyGate> clamped = new ArrayList<>();
        for (PolicyGate gate : policy.gates()) {
            clamped.add(gate.clampedTo(globalMax));
        }
        policy.clearGates();
        for (PolicyGate gate : clamped) {
            policy.addGate(gate);
        }
    }

    /**
     * Null becomes the empty string; otherwise the id is trimmed and lowercased and gets the
     * "minecraft:" namespace if it has none, so " Stone " becomes "minecraft:stone" while
     * "mymod:Ore" becomes "mymod:ore".
     */
    public static String normalizeBlockId(String blockId) {
        if (blockId == null) {
            return "";
        }
        String trimmed = blockId.trim().toLowerCase();
        if (!trimmed.contains(":")) {
            return "minecraft:" + trimmed;
        }
        return trimmed;
    }
}
