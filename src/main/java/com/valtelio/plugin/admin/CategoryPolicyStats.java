package com.valtelio.plugin.admin;

import com.valtelio.plugin.policy.CompressionPolicyService;

import java.util.List;

import org.bukkit.ChatColor;

/**
 * Policy coverage for a browse category or preset: how many catalog blocks it matches, and
 * how many of those are currently allowed vs denied.
 */
public record CategoryPolicyStats(int total, int allowed, int denied) {

    public enum PolicyState {
        ALL_ALLOWED,
        ALL_DENIED,
        MIXED,
        EMPTY
    }

    public static CategoryPolicyStats compute(BlockCategory category, CompressionPolicyService policy) {
        return computeIds(category.matchingIds(policy), policy);
    }

    public static CategoryPolicyStats compute(CompressionPreset preset, CompressionPolicyService policy) {
        return computeIds(preset.matchingIds(policy), policy);
    }

    /** Count allowed vs denied for an arbitrary resolved catalog id list. */
    public static CategoryPolicyStats computeIds(List<String> ids, CompressionPolicyService policy) {
        int allowed = 0;
        // Denied is derived as total minus allowed, so allowed + denied always equals total.
        // Duplicate ids in the list are counted twice.
        int total = ids.size();
        for (String id : ids) {
            if (policy.isBlockListed(id)) {
                allowed++;
            }
        }
        return new CategoryPolicyStats(total, allowed, total - allowed);
    }

    public PolicyState state() {
        // Checked first because a zero total would otherwise satisfy allowed == total and report
        // ALL_ALLOWED.
        if (total == 0) {
            return PolicyState.EMPTY;
        }
        if (allowed == total) {
            return PolicyState.ALL_ALLOWED;
        }
        if (denied == total) {
            return PolicyState.ALL_DENIED;
        }
        return PolicyState.MIXED;
    }

    /** Title accent matching {@link #state()} policy coverage. */
    public ChatColor titleColor() {
        return switch (state()) {
            case ALL_ALLOWED -> ChatColor.GREEN;
            case ALL_DENIED -> ChatColor.RED;
            case MIXED -> ChatColor.GOLD;
            case EMPTY -> ChatColor.GRAY;
        };
    }

    public String statusLabel() {
        return switch (state()) {
            case ALL_ALLOWED -> "All allowed";
            case ALL_DENIED -> "All denied";
            case MIXED -> "Mixed allow/deny";
            case EMPTY -> "No catalog blocks";
        };
    }

    /** Single-line allowed/denied/total counts for category/preset browse icons. */
    public String countsLine() {
        // For example, "Allowed: 3 | Denied: 2 | Total: 5", with each part in its own color.
        return ChatColor.GREEN + "Allowed: " + allowed
                + ChatColor.DARK_GRAY + " | "
                + ChatColor.RED + "Denied: " + denied
                + ChatColor.DARK_GRAY + " | "
                + ChatColor.GRAY + "Total: " + total;
    }
}
