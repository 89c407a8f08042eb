/*
 * Holds one block's optional overrides, read from and written back to a config section. Null
 * fields mean not set, so write emits only the keys that were set, and a round trip keeps absent
 * keys absent.
 */
package com.valtelio.plugin.policy;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

/** Per-block policy override. */
public final class BlockPolicy {

    private Boolean enabled;
    private Integer maxTier;
    private String permission;
    private final List<PolicyGate> gates = new ArrayList<>();

    public static BlockPolicy fromSection(ConfigurationSection section) {
        BlockPolicy policy = new BlockPolicy();
        // A missing section yields a policy with nothing set and no gates.
        if (section == null) {
            return policy;
        }
        // Checked with contains so an absent key stays null rather than becoming false or 0.
        if (section.contains("enabled")) {
            policy.enabled = section.getBoolean("enabled");
        }
        if (section.contains("max-tier")) {
            policy.maxTier = section.getInt("max-tier");
        }
        policy.permission = section.getString("permission");
        policy.gates.addAll(PolicyGate.fromSection(section.getConfigurationSection("gates")));
        return policy;
    }

    public void write(ConfigurationSection section) {
        if (enabled != null) {
            section.set("enabled", enabled);
        }
        if (maxTier != null) {
            section.set("max-tier", maxTier);
        }
        if (permission != null && !permission.isBlank()) {
            section.set("permission", permission);
        }
        if (!gates.isEmpty()) {
            // Gates are written under gate_0, gate_1 and so on in list order, so removing one
            // renumbers the gates after it on the next write.
            ConfigurationSection gatesSection = section.createSection("gates");
            for (int i = 0; i < gates.size(); i++) {
                gates.get(i).write(gatesSection, "gate_" + i);
            }
        }
    }

    public Boolean enabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Integer maxTier() {
        return maxTier;
    }

    public void setMaxTier(Integer maxTier) {
        this.maxTier = maxTier;
    }

    public String permission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public List<PolicyGate> gates() {
        // Returns a copy, so changes must go through addGate, clearGates and removeGateAt.
        return List.copyOf(gates);
    }

    public void addGate(PolicyGate gate) {
        gates.add(gate);
    }

    public void clearGates() {
        gates.clear();
    }

    public void removeGateAt(int index) {
        // Out-of-range indexes are ignored.
        if (index >= 0 && index < gates.size()) {
            gates.remove(index);
        }
    }
}
