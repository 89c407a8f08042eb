/*
 * Finds the first configured protection rule that an item satisfies, and derives candidate rules
 * from the signals on a single item. Every query walks the entries in constructor order. It skips
 * disabled entries and any the caller's filter rejects, and hands the single-rule test to
 * ProtectedPdcTagMatching. The first hit becomes a match holding the entry and the tag text that
 * matched. Inference reads four sources in turn: persistent-data keys, one non-operational
 * namespace, custom-data roots and the item-model namespace. It skips anything whose id or dedupe
 * value is already known and returns new entries in STRIP mode.
 */
package com.valrerex.bukkit.item;

import com.valrerex.bukkit.item.identity.policy.IdentityEnvironment;
import com.valrerex.bukkit.item.identity.policy.IdentityPolicy;

import io.papermc.paper.datacomponent.DataComponentTypes;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.kyori.adventure.key.Key;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Evaluates {@link ProtectedPdcTagEntry} rules against an {@link ItemStack}.
 */
public final class ProtectedPdcTagMatcher {

    /**
     * Immutable after construction; list position is the only priority between entries, so
     * reordering the input changes which entry wins.
     */
    private final List<ProtectedPdcTagEntry> entries;

    /** Creates a matcher; entries are evaluated in list order. */
    public ProtectedPdcTagMatcher(@NotNull List<ProtectedPdcTagEntry> entries) {
        // List.copyOf takes a snapshot, so later edits to the caller's list do not affect
        // matching; it also rejects null elements.
        this.entries = List.copyOf(entries);
    }

    /** Returns the first enabled entry that matches {@code stack}, if any. */
    public @NotNull Optional<ProtectedPdcTagMatch> firstMatch(@Nullable ItemStack stack) {
        // An accept-all filter, so only the enabled flag and the item itself decide the result.
        return firstMatch(stack, entry -> true);
    }

    /** Returns the first enabled {@link ProtectedPdcTagEntry#blockSell()} entry that matches, if any. */
    public @NotNull Optional<ProtectedPdcTagMatch> firstSellBlockMatch(@Nullable ItemStack stack) {
        return firstMatch(stack, ProtectedPdcTagEntry::blockSell);
    }

    /**
     * Returns the first matching {@link ProtectedPdcWorthLoreMode#STRIP}, then
     * {@link ProtectedPdcWorthLoreMode#APPEND_ONLY}, entry for worth-lore policy evaluation.
     */
    public @NotNull Optional<ProtectedPdcTagMatch> firstWorthLoreMatch(@Nullable ItemStack stack) {
        // Two full passes rather than one, so a matching STRIP entry anywhere in the list beats an
        // earlier APPEND_ONLY entry. Example: with [A append-only, B strip] and both matching, B
        // is returned.
        final Optional<ProtectedPdcTagMatch> strip = firstMatch(
                stack, entry -> entry.worthLore() == ProtectedPdcWorthLoreMode.STRIP);
        if (strip.isPresent()) {
            return strip;
        }
        return firstMatch(stack, entry -> entry.worthLore() == ProtectedPdcWorthLoreMode.APPEND_ONLY);
    }

    private @NotNull Optional<ProtectedPdcTagMatch> firstMatch(
            @Nullable ItemStack stack, @NotNull Predicate<ProtectedPdcTagEntry> filter) {
        // A null or air stack yields no match before any entry is tested.
        if (stack == null || stack.getType().isAir()) {
            return Optional.empty();
        }
        for (ProtectedPdcTagEntry entry : entries) {
            // Disabled entries are dropped before the filter runs, so a filter never sees them.
            if (!entry.enabled() || !filter.test(entry)) {
                continue;
            }
            final Optional<String> tag = ProtectedPdcTagMatching.match(stack, entry);
            if (tag.isPresent()) {
                return Optional.of(new ProtectedPdcTagMatch(entry, tag.get()));
            }
        }
        return Optional.empty();
    }

