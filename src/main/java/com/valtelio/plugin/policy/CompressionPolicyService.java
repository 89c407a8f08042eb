/*
 * Decides whether a compress or decompress operation may run, for a player or for autocraft, and
 * rate-limits the denial messages sent to players. Each decision reads the current PolicyDocument
 * from the store, so policy changes apply on the next call. evaluate runs its checks in a fixed
 * order and returns the first denial: bypass permission, protected item tags, block listing,
 * action permission, tier range, block permission, tier permission, then per-block gates.
 * evaluateAutocraft applies only the checks that need no player.
 */
package com.valtelio.plugin.policy;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.admin.CatalogItemId;
import com.valtelio.plugin.admin.CatalogRegistry;
import com.valtelio.plugin.config.Messages;
import com.valtelio.plugin.config.ProtectedItemTags;
import com.valtelio.plugin.craft.BlockManifest;
import com.valtelio.plugin.craft.CompressedItemService;
import com.valtelio.plugin.craft.CompressionTierLimits;
import com.valtelio.plugin.craft.CraftOperation;
import com.valtelio.plugin.craft.RomanNumerals;
import com.valtelio.plugin.integration.AuraSkillsIntegration;
import com.valrerex.bukkit.item.identity.CatalogItemIds;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/** Resolves policy decisions for compression operations. */
public final class CompressionPolicyService {

    /**
     * Minimum gap between two denial messages to the same player, in milliseconds.
     */
    private static final long DENIAL_COOLDOWN_MS = 1500L;

    private final BlockManifest manifest;
    private final PolicyStore store;
    private final CatalogRegistry catalogRegistry;
    private final CompressedItemService compressedItems;
    private final AuraSkillsIntegration auraSkills;
    private final ProtectedItemTags protectedItemTags;
    /**
     * Per-player time of the last denial message actually sent, held in a concurrent map so
     * updates from different threads do not corrupt it.
     */
    private final Map<UUID, Long> lastDenialMessage = new ConcurrentHashMap<>();

    public CompressionPolicyService(
            BlockManifest manifest,
            PolicyStore store,
            CatalogRegistry catalogRegistry,
            CompressedItemService compressedItems,
            AuraSkillsIntegration auraSkills,
            ProtectedItemTags protectedItemTags) {
        this.manifest = manifest;
        this.store = store;
        this.catalogRegistry = catalogRegistry;
        this.compressedItems = compressedItems;
        this.auraSkills = auraSkills;
        this.protectedItemTags = protectedItemTags;
    }

    public PolicyStore store() {
        return store;
    }

    public PolicyDocument document() {
        return store.document();
    }

    /**
     * Order matters here: enabled:false and a global deny entry reject a block in every list mode
     * before any allow rule is looked at.
     */
    public boolean isBlockListed(String blockId) {
        String normalized = PolicyDocument.normalizeBlockId(blockId);
        PolicyDocument doc = document();
        BlockPolicy blockPolicy = doc.blockPolicy(normalized);
        if (Boolean.FALSE.equals(blockPolicy.enabled())) {
            return false;
        }
        if (doc.globalDeny().contains(normalized)) {
            return false;
        }

        // Fingerprinted valtelio:item/ ids are not taken from the manifest. In every mode they
        // need a global allow entry or enabled:true.
        if (CatalogItemIds.isFingerprinted(normalized, "valtelio:item/")) {
            return switch (doc.listMode()) {
                case ALLOWLIST -> doc.globalAllow().contains(normalized)
                        || Boolean.TRUE.equals(blockPolicy.enabled());
                case MANIFEST, MANIFEST_MINUS_DENY -> doc.globalAllow().contains(normalized)
                        || Boolean.TRUE.equals(blockPolicy.enabled());
            };
        }

        // For ordinary ids, ALLOWLIST needs a global allow entry or enabled:true, while both
        // manifest modes also accept any item type the manifest knows. The two manifest modes act
        // the same here because global deny was already checked above.
        return switch (doc.listMode()) {
            case ALLOWLIST -> doc.globalAllow().contains(normalized)
                    || Boolean.TRUE.equals(blockPolicy.enabled());
            case MANIFEST, MANIFEST_MINUS_DENY -> manifest.isKnownItemType(normalized)
                    || doc.globalAllow().contains(normalized)
                    || Boolean.TRUE.equals(blockPolicy.enabled());
        };
    }

