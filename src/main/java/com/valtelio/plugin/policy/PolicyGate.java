/*
 * Describes one gate on a block's compression: a permission or skill-level requirement that covers
 * an action and an inclusive range of output tiers. fromSection reads gates from child sections
 * with defaults, clampedTo bounds a gate's range to a global maximum, and write serializes it
 * back.
 */
package com.valtelio.plugin.policy;

import com.valtelio.plugin.craft.CompressionTierLimits;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

public record PolicyGate(
        GateType type,
        CraftAction action,
        int minOutputTier,
        int maxOutputTier,
        String permission,
        String skill,
        int minSkillLevel) {

    /**
     * Both bounds are inclusive: with min 3 and max 5, tiers 3, 4 and 5 match and 6 does not; a
     * gate whose min exceeds its max matches nothing.
     */
    public boolean appliesToTier(int outputTier) {
        return outputTier >= minOutputTier && outputTier <= maxOutputTier;
    }

    public PolicyGate clampedTo(int globalMaxTier) {
        int max = CompressionTierLimits.clampToMax(maxOutputTier, globalMaxTier);
        // The minimum is capped at the clamped maximum so the returned range never has its min
        // above its max.
        int min = Math.min(CompressionTierLimits.clampToMax(minOutputTier, globalMaxTier), max);
        return new PolicyGate(type, action, min, max, permission, skill, minSkillLevel);
    }

    public static List<PolicyGate> fromSection(ConfigurationSection section) {
        List<PolicyGate> gates = new ArrayList<>();
        if (section == null) {
            return gates;
        }
        // Each child that is itself a section becomes one gate; plain values are skipped, and
        // tiers are taken as written without clamping.
        for (String key : section.getKeys(false)) {
            ConfigurationSection gate = section.getConfigurationSection(key);
            if (gate == null) {
                continue;
            }
            GateType type = parseGateType(gate.getString("type", "PERMISSION"));
            CraftAction action = CraftAction.parse(gate.getString("action", "both"));
            int minTier = gate.getInt("min-output-tier", 1);
            int maxTier = gate.getInt("max-output-tier", 32);
            gates.add(new PolicyGate(
                    type,
                    action,
                    minTier,
                    maxTier,
                    gate.getString("permission", ""),
                    gate.getString("skill", ""),
                    gate.getInt("min-skill-level", 0)));
        }
        return gates;
    }

    private static GateType parseGateType(String raw) {
        try {
            // Matching ignores case and surrounding spaces; any unrecognized type falls back to
            // PERMISSION.
            return GateType.valueOf(raw.trim().toUpperCase());
        } catch (IllegalArgumentException ex) {
            return GateType.PERMISSION;
        }
    }

    public void write(ConfigurationSection parent, String key) {
        ConfigurationSection gate = parent.createSection(key);
        gate.set("type", type.name());
        gate.set("action", action.name().toLowerCase());
        gate.set("min-output-tier", minOutputTier);
        gate.set("max-output-tier", maxOutputTier);
        // Only the fields used by the gate's type are written, so a permission gate's skill data
        // and a skill gate's permission are dropped.
        if (type == GateType.PERMISSION) {
            gate.set("permission", permission);
        } else {
            gate.set("skill", skill);
            gate.set("min-skill-level", minSkillLevel);
        }
    }

    public enum GateType {
        PERMISSION,
        AURASKILLS
    }
}
