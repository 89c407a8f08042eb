/*
 * Immutable filter state for the catalog browser: each with-method returns a copy with one
 * dimension replaced. resolve walks the policy's sorted catalog and keeps the ids that pass the
 * list filter, category, preset, held-block and search checks. Search and held block exclude each
 * other: setting one clears the other, and summary and searchLabel check the held block first.
 * Values are normalized when the view is built, so the match methods compare against lowercased
 * values.
 */
package com.valtelio.plugin.admin;

import com.valtelio.plugin.policy.CompressionPolicyService;
import com.valtelio.plugin.policy.PolicyDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Active filter combination for the block catalog browser.
 *
 * <p>List filter, category, preset, held block and search compose with AND semantics:
 * a block must satisfy every active dimension to appear in the listing.</p>
 */
public record CatalogView(
        CatalogListFilter listFilter,
        BlockCategory category,
        CompressionPreset preset,
        String searchQuery,
        String heldBlockId) {

    public static CatalogView defaults() {
        // Every dimension is at its pass-everything value: ALL, the all-category, the NONE preset
        // and empty strings.
        return new CatalogView(CatalogListFilter.ALL, BlockCategory.all(), CompressionPreset.none(), "", "");
    }

    public CatalogView withListFilter(CatalogListFilter listFilter) {
        return new CatalogView(listFilter, category, preset, searchQuery, heldBlockId);
    }

    public CatalogView withCategory(BlockCategory category) {
        return new CatalogView(listFilter, category, preset, searchQuery, heldBlockId);
    }

    public CatalogView withPreset(CompressionPreset preset) {
        return new CatalogView(listFilter, category, preset, searchQuery, heldBlockId);
    }

    public CatalogView withSearch(String searchQuery) {
        // The query is trimmed and lowercased here, and the held block is cleared, so only one
        // text filter is active at a time.
        String normalized = searchQuery == null ? "" : searchQuery.trim().toLowerCase(Locale.ROOT);
        return new CatalogView(listFilter, category, preset, normalized, "");
    }

    public CatalogView withHeldBlock(String blockId) {
        // The held id is normalized through PolicyDocument and lowercased; a null or blank id
        // clears the held filter. Either way the search query is cleared.
        String normalized = blockId == null || blockId.isBlank()
                ? ""
                : PolicyDocument.normalizeBlockId(blockId).toLowerCase(Locale.ROOT);
        return new CatalogView(listFilter, category, preset, "", normalized);
    }

    public CatalogView cleared() {
        return defaults();
    }

    public boolean hasActiveFilters() {
        // listFilter is not counted, so a view that only sets ALLOWED or DENIED reports no active
        // filters.
        return !category.isAll()
                || !preset.isNone()
                || (searchQuery != null && !searchQuery.isBlank())
                || (heldBlockId != null && !heldBlockId.isBlank());
    }

    /** Label shown in the filter banner for active search context. */
    public String searchLabel() {
        // The held block is checked before the query, e.g. held "minecraft:stone" gives
        // "held:minecraft:stone".
        if (heldBlockId != null && !heldBlockId.isBlank()) {
            return "held:" + heldBlockId;
        }
        if (searchQuery != null && !searchQuery.isBlank()) {
            return searchQuery;
        }
        return "";
    }

    /** Resolve the ordered list of catalog ids that satisfy every active dimension. */
    public List<String> resolve(CompressionPolicyService policy) {
        List<String> ids = new ArrayList<>();
        // Results keep sortedCatalog's order; the || chain stops at the first failing check, so
        // search text is fetched only for ids that pass every other check.
        for (String id : policy.sortedCatalog()) {
            if (!matchesListFilter(policy, id)) {
                continue;
            }
            if (!category.matches(id) || !preset.matches(id) || !matchesHeldBlock(id) || !matchesSearch(id)) {
                continue;
            }
            ids.add(id);
        }
        return ids;
    }

    private boolean matchesListFilter(CompressionPolicyService policy, String blockId) {
        boolean listed = policy.isBlockListed(blockId);
        return switch (listFilter) {
            case ALL -> true;
            case ALLOWED -> listed;
            case DENIED -> !listed;
        };
    }

    private boolean matchesHeldBlock(String blockId) {
        if (heldBlockId == null || heldBlockId.isBlank()) {
            return true;
        }
        // Both sides go through the same normalization and are compared ignoring case, so an id in
        // the catalog with other casing still matches.
        return PolicyDocument.normalizeBlockId(blockId).equalsIgnoreCase(heldBlockId);
    }

    private boolean matchesSearch(String blockId) {
        if (searchQuery == null || searchQuery.isBlank()) {
            return true;
        }
        // Search text comes from BlockCategoryIndex, and CatalogSearch.matches requires every
        // query token to appear somewhere in it.
        return CatalogSearch.matches(searchQuery, BlockCategoryIndex.get().searchText(blockId));
    }

    /** Human-readable summary for the filter banner. */
    public String summary(CompressionPolicyService policy) {
        // Parts are joined with " · " in the order preset, category, held-or-search, list filter;
        // e.g. search "slab" with DENIED gives "\"slab\" · DENIED". If no part is active, the
        // result is "All blocks".
        StringBuilder builder = new StringBuilder();
        if (!preset.isNone()) {
            builder.append(preset.summaryWithStats(policy));
        }
        if (!category.isAll()) {
            if (!builder.isEmpty()) {
                builder.append(" · ");
            }
            builder.append(category.summaryWithStats(policy));
        }
        if (heldBlockId != null && !heldBlockId.isBlank()) {
            if (!builder.isEmpty()) {
                builder.append(" · ");
            }
            builder.append("held ").append(heldBlockId);
        } else if (searchQuery != null && !searchQuery.isBlank()) {
            if (!builder.isEmpty()) {
                builder.append(" · ");
            }
            builder.append('"').append(searchQuery).append('"');
        }
        if (listFilter != CatalogListFilter.ALL) {
            if (!builder.isEmpty()) {
                builder.append(" · ");
            }
            builder.append(listFilter.name());
        }
        return builder.isEmpty() ? "All blocks" : builder.toString();
    }
}