    public int maxOutputTier(String blockId) {
        String normalized = PolicyDocument.normalizeBlockId(blockId);
        BlockPolicy blockPolicy = document().blockPolicy(normalized);
        int globalMax = document().globalMaxTier();
        // A per-block maximum is passed through CompressionTierLimits.clampToMax together with the
        // global maximum; without one, the global maximum applies.
        if (blockPolicy.maxTier() != null) {
            return CompressionTierLimits.clampToMax(blockPolicy.maxTier(), globalMax);
        }
        return globalMax;
    }

    public PolicyVerdict evaluate(Player player, CraftOperation operation) {
        // Bypass skips every later check, including protected tags and gates.
        if (player.hasPermission(PermKeys.BYPASS)) {
            return PolicyVerdict.allow();
        }

        PolicyVerdict protectedTag = evaluateProtectedTags(operation);
        if (!protectedTag.allowed()) {
            return protectedTag;
        }

        // The same key is used below for listing, tier limits, the block permission and the gates.
        String blockId = CatalogItemId.policyKey(operation, compressedItems);
        if (!isBlockListed(blockId)) {
            return PolicyVerdict.deny(Messages.colorize("&cThat block cannot be compressed on this server."));
        }

        if (operation.type() == CraftOperation.Type.COMPRESS) {
            if (!player.hasPermission(PermKeys.COMPRESS)) {
                return PolicyVerdict.deny(Messages.colorize("&cYou cannot compress blocks."));
            }
        } else if (!player.hasPermission(PermKeys.DECOMPRESS)) {
            return PolicyVerdict.deny(Messages.colorize("&cYou cannot decompress blocks."));
        }

        int outputTier = operation.outputLevel();
        if (operation.type() == CraftOperation.Type.COMPRESS) {
            int maxTier = maxOutputTier(blockId);
            // Only compression is range-checked. With a maximum of 5, output tier 6 is denied, and
            // tier 0 or below is always denied.
            if (outputTier > maxTier || outputTier < 1) {
                return PolicyVerdict.deny(Messages.colorize(
                        "&cTier " + RomanNumerals.toRoman(outputTier) + " is not allowed for "
                                + com.valtelio.plugin.craft.CompressedItemService.displayName(blockId) + "."));
            }
        }

        BlockPolicy blockPolicy = document().blockPolicy(blockId);
        String blockPerm = blockPolicy.permission();
        // With no per-block permission configured, the node is valtelio.block.<sanitized id>.
        // Either that node or the block wildcard passes.
        if (blockPerm == null || blockPerm.isBlank()) {
            blockPerm = PermKeys.block(blockId);
        }
        if (!player.hasPermission(blockPerm) && !player.hasPermission(PermKeys.BLOCK_WILDCARD)) {
            return PolicyVerdict.deny(Messages.colorize("&cYou cannot use "
                    + CompressedItemService.displayName(blockId) + " compression."));
        }

        PolicyDocument doc = document();
        // Tier nodes are required only for compression at or above the configured start tier. With
        // a start of 3, tier II needs nothing, while tier III needs valtelio.tier.3 or
        // valtelio.tier.*.
        if (doc.tierPermissionsEnabled() && operation.type() == CraftOperation.Type.COMPRESS
                && outputTier >= doc.tierPermissionsFromTier()) {
            if (!player.hasPermission(PermKeys.tier(outputTier))
                    && !player.hasPermission(PermKeys.TIER_WILDCARD)) {
                return PolicyVerdict.deny(Messages.colorize("&cYou need permission for compression tier "
                        + RomanNumerals.toRoman(outputTier) + "."));
            }
        }

        // Gates run in stored order, and those for another tier or action are skipped. The first
        // failing gate's verdict is returned.
        for (PolicyGate gate : blockPolicy.gates()) {
            if (!gate.appliesToTier(outputTier)) {
                continue;
            }
            if (!gate.action().appliesTo(operation.type())) {
                continue;
            }
            PolicyVerdict gateVerdict = evaluateGate(player, gate);
            if (!gateVerdict.allowed()) {
                return gateVerdict;
            }
        }

        return PolicyVerdict.allow();
    }

