/*
 * Builds the colour-coded status and description strings (with & codes) that report whether an
 * item type or a compressed stack can be compressed under the server policy. It also strips plugin
 * stamps from a stack. compressedServerStatusLine builds on serverStatusLine and adds tier detail.
 * The policy's per-block enabled flag is only treated as off when it is explicitly FALSE.
 */
package com.valtelio.plugin.craft;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.policy.CompressionPolicyService;
import com.valrerex.bukkit.item.ItemStampCleanup;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/** Helpers for stamps and metadata-compress copies. */
public final class ItemCompressMetadata {

    public ItemCompressMetadata(ValtelioPlugin plugin) {}

    /**
     * Delegates to ItemStampCleanup, which clears every plugin stamp it knows about from the
     * stack.
     */
    public void stripIfPresent(@NotNull ItemStack stack) {
        ItemStampCleanup.clearAllPluginStamps(stack);
    }

    public static String compressedServerStatusLine(
            CompressedStack compressed,
            CompressibilityRecord record,
            boolean serverListed,
            CompressionPolicyService policy) {
        String base = serverStatusLine(record, serverListed, policy);
        // Non-compressible kinds and unlisted types fall back to the general line, with no tier
        // information.
        if (!record.kind().compressibleType() || !serverListed) {
            return base;
        }
        // Boolean.FALSE.equals means a null enabled value counts as enabled, not as disabled.
        if (Boolean.FALSE.equals(policy.document().blockPolicy(record.typeId()).enabled())) {
            return "&cCompression disabled";
        }
        int level = compressed.level();
        int maxTier = policy.maxOutputTier(record.typeId());
        // Compares against the policy's maximum output tier. For example, level 3 with a max of 3
        // gives "Max tier (III)", while level 2 gives "Can compress to III".
        if (level >= maxTier) {
            return "&6Max tier (" + RomanNumerals.toRoman(level) + ")";
        }
        return "&aCan compress to " + RomanNumerals.toRoman(level + 1);
    }

    public static String serverStatusLine(
            CompressibilityRecord record,
            boolean serverListed,
            CompressionPolicyService policy) {
        // This switch expression has no default, so adding a CompressibilityKind constant will not
        // compile until it is handled here and in the two methods below.
        return switch (record.kind()) {
            case NOT_ITEM -> "&cNot compressible";
            case RECIPE_EXCLUSIVE -> "&6Vanilla 9× recipe";
            case ITEM_TYPE -> {
                if (!serverListed) {
                    yield "&cNot on compress list";
                }
                if (Boolean.FALSE.equals(policy.document().blockPolicy(record.typeId()).enabled())) {
                    yield "&cCompression disabled";
                }
                yield "&aOn compress list";
            }
        };
    }

    public static String kindDetail(CompressibilityKind kind, boolean serverListed) {
        return switch (kind) {
            case NOT_ITEM -> "This material is not a holdable inventory item.";
            case RECIPE_EXCLUSIVE -> "A vanilla crafting recipe already uses a full grid of this item — Valtelio stays out of the way.";
            case ITEM_TYPE -> serverListed
                    ? "This item type is on the server compress list."
                    : "This item type is not on the server compress list.";
        };
    }

    /**
     * Same labels as serverStatusLine, except it never looks at the policy, so a disabled listed
     * type still reads as on the list.
     */
    public static String kindLabel(CompressibilityKind kind, boolean serverListed) {
        return switch (kind) {
            case NOT_ITEM -> "&cNot compressible";
            case RECIPE_EXCLUSIVE -> "&6Vanilla 9× recipe";
            case ITEM_TYPE -> serverListed ? "&aOn compress list" : "&cNot on compress list";
        };
    }
}