    /** Infers seed entries from the signals present on a single stack (strip-worth-lore by default). */
    public static @NotNull List<ProtectedPdcTagEntry> inferFromItem(
            @Nullable ItemStack stack,
            @NotNull Set<String> existingIds,
            @NotNull Set<String> existingValues) {
        if (stack == null || stack.getType().isAir()) {
            return List.of();
        }
        final List<ProtectedPdcTagEntry> inferred = new ArrayList<>();
        // A copy, so the caller's set is never modified. It holds values in three forms:
        // lowercased "namespace:key" tags, bare namespaces, and "KIND|value" fingerprints. Each
        // section checks only its own form.
        final Set<String> seenValues = new LinkedHashSet<>(existingValues);
        final IdentityPolicy policy = IdentityEnvironment.get();

        // Keys the identity policy treats as operational never become entries.
        for (NamespacedKey key : StackPersistentDataRead.keys(stack)) {
            if (OperationalItemPdc.isOperationalKey(key, policy)) {
                continue;
            }
            // The entry keeps the tag as built, while dedupe uses the lowercased form, so "A:b"
            // and "a:b" yield at most one entry.
            final String tag = key.getNamespace() + ":" + key.getKey();
            final String normalizedTag = tag.toLowerCase(Locale.ROOT);
            if (seenValues.contains(normalizedTag)) {
                continue;
            }
            // Example: "myplugin:item_id" becomes the id "pdc-myplugin-item-id".
            final String id = slugId("pdc", normalizedTag);
            // An id clash skips the key without recording its value, so a later key with the same
            // value is tested again.
            if (existingIds.contains(id)) {
                continue;
            }
            // The fifth argument is the slot the seed factory fills with blockSell, so inferred
            // entries block selling. All use STRIP.
            inferred.add(new ProtectedPdcTagEntry(
                    id,
                    ProtectedPdcTagKind.PDC_TAG,
                    tag,
                    true,
                    true,
                    ProtectedPdcWorthLoreMode.STRIP));
            seenValues.add(normalizedTag);
        }

        // At most one namespace entry is inferred, however many namespaces the keys use.
        final String namespace = firstInferableNamespace(stack, policy);
        // Checked against the bare namespace, so a namespace listed in existingValues, or one
        // added by an earlier namespace entry, is not repeated.
        if (namespace != null && !seenValues.contains(namespace)) {
            final String nsId = slugId("namespace", namespace);
            if (!existingIds.contains(nsId)) {
                inferred.add(new ProtectedPdcTagEntry(
                        nsId,
                        ProtectedPdcTagKind.PROTECTED_NAMESPACE,
                        namespace,
                        true,
                        true,
                        ProtectedPdcWorthLoreMode.STRIP));
                seenValues.add(namespace);
            }
        }

        for (String rootKey : ProtectedThirdPartyItems.customDataRootKeys(stack)) {
            if (isInferSkippedCustomDataRoot(rootKey, policy)) {
                continue;
            }
            final String id = slugId("custom-data", rootKey);
            if (existingIds.contains(id)) {
                continue;
            }
            // Example fingerprint "CUSTOM_DATA_ROOT|foo". The root key is not lowercased here, so
            // dedupe only catches existing values given in this exact form and case.
            final String fingerprint = ProtectedPdcTagKind.CUSTOM_DATA_ROOT.name() + '|' + rootKey;
            if (seenValues.contains(fingerprint)) {
                continue;
            }
            inferred.add(new ProtectedPdcTagEntry(
                    id,
                    ProtectedPdcTagKind.CUSTOM_DATA_ROOT,
                    rootKey,
                    true,
                    true,
                    ProtectedPdcWorthLoreMode.STRIP));
            seenValues.add(fingerprint);
        }

        // The data-component read is preferred. The ItemMeta branch below repeats the same steps
        // through the deprecated meta API when the component is absent.
        if (stack.hasData(DataComponentTypes.ITEM_MODEL)) {
            final Key model = stack.getData(DataComponentTypes.ITEM_MODEL);
            if (model != null) {
                final String modelNamespace = model.namespace().toLowerCase(Locale.ROOT);
                final String fingerprint = ProtectedPdcTagKind.ITEM_MODEL_NAMESPACE.name() + '|' + modelNamespace;
                if (!seenValues.contains(fingerprint)) {
                    final String nsId = slugId("item-model", modelNamespace);
                    if (!existingIds.contains(nsId)) {
                        inferred.add(new ProtectedPdcTagEntry(
                                nsId,
                                ProtectedPdcTagKind.ITEM_MODEL_NAMESPACE,
                                modelNamespace,
                                true,
                                true,
                                ProtectedPdcWorthLoreMode.STRIP));
                        seenValues.add(fingerprint);
                    }
                }
            }
        } else {
            @SuppressWarnings("deprecation")
            final ItemMeta meta = stack.getItemMeta();
            if (meta != null && meta.hasItemModel()) {
                @SuppressWarnings("deprecation")
                final NamespacedKey model = meta.getItemModel();
                if (model != null) {
                    final String modelNamespace = model.getNamespace().toLowerCase(Locale.ROOT);
                    final String fingerprint = ProtectedPdcTagKind.ITEM_MODEL_NAMESPACE.name() + '|' + modelNamespace;
                    if (!seenValues.contains(fingerprint)) {
                        final String nsId = slugId("item-model", modelNamespace);
                        if (!existingIds.contains(nsId)) {
                            inferred.add(new ProtectedPdcTagEntry(
                                    nsId,
                                    ProtectedPdcTagKind.ITEM_MODEL_NAMESPACE,
                                    modelNamespace,
                                    true,
                                    true,
                                    ProtectedPdcWorthLoreMode.STRIP));
                            seenValues.add(fingerprint);
                        }
                    }
                }
            }
        }

        // Returned immutable, so callers cannot append to the inferred seeds.
        return List.copyOf(inferred);
    }

