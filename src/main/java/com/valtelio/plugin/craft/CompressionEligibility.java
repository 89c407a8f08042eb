/*
 * Builds a Report for the item a player holds. Air yields an empty report; a stack the item
 * service parses as compressed goes through forCompressed, and anything else goes through
 * forPlain. Both paths normalise the block id, collect readable blockers and tips, and ask the
 * policy service to evaluate hypothetical compress or decompress operations for the player.
 * Blockers explain refusals; tips give colour-coded guidance, including protected-tag notes.
 */
package com.valtelio.plugin.craft;

import com.valtelio.plugin.config.ProtectedItemTags;
import com.valtelio.plugin.policy.BlockPolicy;
import com.valtelio.plugin.policy.CompressionPolicyService;
import com.valtelio.plugin.policy.PermKeys;
import com.valtelio.plugin.policy.PolicyDocument;
import com.valtelio.plugin.policy.PolicyVerdict;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** Explains whether a held item can be compressed, decompressed, or further upgraded. */
public final class CompressionEligibility {

    /**
     * For compressed items, canCompressToTierOne holds whether the next tier can be made;
     * canDecompress is always false for plain items.
     */
    public record Report(
            String blockId,
            String displayName,
            CompressibilityKind typeKind,
            boolean listed,
            boolean canCompressToTierOne,
            boolean canDecompress,
            List<String> compressBlockers,
            List<String> tips) {
    }

    private CompressionEligibility() {
    }

    public static Report forHeldItem(
            Player player,
            ItemStack stack,
            BlockManifest manifest,
            CompressedItemService items,
            CompressionPolicyService policy,
            ProtectedItemTags protectedTags) {
        if (stack == null || stack.getType().isAir()) {
            // The empty report's lists are immutable, unlike the lists in the other reports.
            return emptyReport("minecraft:air", "Nothing", CompressibilityKind.NOT_ITEM);
        }

        Optional<CompressedStack> compressed = items.parse(stack);
        if (compressed.isPresent()) {
            return forCompressed(player, compressed.get(), stack, manifest, items, policy, protectedTags);
        }
        return forPlain(player, stack, manifest, items, policy, protectedTags);
    }

    private static Report forPlain(
            Player player,
            ItemStack stack,
            BlockManifest manifest,
            CompressedItemService items,
            CompressionPolicyService policy,
            ProtectedItemTags protectedTags) {
        // Plain stacks resolve through the manifest from the stack itself, and the type id is
        // normalised before any policy lookup.
        CompressibilityRecord typeRecord = manifest.resolve(stack);
        String blockId = PolicyDocument.normalizeBlockId(typeRecord.typeId());
        String name = items.displayLabel(blockId);

        List<String> blockers = new ArrayList<>();
        List<String> tips = new ArrayList<>(defaultTips(protectedTags));
        appendProtectedTagTips(stack, protectedTags, tips);

        boolean listed = policy.isBlockListed(blockId);
        appendTypeBlockers(typeRecord, listed, blockers);

        // An unlisted compressible type gets this blocker in addition to the kind detail from
        // appendTypeBlockers.
        if (!listed && typeRecord.compressibleType()) {
            blockers.add("Not on the server compress list (default types or admin allow list).");
            tips.add("Ask staff to add it in &f/cblocks config &7→ Allow list → Add held.");
        }

        byte[] prototype = ItemPrototype.fromPlainStack(items, stack);
        // Evaluates a hypothetical first-tier compress from level 0, carrying the stack's
        // prototype.
        CraftOperation compress = CraftOperation.compress(blockId, 0, prototype);
        PolicyVerdict verdict = policy.evaluate(player, compress);
        // Policy denials are shown only for compressible types, so non-compressible items list
        // just their type blocker.
        if (!verdict.allowed() && verdict.denialMessage() != null && typeRecord.compressibleType()) {
            blockers.add(stripColor(verdict.denialMessage()));
        }

        boolean canCompress = typeRecord.compressibleType() && listed && verdict.allowed();
        return new Report(blockId, name, typeRecord.kind(), listed, canCompress, false, blockers, tips);
    }