    /**
     * Autocraft has no player, so there are no bypass, permission or gate checks. It still applies
     * protected tags, listing, the disabled flag and the compression tier range.
     */
    public PolicyVerdict evaluateAutocraft(CraftOperation operation) {
        PolicyVerdict protectedTag = evaluateProtectedTags(operation);
        if (!protectedTag.allowed()) {
            return protectedTag;
        }

        String blockId = CatalogItemId.policyKey(operation, compressedItems);
        if (!isBlockListed(blockId)) {
            return PolicyVerdict.deny(Messages.colorize("&cThat block cannot be compressed on this server."));
        }
        BlockPolicy blockPolicy = document().blockPolicy(blockId);
        if (Boolean.FALSE.equals(blockPolicy.enabled())) {
            return PolicyVerdict.deny(Messages.colorize("&cThat block is disabled for compression."));
        }
        if (operation.type() == CraftOperation.Type.COMPRESS) {
            int outputTier = operation.outputLevel();
            int maxTier = maxOutputTier(blockId);
            if (outputTier > maxTier || outputTier < 1) {
                return PolicyVerdict.deny(Messages.colorize(
                        "&cTier " + RomanNumerals.toRoman(outputTier) + " is not allowed for "
                                + com.valtelio.plugin.craft.CompressedItemService.displayName(blockId) + "."));
            }
        }
        return PolicyVerdict.allow();
    }

    private PolicyVerdict evaluateProtectedTags(CraftOperation operation) {
        // With compression denial turned off in the tag settings, protected tags never block.
        // Otherwise, the first matching tag's denial message becomes the verdict.
        if (!protectedItemTags.denyCompression()) {
            return PolicyVerdict.allow();
        }
        return protectedItemTags.firstMatchingTag(operation)
                .map(protectedItemTags::denialMessage)
                .map(PolicyVerdict::deny)
                .orElseGet(PolicyVerdict::allow);
    }

    private PolicyVerdict evaluateGate(Player player, PolicyGate gate) {
        return switch (gate.type()) {
            case PERMISSION -> {
                String perm = gate.permission();
                // A gate with no permission set passes.
                if (perm != null && !perm.isBlank() && !player.hasPermission(perm)) {
                    yield PolicyVerdict.deny(Messages.colorize("&cMissing permission: &f" + perm));
                }
                yield PolicyVerdict.allow();
            }
            case AURASKILLS -> {
                if (!auraSkills.isAvailable()) {
                    yield PolicyVerdict.deny(Messages.colorize("&cAuraSkills gate configured but AuraSkills is not installed."));
                }
                int required = gate.minSkillLevel();
                // An empty lookup counts as level 0. With a required level of 10 and a lookup that
                // returns 7, the player is denied and shown both numbers.
                int level = auraSkills.getSkillLevel(player, gate.skill()).orElse(0);
                if (level < required) {
                    yield PolicyVerdict.deny(Messages.colorize(
                            "&cRequires AuraSkills &f" + gate.skill() + " &clevel &f" + required
                                    + "&c (you have &f" + level + "&c)."));
                }
                yield PolicyVerdict.allow();
            }
        };
    }

    public void notifyDenial(Player player, PolicyVerdict verdict) {
        // Allowed verdicts and denials without a message send nothing and leave the cooldown
        // untouched.
        if (verdict.allowed() || verdict.denialMessage() == null) {
            return;
        }
        long now = System.currentTimeMillis();
        Long last = lastDenialMessage.get(player.getUniqueId());
        // The timestamp changes only when a message is sent. After one at 1000 ms, a denial at
        // 2200 ms is dropped (1200 < 1500), and one at 2600 ms is sent.
        if (last != null && now - last < DENIAL_COOLDOWN_MS) {
            return;
        }
        lastDenialMessage.put(player.getUniqueId(), now);
        player.sendMessage(verdict.denialMessage());
    }

    public Set<String> sortedCatalog() {
        // The TreeSet sorts ids naturally and merges duplicates left after canonicalizing ids from
        // both the store and the catalog registry; the result is a read-only view.
        Set<String> ids = new TreeSet<>();
        ValtelioPlugin plugin = compressedItems.plugin();
        for (String id : store.catalogBlockIds()) {
            ids.add(CatalogItemId.canonicalize(id, catalogRegistry, plugin));
        }
        for (String id : catalogRegistry.entryIds()) {
            ids.add(CatalogItemId.canonicalize(id, catalogRegistry, plugin));
        }
        return Collections.unmodifiableSet(ids);
    }
}
