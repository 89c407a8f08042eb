/*
 * Immutable named set of block ids used as a catalog filter. Instances come from of, the NONE
 * sentinel, or fromId, which looks them up in CompressionPresetIndex. matches tests a catalog id
 * against the members; for custom ids it falls back to the base material resolved through the
 * plugin's CatalogRegistry. matchingIds, policyStats and summaryWithStats apply that test over the
 * policy's sorted catalog. Equality uses the id alone.
 */
package com.valtelio.plugin.admin;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.policy.CompressionPolicyService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Material;

/**
 * Curated compression preset of related blocks, looked up via {@link CompressionPresetIndex}.
 */
public final class CompressionPreset {

    /**
     * The empty id marks this as the no-filter sentinel that isNone checks.
     */
    private static final CompressionPreset NONE = new CompressionPreset(
            "", "No preset", "", Material.COMPASS, Set.of());

    private final String id;
    private final String label;
    private final String description;
    private final Material icon;
    private final Set<String> memberIds;

    private CompressionPreset(String id, String label, String description, Material icon, Set<String> memberIds) {
        this.id = id;
        this.label = label;
        this.description = description;
        this.icon = icon;
        this.memberIds = memberIds;
    }

    static CompressionPreset none() {
        return NONE;
    }

    static CompressionPreset of(String id, String label, String description, Material icon, Set<String> memberIds) {
        // Set.copyOf makes an unmodifiable copy and rejects null members, so memberIds can hand
        // out the set directly.
        return new CompressionPreset(id, label, description, icon, Set.copyOf(memberIds));
    }

    /** Sentinel for "no preset filter active". */
    public boolean isNone() {
        return id.isEmpty();
    }

    public String id() {
        return id;
    }

    public String label() {
        return label;
    }

    public String description() {
        return description;
    }

    public Material icon() {
        return icon;
    }

    public Set<String> memberIds() {
        return memberIds;
    }

    /** Resolve a preset by stable id, or {@link #none()} when unknown. */
    public static CompressionPreset fromId(String raw) {
        if (raw == null || raw.isBlank()) {
            return none();
        }
        // An unknown id falls back to NONE, which matches everything, instead of failing.
        return CompressionPresetIndex.get().preset(raw).orElse(none());
    }

    /**
     * Vanilla members match by normalized id. Custom admin entries match by linked base material
     * (e.g. a custom block on {@code minecraft:cobblestone} matches a preset containing cobblestone).
     */
    public boolean matches(String catalogId) {
        // NONE matches every id, so an inactive preset hides nothing in CatalogView.resolve.
        if (isNone()) {
            return true;
        }
        // Only the catalog id is lowercased here, so member ids must be stored lowercase to match.
        if (memberIds.contains(catalogId.toLowerCase(Locale.ROOT))) {
            return true;
        }
        // With no plugin instance, the base-material fallback is skipped and a custom id matches
        // only through its own id.
        if (CatalogItemId.isCustomId(catalogId)) {
            var plugin = ValtelioPlugin.getInstance();
            if (plugin != null) {
                String base = CatalogItemId.baseMaterialId(catalogId, plugin.getCatalogRegistry());
                return memberIds.contains(base.toLowerCase(Locale.ROOT));
            }
        }
        return false;
    }

    public List<String> matchingIds(CompressionPolicyService policy) {
        List<String> ids = new ArrayList<>();
        for (String id : policy.sortedCatalog()) {
            if (matches(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    public CategoryPolicyStats policyStats(CompressionPolicyService policy) {
        return CategoryPolicyStats.compute(this, policy);
    }

    /** Summary for context strips, e.g. {@code <label> — 18/18 allowed}. */
    public String summaryWithStats(CompressionPolicyService policy) {
        // Stats are recomputed on each call, which scans the whole sorted catalog through
        // matchingIds.
        CategoryPolicyStats stats = policyStats(policy);
        return label() + " — " + stats.allowed() + "/" + stats.total() + " allowed";
    }

    /** One-line scope summary for preset browse tooltips. */
    public String detailLine() {
        if (isNone()) {
            return "";
        }
        // This counts preset members, not catalog matches, so it can differ from the total in
        // summaryWithStats.
        return memberIds.size() + " blocks · curated preset";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CompressionPreset that)) {
            return false;
        }
        // Only id is compared, consistent with hashCode, so two presets with the same id are equal
        // even if their members differ.
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