    /**
     * Collects lowercased namespaces of non-operational keys in the order the key reader returns
     * them. It returns the first one that is not a stamp-mirror namespace, or null when none
     * qualifies.
     */
    private static @Nullable String firstInferableNamespace(
            @NotNull ItemStack stack, @NotNull IdentityPolicy policy) {
        final LinkedHashSet<String> namespaces = new LinkedHashSet<>();
        for (NamespacedKey key : StackPersistentDataRead.keys(stack)) {
            if (!OperationalItemPdc.isOperationalKey(key, policy)) {
                namespaces.add(key.getNamespace().toLowerCase(Locale.ROOT));
            }
        }
        for (String namespace : namespaces) {
            if (policy.isStampMirrorNamespace(namespace)) {
                continue;
            }
            return namespace;
        }
        return null;
    }

    /**
     * Skips the publicbukkitvalues root, stamp-mirror names, and "ns:path" roots that the policy
     * calls operational. Roots without a usable colon, such as "foo" or "foo:", pass through to
     * inference.
     */
    private static boolean isInferSkippedCustomDataRoot(
            @NotNull String rootKey, @NotNull IdentityPolicy policy) {
        final String normalized = rootKey.toLowerCase(Locale.ROOT);
        if ("publicbukkitvalues".equals(normalized)) {
            return true;
        }
        if (policy.isStampMirrorNamespace(normalized)) {
            return true;
        }
        final int colon = normalized.indexOf(':');
        if (colon > 0 && colon < normalized.length() - 1) {
            final String ns = normalized.substring(0, colon);
            final String path = normalized.substring(colon + 1);
            return policy.isOperationalKey(ns, path);
        }
        return false;
    }

    /**
     * Example: "My Plugin:Item" becomes "my plugin-item", then "my-plugin-item", giving
     * "pdc-my-plugin-item". A value like "::" collapses to an empty slug and becomes "entry".
     * Distinct values such as "a:b" and "a_b" can produce the same slug.
     */
    private static @NotNull String slugId(@NotNull String prefix, @NotNull String value) {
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
        if (slug.isBlank()) {
            slug = "entry";
        }
        return prefix + '-' + slug;
    }
}
