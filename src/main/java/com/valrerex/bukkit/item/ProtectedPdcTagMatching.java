/*
 * Tests a single rule against a stack and returns the tag text that satisfied it. The custom-data
 * component is read once and shared by the namespace and PDC-tag checks. Those checks consult the
 * custom-data mirror before the stack's own persistent data. Root and item-model rules go through
 * the datapack protection lookup, which has its kind prefix removed. Lore-brand rules choose a
 * component-safe or a plain lore check depending on the stack.
 */
package com.valrerex.bukkit.item;

import com.valrerex.bukkit.item.identity.policy.IdentityEnvironment;
import com.valrerex.bukkit.item.identity.policy.IdentityPolicy;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Single-entry matching used by {@link ProtectedPdcTagMatcher}.
 */
final class ProtectedPdcTagMatching {

    private ProtectedPdcTagMatching() {
    }

    static @NotNull Optional<String> match(@NotNull ItemStack stack, @NotNull ProtectedPdcTagEntry entry) {
        // Read on every call, even for kinds whose branch does not use it.
        final Object customData = ProtectedThirdPartyItems.readCustomDataComponent(stack);
        return switch (entry.kind()) {
            case PROTECTED_NAMESPACE -> matchProtectedNamespace(stack, customData, entry.normalizedValue());
            case PDC_TAG -> matchPdcTag(stack, customData, entry.normalizedValue());
            // The returned tag loses its "custom_data:" prefix, so "custom_data:foo" is reported
            // as "foo". A tag without the prefix is passed through unchanged.
            case CUSTOM_DATA_ROOT -> ProtectedThirdPartyItems
                    .firstDatapackProtectionTag(stack, Set.of(entry.normalizedValue()), Set.of())
                    .map(tag -> tag.startsWith("custom_data:") ? tag.substring("custom_data:".length()) : tag);
            case ITEM_MODEL_NAMESPACE -> ProtectedThirdPartyItems
                    .firstDatapackProtectionTag(stack, Set.of(), Set.of(entry.normalizedValue()))
                    .map(tag -> tag.startsWith("item_model:") ? tag.substring("item_model:".length()) : tag);
            // Uses the raw value rather than the normalized one. matchLoreBrand lowercases it for
            // the test but reports the original line.
            case LORE_BRAND -> matchLoreBrand(stack, entry.value());
        };
    }

    static boolean matchesProtectedNamespace(
            @NotNull ItemStack stack, @Nullable Object customData, @NotNull String namespace) {
        return matchProtectedNamespace(stack, customData, namespace).isPresent();
    }

    private static @NotNull Optional<String> matchProtectedNamespace(
            @NotNull ItemStack stack, @Nullable Object customData, @NotNull String namespace) {
        final IdentityPolicy policy = IdentityEnvironment.get();
        final String normalized = namespace.toLowerCase(Locale.ROOT);
        // Stamp-mirror namespaces never match, whatever the item carries.
        if (policy.isStampMirrorNamespace(normalized)) {
            return Optional.empty();
        }
        // The namespace needs at least one non-operational key, in persistent data or the mirror,
        // before presence counts. A namespace carrying only operational keys therefore does not
        // match.
        if (!hasNonOperationalNamespaceEvidence(stack, customData, normalized, policy)) {
            return Optional.empty();
        }
        if (CustomDataMirrorRead.hasMirrorNamespace(customData, normalized)) {
            // Returns the namespace as passed in, not the lowercased form used for lookup.
            return Optional.of(namespace);
        }
        if (StackPersistentDataRead.hasNamespace(stack, normalized)) {
            return Optional.of(namespace);
        }
        return Optional.empty();
    }

    private static boolean hasNonOperationalNamespaceEvidence(
            @NotNull ItemStack stack,
            @Nullable Object customData,
            @NotNull String namespace,
            @NotNull IdentityPolicy policy) {
        for (NamespacedKey key : StackPersistentDataRead.keys(stack)) {
            if (namespace.equals(key.getNamespace().toLowerCase(Locale.ROOT))
                    && !OperationalItemPdc.isOperationalKey(key, policy)) {
                return true;
            }
        }
        return CustomDataMirrorRead.hasNonOperationalMirrorNamespace(customData, namespace, policy);
    }

    private static @NotNull Optional<String> matchPdcTag(
            @NotNull ItemStack stack, @Nullable Object customData, @NotNull String tag) {
        // Operational tags never match, even when present on the item.
        if (isOperationalPdcTag(tag)) {
            return Optional.empty();
        }
        if (CustomDataMirrorRead.hasMirrorPdcTag(customData, tag)) {
            return Optional.of(tag);
        }
        if (StackPersistentDataRead.hasTag(stack, tag)) {
            return Optional.of(tag);
        }
        return Optional.empty();
    }

    private static boolean isOperationalPdcTag(@NotNull String tag) {
        final int colon = tag.indexOf(':');
        // Only "ns:path" with both sides non-empty is checked against the policy, lowercased.
        // "foo", ":x" and "x:" count as non-operational.
        if (colon > 0 && colon < tag.length() - 1) {
            final String namespace = tag.substring(0, colon).toLowerCase(Locale.ROOT);
            final String path = tag.substring(colon + 1).toLowerCase(Locale.ROOT);
            return IdentityEnvironment.get()
                    .isOperationalKey(namespace, path);
        }
        return false;
    }

    private static @NotNull Optional<String> matchLoreBrand(
            @NotNull ItemStack stack, @NotNull String brandLine) {
        // The check variant depends on the stack; both variants report the original brand line on
        // success.
        if (ItemStampIdentityPolicy.requiresComponentSafeEdits(stack)) {
            return ProtectedThirdPartyItems.looksLikeLoreBrandLineComponentSafe(stack, Set.of(brandLine.toLowerCase(Locale.ROOT)))
                    ? Optional.of(brandLine)
                    : Optional.empty();
        }
        return ProtectedThirdPartyItems.looksLikeLoreBrandLine(stack, Set.of(brandLine.toLowerCase(Locale.ROOT)))
                ? Optional.of(brandLine)
                : Optional.empty();
    }
}
