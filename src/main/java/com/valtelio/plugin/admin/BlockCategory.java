/*
 * Describes either one server block tag with its catalog members, or the ALL pseudo-category,
 * which is marked by a null tag key. Tag categories come from ofTag with an immutable copy of
 * their members. fromId turns a stored id back into a category through BlockCategoryIndex, falling
 * back to ALL for blank or unknown ids. matches tests membership with a lower-cased id, also
 * mapping custom catalog ids to their base material. matchingIds filters the policy's sorted
 * catalog through matches, keeping its order. Equality and hashing use only the tag key.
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
import org.bukkit.NamespacedKey;

/**
 * A Minecraft block tag ({@code #minecraft:ores}, {@code #stone_bricks}, …) or the full catalog pseudo-category.
 */
public final class BlockCategory {

    /**
     * Null key and an empty member set. matches returns true for ALL before consulting the set, so
     * the empty set never restricts it.
     */
    private static final BlockCategory ALL =
            new BlockCategory(null, "All blocks", Material.BOOKSHELF, Set.of());

    private final NamespacedKey tagKey;
    private final String label;
    private final Material icon;
    private final Set<String> memberIds;

    private BlockCategory(NamespacedKey tagKey, String label, Material icon, Set<String> memberIds) {
        this.tagKey = tagKey;
        this.label = label;
        this.icon = icon;
        this.memberIds = memberIds;
    }

    static BlockCategory all() {
        return ALL;
    }

    static BlockCategory ofTag(NamespacedKey tagKey, String label, Material icon, Set<String> memberIds) {
        // Set.copyOf makes the members immutable and rejects null elements.
        return new BlockCategory(tagKey, label, icon, Set.copyOf(memberIds));
    }

    public boolean isAll() {
        return tagKey == null;
    }

    public NamespacedKey tagKey() {
        return tagKey;
    }

    public String label() {
        return label;
    }

    public Material icon() {
        return icon;
    }

    public Set<String> memberIds() {
        return memberIds;
    }

    public String id() {
        // The empty id for ALL round-trips, because fromId maps blank input back to ALL.
        return isAll() ? "" : tagKey.toString();
    }

    public static BlockCategory fromId(String raw) {
        if (raw == null || raw.isBlank()) {
            return all();
        }
        return BlockCategoryIndex.get().category(raw).orElse(all());
    }

    /** True when {@code catalogId} belongs to this tag (or this is {@link #ALL}). */
    public boolean matches(String catalogId) {
        if (isAll()) {
            return true;
        }
        // The id is lower-cased with the root locale before the lookup.
        if (memberIds.contains(normalize(catalogId))) {
            return true;
        }
        // A custom id that is not a direct member can still match through its base material. That
        // path needs the plugin instance, and when the instance is null the method answers false.
        if (CatalogItemId.isCustomId(catalogId)) {
            ValtelioPlugin plugin = ValtelioPlugin.getInstance();
            if (plugin != null) {
                String base = CatalogItemId.baseMaterialId(catalogId, plugin.getCatalogRegistry());
                return memberIds.contains(normalize(base));
            }
        }
        return false;
    }

    public List<String> matchingIds(CompressionPolicyService policy) {
        if (isAll()) {
            // Returns a fresh ArrayList in both branches, so callers can modify the result without
            // touching the policy's list.
            return new ArrayList<>(policy.sortedCatalog());
        }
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

    /**
     * ALL reports allowed and denied counts. A tag reports allowed over total, for example "Ores —
     * 3/10 allowed".
     */
    public String summaryWithStats(CompressionPolicyService policy) {
        if (isAll()) {
            CategoryPolicyStats stats = policyStats(policy);
            return label() + " (" + stats.allowed() + " allowed, " + stats.denied() + " denied)";
        }
        CategoryPolicyStats stats = policyStats(policy);
        return label() + " — " + stats.allowed() + "/" + stats.total() + " allowed";
    }

    public String tagDisplay() {
        if (isAll()) {
            return "";
        }
        return "#" + tagKey.getNamespace() + ":" + tagKey.getKey();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BlockCategory that)) {
            return false;
        }
        // Equality uses only the tag key. Two instances for the same tag compare equal even if
        // their labels or members differ, and any two null-key categories are equal.
        return Objects.equals(tagKey, that.tagKey);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(tagKey);
    }

    /**
     * The root locale keeps case mapping independent of the server's default locale.
     */
    private static String normalize(String blockId) {
        return blockId.toLowerCase(Locale.ROOT);
    }
}