    private static Report forCompressed(
            Player player,
            CompressedStack stack,
            ItemStack held,
            BlockManifest manifest,
            CompressedItemService items,
            CompressionPolicyService policy,
            ProtectedItemTags protectedTags) {
        String blockId = PolicyDocument.normalizeBlockId(stack.blockId());
        // Compressed stacks look up the manifest record by the decoded block id rather than by the
        // held item.
        CompressibilityRecord typeRecord = manifest.record(blockId);
        String name = items.displayLabel(blockId);

        List<String> blockers = new ArrayList<>();
        List<String> tips = new ArrayList<>(defaultTips(protectedTags));
        appendProtectedTagTips(held, protectedTags, tips);
        // Tags on the stored prototype are checked as well, so two protected-tag explanations can
        // appear when both the held item and the prototype match.
        if (stack.prototype() != null) {
            ItemStack prototype = ItemPrototype.decodeSample(stack.prototype());
            appendProtectedTagTips(prototype, protectedTags, tips);
        }

        boolean listed = policy.isBlockListed(blockId);
        appendTypeBlockers(typeRecord, listed, blockers);
        // The unlisted blocker is added here for every type kind, unlike forPlain, which adds it
        // only for compressible types.
        if (!listed) {
            blockers.add("This compressed item's type is not allowed on this server.");
        }

        byte[] prototype = ItemPrototype.fromCompressed(stack);
        CraftOperation decompress = CraftOperation.decompress(blockId, stack.level(), prototype);
        PolicyVerdict decompressVerdict = policy.evaluate(player, decompress);
        // Decompression needs only a listed block and an allowing verdict; the type kind plays no
        // part.
        boolean canDecompress = listed && decompressVerdict.allowed();
        if (!decompressVerdict.allowed() && decompressVerdict.denialMessage() != null) {
            blockers.add(stripColor(decompressVerdict.denialMessage()));
        }

        // Example: level 3 with a maximum output tier of 3 gives a next tier of 4, so the max-tier
        // blocker names tier 3 in Roman numerals.
        int nextTier = stack.level() + 1;
        if (nextTier > policy.maxOutputTier(blockId)) {
            blockers.add("Already at max compression tier (" + RomanNumerals.toRoman(stack.level()) + ").");
        } else {
            CraftOperation compress = CraftOperation.compress(blockId, stack.level(), prototype);
            PolicyVerdict compressVerdict = policy.evaluate(player, compress);
            if (!compressVerdict.allowed() && compressVerdict.denialMessage() != null) {
                blockers.add("Further compression: " + stripColor(compressVerdict.denialMessage()));
            }
        }

        BlockPolicy blockPolicy = policy.document().blockPolicy(blockId);
        // A configured non-blank permission wins; otherwise the default block permission key is
        // shown.
        String blockPerm = blockPolicy.permission() != null && !blockPolicy.permission().isBlank()
                ? blockPolicy.permission()
                : PermKeys.block(blockId);
        tips.add("Block permission: &f" + blockPerm);
        if (policy.document().tierPermissionsEnabled()) {
            tips.add("Tier permissions from tier &f" + policy.document().tierPermissionsFromTier());
        }

        // Evaluated separately from the blocker branch above; short-circuiting means
        // policy.evaluate runs only when type, listing and tier all allow it.
        boolean canCompressFurther = typeRecord.compressibleType()
                && listed
                && nextTier <= policy.maxOutputTier(blockId)
                && policy.evaluate(player, CraftOperation.compress(blockId, stack.level(), prototype)).allowed();
        return new Report(blockId, name, typeRecord.kind(), listed, canCompressFurther, canDecompress, blockers, tips);
    }

    private static void appendTypeBlockers(CompressibilityRecord typeRecord, boolean serverListed, List<String> blockers) {
        // NOT_ITEM and RECIPE_EXCLUSIVE always add their kind detail; ITEM_TYPE adds it only when
        // the block is not server-listed.
        if (typeRecord.kind() == CompressibilityKind.NOT_ITEM) {
            blockers.add(ItemCompressMetadata.kindDetail(CompressibilityKind.NOT_ITEM, false));
        } else if (typeRecord.kind() == CompressibilityKind.RECIPE_EXCLUSIVE) {
            blockers.add(ItemCompressMetadata.kindDetail(CompressibilityKind.RECIPE_EXCLUSIVE, false));
        } else if (!serverListed) {
            blockers.add(ItemCompressMetadata.kindDetail(CompressibilityKind.ITEM_TYPE, false));
        }
    }

    private static void appendProtectedTagTips(ItemStack stack, ProtectedItemTags protectedTags, List<String> tips) {
        if (protectedTags == null) {
            return;
        }
        protectedTags.firstMatchingTag(stack).ifPresent(tag -> {
            // Only the first matching tag is reported, and only when metadata stamping is skipped;
            // a null tag set adds nothing.
            if (protectedTags.skipMetadataStamping()) {
                tips.add(protectedTags.skipStampExplanation(tag));
            }
        });
    }

    private static Report emptyReport(String blockId, String name, CompressibilityKind kind) {
        return new Report(blockId, name, kind, false, false, false, List.of(), List.of());
    }

    private static List<String> defaultTips(ProtectedItemTags protectedTags) {
        // Always four fixed tips, plus the protected tag labels when any are configured; the list
        // is mutable so callers can append to it.
        List<String> tips = new ArrayList<>(List.of(
                "Run &f/cblocks info&7 while holding an item for compression status in chat.",
                "Compress: fill a 3×3 grid with &f9 identical&7 stacks.",
                "Decompress: place &fone&7 compressed stack in the grid.",
                "See &f/cblocks help&7 for the guidebook and protected-tag notes."));
        if (protectedTags != null && !protectedTags.tagLabels().isEmpty()) {
            tips.add("Protected tags (&fconfig.yml&7): &f" + String.join("&7, &f", protectedTags.tagLabels()));
        }
        return tips;
    }

    private static String stripColor(String message) {
        // Colour codes are stripped so denial messages read as plain text inside the blocker list.
        return ChatColor.stripColor(message);
    }
}
