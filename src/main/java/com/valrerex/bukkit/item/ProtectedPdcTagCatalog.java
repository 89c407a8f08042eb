/*
 * Holds an ordered, in-memory list of protection rule rows and moves it to and from a Bukkit
 * configuration section. load rebuilds the list from the entries map list or, when that is absent
 * or empty, from five legacy string lists. It then appends seed rows missing by both id and
 * kind+value, and drops operational rows once per config. applyTo writes the list back as plain
 * maps and nulls the legacy keys. The mutators edit the list by trimmed id. matcher and
 * sellBlockMatcher build a new ProtectedPdcTagMatcher from the current rows on each call, so a
 * matcher taken earlier does not see later edits.
 */
package com.valrerex.bukkit.item;

import com.valrerex.bukkit.item.identity.policy.IdentityEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.configuration.ConfigurationSection;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Flat list of PDC protection rules persisted under {@code protected-pdc-tags}.
 *
 * <p>Typical use:
 * <pre>
 * catalog.load(config.getConfigurationSection(CONFIG_ROOT), seeds);
 * // ...
 * catalog.applyTo(root);
 * </pre>
 */
public final class ProtectedPdcTagCatalog {

    /**
     * Key under which callers look up the section they pass to load and applyTo; nothing inside
     * this class reads it.
     */
    public static final String CONFIG_ROOT = "protected-pdc-tags";
    /**
     * Child list of row maps, each with id, kind, value, enabled, block-sell and worth-lore keys,
     * as written by applyTo and read by parseEntry.
     */
    public static final String ENTRIES_KEY = "entries";

    /**
     * Rows parsed from config are added without duplicate checks, so lookups scan in order and the
     * first row with a given id wins.
     */
    private final List<ProtectedPdcTagEntry> entries = new ArrayList<>();

    /** All entries in file order. */
    @NotNull
    public List<ProtectedPdcTagEntry> entries() {
        // An unmodifiable copy, so callers can only change rows through the mutators below.
        return List.copyOf(entries);
    }

    /** Matcher built from enabled entries. */
    @NotNull
    public ProtectedPdcTagMatcher matcher() {
        return new ProtectedPdcTagMatcher(
                entries.stream().filter(ProtectedPdcTagEntry::enabled).toList());
    }

    /** Entries that should hard-block auto-sell. */
    @NotNull
    public ProtectedPdcTagMatcher sellBlockMatcher() {
        // Needs both flags: an enabled row with block-sell false still appears in matcher() but
        // not here.
        return new ProtectedPdcTagMatcher(
                entries.stream()
                        .filter(e -> e.enabled() && e.blockSell())
                        .toList());
    }

    /** Entry by id, if present. */
    @NotNull
    public Optional<ProtectedPdcTagEntry> entryById(@NotNull String id) {
        // Stored ids are trimmed by the record constructor, so the query is trimmed too: " foo "
        // finds id "foo". The comparison stays case-sensitive.
        String normalized = id.trim();
        return entries.stream().filter(e -> e.id().equals(normalized)).findFirst();
    }

    /**
     * Loads entries from config (new format) or migrates legacy top-level lists when
     * {@code protected-pdc-tags.entries} is absent or empty.
     *
     * @param root               {@code protected-pdc-tags} section, may be null
     * @param defaultEntries     seed defaults — used as-is without a section, otherwise merged in when missing
     */
    public void load(@Nullable ConfigurationSection root, @NotNull List<ProtectedPdcTagEntry> defaultEntries) {
        // Cleared first so a reload replaces the rows instead of appending to them.
        entries.clear();
        if (root == null) {
            // With no section, the seeds are taken as-is: no migration, no dedupe and no
            // operational purge.
            entries.addAll(defaultEntries);
            return;
        }

        List<Map<?, ?>> rawEntries = root.getMapList(ENTRIES_KEY);
        if (rawEntries != null && !rawEntries.isEmpty()) {
            for (Map<?, ?> raw : rawEntries) {
                // Rows lacking a usable id, value or kind are skipped without error.
                parseEntry(raw).ifPresent(entries::add);
            }
            mergeMissingDefaults(defaultEntries);
            // Runs after the seed merge, so operational rows among the seeds are dropped as well.
            purgeOperationalBogusRows(root);
            return;
        }

        // Legacy migration — one-shot copy of list-shaped config into flat entries.
        entries.addAll(migrateLegacyLists(root));
        mergeMissingDefaults(defaultEntries);
        purgeOperationalBogusRows(root);
    }

    /** Writes the flat catalog to {@code root/entries} and clears legacy sibling lists. */
    public void applyTo(@NotNull ConfigurationSection root) {
        // kind is written as the enum name and worth-lore in lower-case hyphen form; parseKind and
        // parseWorthLore undo this, e.g. STRIP is written "strip" and read back as STRIP.
        List<Map<String, Object>> serialized = new ArrayList<>();
        for (ProtectedPdcTagEntry entry : entries) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", entry.id());
            row.put("kind", entry.kind().name());
            row.put("value", entry.value());
            row.put("enabled", entry.enabled());
            row.put("block-sell", entry.blockSell());
            row.put("worth-lore", entry.worthLore().name().toLowerCase(Locale.ROOT).replace('_', '-'));
            serialized.add(row);
        }
        // Replaces the whole entries list, so rows removed in memory disappear from config.
        root.set(ENTRIES_KEY, serialized);
        // When the catalog is empty, entries is written as an empty list and the next load falls
        // back to migration; clearing these keys leaves that migration nothing to copy.
        root.set("tags", null);
        root.set("protected-namespaces", null);
        root.set("custom-data-root-keys", null);
        root.set("item-model-namespaces", null);
        root.set("lore-brand-lines", null);
    }

    /** Removes the row with the given id. */
    public boolean removeEntry(@NotNull String id) {
        String normalized = id.trim();
        // Removes every row with that id and returns true if at least one went.
        return entries.removeIf(entry -> entry.id().equals(normalized));
    }

    /** Sets enabled flag for an entry. */
    public boolean setEnabled(@NotNull String id, boolean enabled) {
        // Records are immutable, so the first matching row is replaced at the same index to keep
        // file order.
        for (int i = 0; i < entries.size(); i++) {
            ProtectedPdcTagEntry entry = entries.get(i);
            if (entry.id().equals(id.trim())) {
                entries.set(
                        i,
                        new ProtectedPdcTagEntry(
                                entry.id(),
                                entry.kind(),
                                entry.value(),
                                enabled,
                                entry.blockSell(),
                                entry.worthLore()));
                return true;
            }
        }
        return false;
    }

    /** Sets block-sell flag for an entry. */
    public boolean setBlockSell(@NotNull String id, boolean blockSell) {
        for (int i = 0; i < entries.size(); i++) {
            ProtectedPdcTagEntry entry = entries.get(i);
            if (entry.id().equals(id.trim())) {
                entries.set(
                        i,
                        new ProtectedPdcTagEntry(
                                entry.id(),
                                entry.kind(),
                                entry.value(),
                                entry.enabled(),
                                blockSell,
                                entry.worthLore()));
                return true;
            }
        }
        return false;
    }

    /** Adds a new entry if neither its id nor its kind+value already exist. */
    public boolean addEntry(@NotNull ProtectedPdcTagEntry entry) {
        // Rejects a duplicate id first, then a duplicate kind plus normalized value. Lore brands
        // compare case-sensitively and other kinds do not, so PDC_TAG "Foo:Bar" clashes with
        // "foo:bar".
        if (entryById(entry.id()).isPresent()) {
            return false;
        }
        if (entries.stream().anyMatch(e -> sameFingerprint(e, entry))) {
            return false;
        }
        entries.add(entry);
        return true;
    }

    /** Current entry ids (for inference / validation). */
    @NotNull
    public Set<String> existingIds() {
        return entries.stream()
                .map(ProtectedPdcTagEntry::id)
                .collect(java.util.stream.Collectors.toUnmodifiableSet());
    }

    /** Normalized kind+value keys for dedupe at add time. */
    @NotNull
    public Set<String> existingFingerprintValues() {
        return entries.stream()
                .map(e -> fingerprintKey(e.kind(), e.normalizedValue()))
                .collect(java.util.stream.Collectors.toUnmodifiableSet());
    }

    private static boolean sameFingerprint(@NotNull ProtectedPdcTagEntry a, @NotNull ProtectedPdcTagEntry b) {
        return a.kind() == b.kind() && fingerprintKey(a.kind(), a.normalizedValue()).equals(fingerprintKey(b.kind(), b.normalizedValue()));
    }

    @NotNull
    private static String fingerprintKey(@NotNull ProtectedPdcTagKind kind, @NotNull String value) {
        // E.g. PDC_TAG with "foo:bar" gives "PDC_TAG|foo:bar"; the kind prefix keeps equal values
        // of different kinds apart.
        return kind.name() + "|" + value;
    }

    /** Drops bogus operational rows unless {@code migrations.operational-bogus-rows-purged} is already set. */
    private void purgeOperationalBogusRows(@Nullable ConfigurationSection root) {
        // Runs once per config: a pass that removes something sets the marker, and later loads
        // skip the purge. A pass that removes nothing leaves the marker unset, so the check
        // repeats on the next load.
        if (root != null && root.getBoolean("migrations.operational-bogus-rows-purged", false)) {
            return;
        }
        int before = entries.size();
        entries.removeIf(this::isOperationalBogusRow);
        if (entries.size() != before && root != null) {
            root.set("migrations.operational-bogus-rows-purged", true);
        }
    }

    private boolean isOperationalBogusRow(@NotNull ProtectedPdcTagEntry entry) {
        // A custom-data root row with this exact lower-cased value is always treated as
        // operational.
        if (entry.kind() == ProtectedPdcTagKind.CUSTOM_DATA_ROOT && "publicbukkitvalues".equals(entry.normalizedValue())) {
            return true;
        }
        if (entry.kind() == ProtectedPdcTagKind.PDC_TAG) {
            String tag = entry.normalizedValue();
            if ("shiresell:automation_depositor".equals(tag)) {
                return true;
            }
            // colon > 0 skips values with no colon or a leading colon. Only the first colon
            // splits, so "a:b:c" gives namespace "a" and path "b:c" for the IdentityEnvironment
            // check.
            int colon = tag.indexOf(':');
            if (colon > 0) {
                String ns = tag.substring(0, colon);
                String path = tag.substring(colon + 1);
                if (IdentityEnvironment.get().isOperationalKey(ns, path)) {
                    return true;
                }
            }
        }
        if (entry.kind() == ProtectedPdcTagKind.PROTECTED_NAMESPACE
                && IdentityEnvironment.get().isStampMirrorNamespace(entry.normalizedValue())) {
            return true;
        }
        return false;
    }

    /** Adds seed defaults whose id and kind+value are both absent. */
    private void mergeMissingDefaults(@NotNull List<ProtectedPdcTagEntry> seeds) {
        // Both sets are taken once before the loop, so duplicates among the seeds themselves are
        // not filtered.
        Set<String> ids = existingIds();
        Set<String> fingerprints = existingFingerprintValues();
        for (ProtectedPdcTagEntry seed : seeds) {
            if (ids.contains(seed.id()) || fingerprints.contains(fingerprintKey(seed.kind(), seed.normalizedValue()))) {
                continue;
            }
            entries.add(seed);
        }
    }

    @NotNull
    private static List<ProtectedPdcTagEntry> migrateLegacyLists(@NotNull ConfigurationSection root) {
        // Each non-blank legacy string becomes an enabled, block-sell row with STRIP worth-lore.
        // Rows are added list by list: tags, namespaces, custom-data roots, item-model namespaces,
        // then lore lines.
        List<ProtectedPdcTagEntry> migrated = new ArrayList<>();

        for (String tag : root.getStringList("tags")) {
            if (tag == null || tag.isBlank()) {
                continue;
            }
            String normalized = tag.trim().toLowerCase(Locale.ROOT);
            // The PDC tag value keeps its case (trim only), while its id uses the lowercased form;
            // normalizedValue lowercases it again for matching.
            migrated.add(new ProtectedPdcTagEntry(
                    slugId("pdc", normalized),
                    ProtectedPdcTagKind.PDC_TAG,
                    tag.trim(),
                    true,
                    true,
                    ProtectedPdcWorthLoreMode.STRIP));
        }
        for (String namespace : root.getStringList("protected-namespaces")) {
            if (namespace == null || namespace.isBlank()) {
                continue;
            }
            String normalized = namespace.trim().toLowerCase(Locale.ROOT);
            migrated.add(new ProtectedPdcTagEntry(
                    slugId("namespace", normalized),
                    ProtectedPdcTagKind.PROTECTED_NAMESPACE,
                    normalized,
                    true,
                    true,
                    ProtectedPdcWorthLoreMode.STRIP));
        }
        for (String rootKey : root.getStringList("custom-data-root-keys")) {
            if (rootKey == null || rootKey.isBlank()) {
                continue;
            }
            String normalized = rootKey.trim().toLowerCase(Locale.ROOT);
            migrated.add(new ProtectedPdcTagEntry(
                    slugId("custom-data", normalized),
                    ProtectedPdcTagKind.CUSTOM_DATA_ROOT,
                    normalized,
                    true,
                    true,
                    ProtectedPdcWorthLoreMode.STRIP));
        }
        for (String namespace : root.getStringList("item-model-namespaces")) {
            if (namespace == null || namespace.isBlank()) {
                continue;
            }
            String normalized = namespace.trim().toLowerCase(Locale.ROOT);
            migrated.add(new ProtectedPdcTagEntry(
                    slugId("item-model", normalized),
                    ProtectedPdcTagKind.ITEM_MODEL_NAMESPACE,
                    normalized,
                    true,
                    true,
                    ProtectedPdcWorthLoreMode.STRIP));
        }
        for (String brand : root.getStringList("lore-brand-lines")) {
            if (brand == null || brand.isBlank()) {
                continue;
            }
            // Lore brands keep their case in the value because normalizedValue does not lowercase
            // LORE_BRAND rows.
            migrated.add(new ProtectedPdcTagEntry(
                    slugId("lore", brand.trim().toLowerCase(Locale.ROOT)),
                    ProtectedPdcTagKind.LORE_BRAND,
                    brand.trim(),
                    true,
                    true,
                    ProtectedPdcWorthLoreMode.STRIP));
        }

        if (migrated.isEmpty()) {
            return List.of();
        }
        return migrated;
    }

    @NotNull
    private static Optional<ProtectedPdcTagEntry> parseEntry(@NotNull Map<?, ?> raw) {
        Object idObj = raw.get("id");
        Object kindObj = raw.get("kind");
        Object valueObj = raw.get("value");
        // id and value must be non-blank strings; a number or list in either key drops the whole
        // row.
        if (!(idObj instanceof String id) || id.isBlank()) {
            return Optional.empty();
        }
        if (!(valueObj instanceof String value) || value.isBlank()) {
            return Optional.empty();
        }
        ProtectedPdcTagKind kind = parseKind(kindObj);
        if (kind == null) {
            return Optional.empty();
        }
        // A missing or non-boolean flag counts as true, so only an explicit false disables a row
        // or lets it be sold.
        boolean enabled = !(raw.get("enabled") instanceof Boolean enabledBool) || enabledBool;
        boolean blockSell = !(raw.get("block-sell") instanceof Boolean blockSellBool) || blockSellBool;
        ProtectedPdcWorthLoreMode worthLore = parseWorthLore(raw.get("worth-lore"));
        return Optional.of(new ProtectedPdcTagEntry(id, kind, value, enabled, blockSell, worthLore));
    }

    @Nullable
    private static ProtectedPdcTagKind parseKind(@Nullable Object raw) {
        if (!(raw instanceof String text)) {
            return null;
        }
        // Accepts any case and hyphens, plus the alias "namespace": "custom-data-root" becomes
        // CUSTOM_DATA_ROOT, and "namespace" becomes PROTECTED_NAMESPACE.
        String normalized = text.trim().toUpperCase(Locale.ROOT).replace('-', '_');
        if ("NAMESPACE".equals(normalized)) {
            normalized = "PROTECTED_NAMESPACE";
        }
        try {
            return ProtectedPdcTagKind.valueOf(normalized);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    @NotNull
    private static ProtectedPdcWorthLoreMode parseWorthLore(@Nullable Object raw) {
        // A missing, non-string or unknown value falls back to STRIP instead of dropping the row.
        if (!(raw instanceof String text)) {
            return ProtectedPdcWorthLoreMode.STRIP;
        }
        String normalized = text.trim().toUpperCase(Locale.ROOT).replace('-', '_');
        try {
            return ProtectedPdcWorthLoreMode.valueOf(normalized);
        } catch (IllegalArgumentException ignored) {
            return ProtectedPdcWorthLoreMode.STRIP;
        }
    }

    @NotNull
    private static String slugId(@NotNull String prefix, @NotNull String value) {
        // E.g. slugId("pdc", "MyPlugin:Key_1") lowercases to "myplugin:key_1", turns ':' and '_'
        // into hyphens, and returns "pdc-myplugin-key-1". Different values such as "a:b" and "a_b"
        // can give the same slug.
        String slug = value.toLowerCase(Locale.ROOT)
                .replace(':', '-')
                .replaceAll("[^a-z0-9-]+", "-")
                .replaceAll("-+", "-");
        if (slug.startsWith("-")) {
            slug = slug.substring(1);
        }
        if (slug.endsWith("-")) {
            slug = slug.substring(0, slug.length() - 1);
        }
        // Collapsing leaves at most one hyphen at each end, so a value of only symbols ends up
        // empty here and becomes "entry".
        if (slug.isBlank()) {
            slug = "entry";
        }
        return prefix + "-" + slug;
    }
}
