/*
 * Keeps server crafting recipes that press nine equal items into one stack of the next tier and
 * split one tiered stack back into nine, registering them lazily for whatever grid is being
 * crafted. For both the crafter and the player table, the order is: scrub recipes the grid's items
 * no longer qualify for, register per-slot decompress recipes, then register the recipe for the
 * operation the grid implies. The liveKeys set and the persistence store are updated together on
 * every successful registration and every removal through forgetLiveKey. Recipe key paths encode
 * kind, block slug, input level and an optional slot, and are parsed back into operations so
 * eligibility can be rechecked after a policy reload.
 */
package com.valtelio.plugin.craft;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.admin.CatalogItemId;
import com.valtelio.plugin.policy.CompressionPolicyService;
import com.valtelio.plugin.policy.PolicyDocument;
import com.valrerex.bukkit.item.identity.CatalogIdentity;

import java.util.Iterator;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;

/**
 * Lazy crafter recipes only.
 */
public final class CompressionRecipeRegistry {

    /**
     * Upper bound on persisted records; if initialize finds more than this, for example 600
     * entries, the file is cleared and the startup log reports 0 known.
     */
    private static final int MAX_PERSISTED_RECIPES = 512;

    private final ValtelioPlugin plugin;
    private final Logger logger;
    private final CompressionRecipePersistence persistence;
    /**
     * Key ids of records this registry has registered or found registered on the server; a
     * concurrent set, since grid events and reloads may reach it from different call paths.
     */
    private final Set<String> liveKeys = ConcurrentHashMap.newKeySet();

    public CompressionRecipeRegistry(ValtelioPlugin plugin) {
        this.plugin = plugin;
        this.logger = plugin.getLogger();
        this.persistence = new CompressionRecipePersistence(plugin);
    }

    /** At enable: remove only Valtelio’s own recipes (never vanilla or other plugins). */
    public void initialize() {
        // Purging before loading means no recipe in the plugin namespace survives a restart;
        // persisted records are only counted and trimmed here, never re-registered, so every
        // recipe comes back through the lazy ensure paths.
        int purged = purgeServerRecipes();
        persistence.load();
        int known = persistence.snapshot().size();
        if (known > MAX_PERSISTED_RECIPES) {
            logger.warning("Valtelio crafter-recipes.json has " + known
                    + " entries (legacy bulk data). Wiping file — recipes will re-register lazily.");
            persistence.clear();
            known = 0;
        }
        // Cleared because the purge above left nothing registered on the server.
        liveKeys.clear();
        logger.info("Valtelio crafter recipes: lazy only (purged " + purged
                + " server recipe(s), " + known + " known on disk).");
    }

    /** After admin policy reload / whitelist change. */
    public void retainOnPolicyReload() {
        // Manifest and policy are read from the plugin at call time, so this must run after the
        // reloaded policy has been installed.
        purgeIneligibleRecipes(plugin.getBlockManifest(), plugin.getCompressionPolicy());
        logger.info("Valtelio crafter recipes: " + liveKeys.size() + " live after policy reload purge.");
    }

    /** Remove Valtelio crafting recipes that are no longer whitelisted or policy-allowed. */
    public void purgeIneligibleRecipes(BlockManifest manifest, CompressionPolicyService policy) {
        // Runs in two passes: first over the server recipe list, removing plugin recipes whose key
        // parses to an ineligible operation, or does not parse at all, since isRecipeEligible then
        // yields false; then over liveKeys, dropping ids whose operation is ineligible.
        int removed = 0;
        Iterator<Recipe> it = Bukkit.recipeIterator();
        while (it.hasNext()) {
            Recipe recipe = it.next();
            // Recipes without a key cannot belong to this registry and are left alone.
            if (!(recipe instanceof Keyed keyed)) {
                continue;
            }
            if (!isValtelioRecipe(keyed.getKey())) {
                continue;
            }
            if (!isRecipeEligible(keyed.getKey(), manifest, policy)) {
                // Removal goes through the iterator so the list can be changed mid-scan;
                // forgetLiveKey then drops the matching record from liveKeys and from persistence.
                it.remove();
                removed++;
                forgetLiveKey(keyed.getKey());
            }
        }
        // This second pass catches tracked ids whose recipe is already gone from the server. Ids
        // that cannot be parsed are kept, because removeIf only fires when an operation is
        // present.
        liveKeys.removeIf(keyId -> {
            Optional<CraftOperation> op = operationFromKeyId(keyId);
            return op.isPresent() && !isOperationEligible(op.get(), manifest, policy);
        });
        if (removed > 0) {
            logger.info("Purged " + removed + " Valtelio recipe(s) blocked by policy or vanilla exclusivity.");
        }
    }

    /**
     * Whether a block may be compressed: policy-listed, a known item type and without vanilla
     * recipe exclusivity.
     */
    static boolean mayCompress(String blockId, BlockManifest manifest, CompressionPolicyService policy) {
        // The id is normalised once, so the three manifest and policy lookups all see the same
        // form.
        String normalized = PolicyDocument.normalizeBlockId(blockId);
        return policy.isBlockListed(normalized)
                && manifest.isKnownItemType(normalized)
                && !manifest.hasRecipeExclusivity(normalized);
    }

    /**
     * Whether a block may be decompressed back to its plain form. Gated by the policy list and
     * known item type only — <b>not</b> by vanilla recipe exclusivity.
     */
    static boolean mayDecompress(String blockId, BlockManifest manifest, CompressionPolicyService policy) {
        // Recipe exclusivity is left out on purpose, so tiered stacks that already exist can still
        // be split after their type becomes exclusive.
        String normalized = PolicyDocument.normalizeBlockId(blockId);
        return policy.isBlockListed(normalized) && manifest.isKnownItemType(normalized);
    }

    static boolean isOperationEligible(
            CraftOperation operation,
            BlockManifest manifest,
            CompressionPolicyService policy) {
        // Compress needs the output tier inputLevel + 1 to stay within the policy maximum. With a
        // maximum of 3, input 2 passes because it outputs 3, and input 3 fails. Decompress needs
        // input level 1 or more, since level 0 is the plain item.
        String blockId = PolicyDocument.normalizeBlockId(operation.blockId());
        return switch (operation.type()) {
            case COMPRESS -> mayCompress(blockId, manifest, policy)
                    && operation.inputLevel() + 1 <= policy.maxOutputTier(blockId);
            case DECOMPRESS -> mayDecompress(blockId, manifest, policy) && operation.inputLevel() >= 1;
        };
    }

    /**
     * Called when a crafted grid matched one of the plugin's keys. The grid is analysed again; if
     * it still yields any eligible operation the recipe stays. Otherwise the matched recipe is
     * removed so the stale match cannot repeat.
     */
    public void reconcileStaleMatch(
            NamespacedKey matchedKey,
            org.bukkit.inventory.ItemStack[] matrix,
            BlockManifest manifest,
            CompressedItemService items,
            CompressionPolicyService policy) {
        if (!isValtelioRecipe(matchedKey)) {
            return;
        }
        Optional<CraftOperation> current = CraftMatrixAnalyzer.analyze(matrix, manifest, items, policy);
        if (current.isPresent() && isOperationEligible(current.get(), manifest, policy)) {
            return;
        }
        removeServerRecipe(matchedKey);
    }

    public void removeServerRecipe(NamespacedKey key) {
        // A null key is a no-op.
        if (key == null) {
            return;
        }
        // Linear scan of the server recipe list that stops at the first key match, removes it and
        // forgets its record.
        Iterator<Recipe> it = Bukkit.recipeIterator();
        while (it.hasNext()) {
            Recipe recipe = it.next();
            if (!(recipe instanceof Keyed keyed)) {
                continue;
            }
            if (keyed.getKey().equals(key)) {
                it.remove();
                forgetLiveKey(key);
                return;
            }
        }
    }

    public void shutdown() {
        // Clears server recipes and the in-memory set but leaves the persisted records on disk,
        // which initialize later counts and trims.
        purgeServerRecipes();
        liveKeys.clear();
    }

    /** Remove only recipes registered under the plugin's own namespace. */
    private int purgeServerRecipes() {
        // Counts and removes every keyed recipe whose namespace equals the lowercased plugin name,
        // whatever its path. Unlike purgeIneligibleRecipes, this does not touch liveKeys or
        // persistence.
        int removed = 0;
        Iterator<Recipe> it = Bukkit.recipeIterator();
        while (it.hasNext()) {
            Recipe recipe = it.next();
            if (!(recipe instanceof Keyed keyed)) {
                continue;
            }
            // The plugin-based NamespacedKey constructor used by recipeKey puts keys in this
            // lowercased-name namespace, so the comparison catches every recipe this class
            // creates.
            if (!keyed.getKey().getNamespace().equals(plugin.getName().toLowerCase(Locale.ROOT))) {
                continue;
            }
            it.remove();
            removed++;
        }
        return removed;
    }

    /** Lazily register crafter recipes for the current grid (decompress one per slot). */
    public void ensureForMatrix(
            ItemStack[] matrix,
            BlockManifest manifest,
            CompressedItemService items,
            CompressionPolicyService policy) {
        // Scrubbing comes first so recipes that have lost eligibility are gone before new ones are
        // added for the same grid. Decompress recipes are registered for at most the first 9
        // slots, because the crafter grid is 3x3.
        scrubRecipesForMatrix(matrix, manifest, items, policy);
        registerDecompressFromMatrix(matrix, manifest, items, policy, 9);
        pendingOperation(matrix, manifest, items, policy)
                .ifPresent(op -> ensureForOperation(op, manifest, items, policy, matrix));
    }

    /** Player table: decompress from matrix + compress or decompress for the pending operation. */
    public void ensureForPlayerCraft(
            org.bukkit.inventory.ItemStack[] matrix,
            BlockManifest manifest,
            CompressedItemService items,
            CompressionPolicyService policy) {
        // The null check has to come first here, because matrix.length is read inside the lambda
        // further down.
        if (matrix == null) {
            return;
        }
        scrubRecipesForMatrix(matrix, manifest, items, policy);
        // Player-table recipes use a separate set of keys under "player/" and shapes sized to the
        // matrix length, so a 2x2 inventory grid and a 3x3 table get different patterns.
        registerPlayerDecompressFromMatrix(matrix, manifest, items, policy);
        pendingOperation(matrix, manifest, items, policy)
                .ifPresent(op -> ensurePlayerForOperation(op, manifest, items, policy, matrix.length));
    }

    private void registerDecompressFromMatrix(
            ItemStack[] matrix,
            BlockManifest manifest,
            CompressedItemService items,
            CompressionPolicyService policy,
            int maxSlots) {
        if (matrix == null) {
            return;
        }
        // With maxSlots 9 and a 9-slot matrix, slots 0 to 8 are visited; a longer matrix is cut
        // off at 9.
        int limit = Math.min(matrix.length, maxSlots);
        for (int slot = 0; slot < limit; slot++) {
            ItemStack stack = matrix[slot];
            if (stack == null || stack.getType().isAir()) {
                continue;
            }
            // Copied into an effectively final local so the lambda below can capture the loop
            // index.
            int slotIndex = slot;
            items.parse(stack).ifPresent(c -> {
                // Plain stacks parse to level 0 and have nothing to decompress into.
                if (c.level() < 1) {
                    return;
                }
                String blockId = PolicyDocument.normalizeBlockId(c.blockId());
                byte[] prototype = c.prototype();
                CraftOperation op = CraftOperation.decompress(blockId, c.level(), prototype);
                if (!isOperationEligible(op, manifest, policy)) {
                    // An ineligible decompress removes that level's recipes for all 9 slots on
                    // both the crafter and the player table, not just this slot.
                    removeRecipesForOperation(op);
                    return;
                }
                // The grid stack is passed as the sample so the exact ingredient can copy its data
                // when it matches block and level.
                registerDecompressForSlot(items, blockId, c.level(), slotIndex, prototype, stack);
            });
        }
    }

    private void registerPlayerDecompressFromMatrix(
            org.bukkit.inventory.ItemStack[] matrix,
            BlockManifest manifest,
            CompressedItemService items,
            CompressionPolicyService policy) {
        if (matrix == null) {
            return;
        }
        for (int slot = 0; slot < matrix.length; slot++) {
            ItemStack stack = matrix[slot];
            if (stack == null || stack.getType().isAir()) {
                continue;
            }
            int slotIndex = slot;
            // The matrix length chooses between the 2x2 and 3x3 shape sets in
            // PlayerCraftDecompressShapes.
            int matrixLength = matrix.length;
            items.parse(stack).ifPresent(c -> {
                if (c.level() < 1) {
                    return;
                }
                String blockId = PolicyDocument.normalizeBlockId(c.blockId());
                byte[] prototype = c.prototype();
                CraftOperation op = CraftOperation.decompress(blockId, c.level(), prototype);
                if (!isOperationEligible(op, manifest, policy)) {
                    removeRecipesForOperation(op);
                    return;
                }
                // No grid sample is passed, so the player ingredient is always rebuilt from the
                // prototype.
                registerPlayerDecompressForSlot(items, blockId, c.level(), slotIndex, matrixLength, prototype);
            });
        }
    }

    public void ensureForOperation(
            CraftOperation operation,
            BlockManifest manifest,
            CompressedItemService items,
            CompressionPolicyService policy,
            ItemStack[] matrix) {
        // Eligibility is checked on the operation as given; if it fails, any recipes already
        // registered for it are removed rather than left to match.
        if (!isOperationEligible(operation, manifest, policy)) {
            removeRecipesForOperation(operation);
            return;
        }
        // The operation is replaced by the service's resolved form, and the tier limit below is
        // checked again against that resolved operation.
        operation = items.resolveOperation(operation);
        String blockId = PolicyDocument.normalizeBlockId(operation.blockId());
        if (operation.type() == CraftOperation.Type.COMPRESS) {
            int inputLevel = operation.inputLevel();
            if (inputLevel + 1 > policy.maxOutputTier(blockId)) {
                return;
            }
            // The first non-air slot is the sample used to build the ingredient choice; it is null
            // for an empty grid, in which case the ingredient falls back to the prototype.
            registerCompress(items, operation, firstFilled(matrix));
            return;
        }
        if (operation.inputLevel() < 1) {
            return;
        }
        byte[] prototype = operation.prototype();
        // Registers a decompress recipe for each of the 9 crafter slots, so a single tiered stack
        // can be split wherever it sits. A slot's own stack is used as its sample when the matrix
        // has that slot.
        for (int slot = 0; slot < 9; slot++) {
            ItemStack sample = matrix != null && slot < matrix.length ? matrix[slot] : null;
            registerDecompressForSlot(
                    items, blockId, operation.inputLevel(), slot, prototype, sample);
        }
    }

    /** Player-table counterpart of {@link #ensureForOperation}. */
    private void ensurePlayerForOperation(
            CraftOperation operation,
            BlockManifest manifest,
            CompressedItemService items,
            CompressionPolicyService policy,
            int matrixLength) {
        if (!isOperationEligible(operation, manifest, policy)) {
            removeRecipesForOperation(operation);
            return;
        }
        operation = items.resolveOperation(operation);
        String blockId = PolicyDocument.normalizeBlockId(operation.blockId());
        if (operation.type() == CraftOperation.Type.COMPRESS) {
            int inputLevel = operation.inputLevel();
            if (inputLevel + 1 > policy.maxOutputTier(blockId)) {
                return;
            }
            registerPlayerCompress(items, operation);
            return;
        }
        if (operation.inputLevel() < 1) {
            return;
        }
        byte[] prototype = operation.prototype();
        // A matrix of 4 or fewer slots is the 2x2 inventory grid and gets slots 0 to 3; anything
        // larger gets slots 0 to 8.
        int slots = matrixLength <= 4 ? 4 : 9;
        for (int slot = 0; slot < slots; slot++) {
            registerPlayerDecompressForSlot(
                    items, blockId, operation.inputLevel(), slot, matrixLength, prototype);
        }
    }

    private Optional<CraftOperation> pendingOperation(
            ItemStack[] matrix,
            BlockManifest manifest,
            CompressedItemService items,
            CompressionPolicyService policy) {
        // An analyzer result is final: if it is ineligible the method returns empty and does not
        // fall back to the manual scan below.
        Optional<CraftOperation> standard = CraftMatrixAnalyzer.analyze(matrix, manifest, items, policy);
        if (standard.isPresent()) {
            return isOperationEligible(standard.get(), manifest, policy) ? standard : Optional.empty();
        }
        if (matrix == null) {
            return Optional.empty();
        }
        int filled = 0;
        String blockId = null;
        int level = -1;
        byte[] prototype = null;
        // Manual scan. Every filled slot must carry the same block id and level and a prototype
        // that matches the first slot's; any mismatch, unlisted type or unparseable plain item
        // ends the scan with empty.
        for (ItemStack stack : matrix) {
            if (stack == null || stack.getType().isAir()) {
                continue;
            }
            filled++;
            Optional<CompressedStack> parsed = items.parse(stack);
            String slotBlockId;
            int slotLevel;
            byte[] slotPrototype;
            if (parsed.isPresent()) {
                slotBlockId = parsed.get().blockId();
                slotLevel = parsed.get().level();
                slotPrototype = ItemPrototype.fromCompressed(parsed.get());
                // The id from a parsed stack is compared as stored, not normalised.
                if (!policy.isBlockListed(slotBlockId)) {
                    return Optional.empty();
                }
            } else {
                Optional<String> plain = items.plainBlockId(stack);
                if (plain.isEmpty() || !policy.isBlockListed(plain.get())) {
                    return Optional.empty();
                }
                slotBlockId = plain.get();
                // Plain recipe-exclusive types are never compressed (see mayCompress).
                if (manifest.hasRecipeExclusivity(slotBlockId)) {
                    return Optional.empty();
                }
                // Plain items count as level 0, and their prototype is taken from the stack
                // itself.
                slotLevel = 0;
                slotPrototype = ItemPrototype.fromPlainStack(items, stack);
            }
            if (blockId == null) {
                blockId = slotBlockId;
                level = slotLevel;
                prototype = slotPrototype;
            } else if (!blockId.equals(slotBlockId) || level != slotLevel) {
                return Optional.empty();
            } else if (!ItemPrototypeCodec.matches(prototype, slotPrototype)) {
                return Optional.empty();
            }
        }
        if (filled == 0 || blockId == null) {
            return Optional.empty();
        }
        // One filled slot holding a tiered stack means decompress. One plain item falls through to
        // the filled != 9 check and yields empty.
        if (filled == 1 && level >= 1) {
            CraftOperation op = CraftOperation.decompress(blockId, level, prototype);
            return isOperationEligible(op, manifest, policy) ? Optional.of(op) : Optional.empty();
        }
        if (filled != 9) {
            return Optional.empty();
        }
        // Exactly nine matching stacks compress only below the policy maximum. With a maximum of
        // 3, nine level-2 stacks give compress 2→3, and nine level-3 stacks give empty.
        if (level >= policy.maxOutputTier(blockId)) {
            return Optional.empty();
        }
        CraftOperation op = CraftOperation.compress(blockId, level, prototype);
        return isOperationEligible(op, manifest, policy) ? Optional.of(op) : Optional.empty();
    }

    /**
     * Drop live recipes for the grid's items that are no longer eligible for compressing or
     * decompressing.
     */
    private void scrubRecipesForMatrix(
            org.bukkit.inventory.ItemStack[] matrix,
            BlockManifest manifest,
            CompressedItemService items,
            CompressionPolicyService policy) {
        // Only removes recipes and never registers any, so it is safe to run before the register
        // steps in both ensure paths.
        if (matrix == null) {
            return;
        }
        for (org.bukkit.inventory.ItemStack stack : matrix) {
            if (stack == null || stack.getType().isAir()) {
                continue;
            }
            Optional<CompressedStack> parsed = items.parse(stack);
            // For a tiered stack both directions are checked: its own level's decompress recipes,
            // and every compress recipe for its type when the type may no longer be compressed.
            if (parsed.isPresent()) {
                String blockId = PolicyDocument.normalizeBlockId(parsed.get().blockId());
                byte[] prototype = ItemPrototype.fromCompressed(parsed.get());
                CraftOperation decompress =
                        CraftOperation.decompress(blockId, parsed.get().level(), prototype);
                if (!isOperationEligible(decompress, manifest, policy)) {
                    removeRecipesForOperation(decompress);
                }
                if (!mayCompress(blockId, manifest, policy)) {
                    removeAllCompressRecipesForType(blockId, policy);
                }
                continue;
            }
            // Plain stacks can only feed compress recipes, so only the compress side is checked
            // for them.
            items.plainBlockId(stack).ifPresent(blockId -> {
                if (!mayCompress(blockId, manifest, policy)) {
                    removeAllCompressRecipesForType(blockId, policy);
                }
            });
        }
    }

    /**
     * Remove every compress recipe for a block type — crafter and player-table, all levels up to
     * {@link CompressionPolicyService#maxOutputTier}. Decompress registrations are untouched.
     */
    private void removeAllCompressRecipesForType(String blockId, CompressionPolicyService policy) {
        String normalized = PolicyDocument.normalizeBlockId(blockId);
        int maxTier = policy.maxOutputTier(normalized);
        // Input levels 0 up to maxTier - 1 on both tables; with a maximum of 3 that is levels 0, 1
        // and 2, which makes six key lookups.
        for (int inputLevel = 0; inputLevel < maxTier; inputLevel++) {
            removeIfLive(CompressionRecipeRecord.compress(normalized, inputLevel));
            removeIfLive(CompressionRecipeRecord.playerCompress(normalized, inputLevel));
        }
    }

    private void removeRecipesForOperation(CraftOperation operation) {
        String blockId = PolicyDocument.normalizeBlockId(operation.blockId());
        // A compress operation has one key per table, so two lookups.
        if (operation.type() == CraftOperation.Type.COMPRESS) {
            removeIfLive(CompressionRecipeRecord.compress(blockId, operation.inputLevel()));
            removeIfLive(CompressionRecipeRecord.playerCompress(blockId, operation.inputLevel()));
            return;
        }
        // Decompress keys carry a slot, so all 9 slots on both tables are tried: 18 lookups for
        // one operation.
        for (int slot = 0; slot < 9; slot++) {
            removeIfLive(CompressionRecipeRecord.decompress(blockId, operation.inputLevel(), slot));
            removeIfLive(CompressionRecipeRecord.playerDecompress(blockId, operation.inputLevel(), slot));
        }
    }

    private void removeIfLive(CompressionRecipeRecord record) {
        NamespacedKey key = recipeKey(record);
        // The keyed lookup avoids a full recipe-list scan in removeServerRecipe when the recipe is
        // not registered.
        if (Bukkit.getRecipe(key) != null) {
            removeServerRecipe(key);
        }
    }

    private void forgetLiveKey(NamespacedKey key) {
        // The key path is turned back into an operation and then a record, so the same keyId that
        // was stored at registration is removed. Paths that do not parse leave liveKeys and
        // persistence untouched.
        operationFromRecipeKey(key).ifPresent(op -> {
            CompressionRecipeRecord record = recordForOperation(op, key);
            if (record != null) {
                liveKeys.remove(record.keyId());
                persistence.forget(record);
            }
        });
    }

    private CompressionRecipeRecord recordForOperation(CraftOperation operation, NamespacedKey key) {
        // The record kind is chosen from the path prefix. Compress paths have no "/s" slot suffix,
        // so slot comes back as -1 for them.
        String path = key.getKey();
        int slot = slotIndexFromKey(path);
        String blockId = PolicyDocument.normalizeBlockId(operation.blockId());
        if (path.startsWith("player/decompress/") || path.startsWith("player_decompress")) {
            return CompressionRecipeRecord.playerDecompress(blockId, operation.inputLevel(), slot);
        }
        if (path.contains("decompress")) {
            return CompressionRecipeRecord.decompress(blockId, operation.inputLevel(), slot);
        }
        if (path.startsWith("player/")) {
            return CompressionRecipeRecord.playerCompress(blockId, operation.inputLevel());
        }
        return CompressionRecipeRecord.compress(blockId, operation.inputLevel());
    }

    private static int slotIndexFromKey(String path) {
        // Takes the digits after the last "/s": "decompress/minecraft_sand/1/s3" gives 3.
        // "compress/minecraft_stone/2" finds "/stone", fails to parse "tone/2" and also gives -1.
        int slotMarker = path.lastIndexOf("/s");
        if (slotMarker < 0) {
            return -1;
        }
        try {
            return Integer.parseInt(path.substring(slotMarker + 2));
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    private boolean isRecipeEligible(
            NamespacedKey key,
            BlockManifest manifest,
            CompressionPolicyService policy) {
        // A key that cannot be parsed counts as ineligible, so purgeIneligibleRecipes removes it.
        return operationFromRecipeKey(key)
                .map(op -> isOperationEligible(op, manifest, policy))
                .orElse(false);
    }

    private Optional<CraftOperation> operationFromRecipeKey(NamespacedKey key) {
        String path = key.getKey();
        // Player prefixes are tested separately from the crafter ones; anything else in the
        // namespace maps to empty.
        if (path.startsWith("player/decompress/")) {
            return parseOperationKey(path, "player/decompress/", CraftOperation.Type.DECOMPRESS);
        }
        if (path.startsWith("decompress/")) {
            return parseOperationKey(path, "decompress/", CraftOperation.Type.DECOMPRESS);
        }
        if (path.startsWith("player/compress/")) {
            return parseOperationKey(path, "player/compress/", CraftOperation.Type.COMPRESS);
        }
        if (path.startsWith("compress/")) {
            return parseOperationKey(path, "compress/", CraftOperation.Type.COMPRESS);
        }
        return Optional.empty();
    }

    private Optional<CraftOperation> operationFromKeyId(String keyId) {
        // A keyId is read as kind/blockId/level. Fewer than three parts, or a level that is not a
        // number, yields empty. Any part containing "decompress" selects DECOMPRESS and everything
        // else is treated as COMPRESS.
        String[] parts = keyId.split("/");
        if (parts.length < 3) {
            return Optional.empty();
        }
        CraftOperation.Type type =
                parts[0].contains("decompress")
                        ? CraftOperation.Type.DECOMPRESS
                        : CraftOperation.Type.COMPRESS;
        try {
            int level = Integer.parseInt(parts[2]);
            String blockId = parts[1];
            // The prototype comes from the catalogue for the block id, not from any grid stack, so
            // eligibility checks on stored ids need no live items.
            byte[] prototype = ItemPrototype.catalogBytes(plugin, blockId);
            return Optional.of(new CraftOperation(type, blockId, level, prototype));
        } catch (NumberFormatException ex) {
            return Optional.empty();
        }
    }

    private Optional<CraftOperation> parseOperationKey(
            String path, String prefix, CraftOperation.Type type) {
        // For "compress/minecraft_stone/2" the rest is "minecraft_stone/2", giving slug
        // "minecraft_stone" and level 2. For "decompress/minecraft_stone/2/s4" the level part
        // "2/s4" is cut to "2".
        String rest = path.substring(prefix.length());
        int slash = rest.indexOf('/');
        if (slash < 0) {
            return Optional.empty();
        }
        String slug = rest.substring(0, slash);
        String levelPart = rest.substring(slash + 1);
        int levelEnd = levelPart.indexOf('/');
        if (levelEnd >= 0) {
            levelPart = levelPart.substring(0, levelEnd);
        }
        try {
            int level = Integer.parseInt(levelPart);
            // The slug is mapped back to a block id, so the operation carries the block id and not
            // the key's path form.
            String blockId = slugToBlockId(slug);
            byte[] prototype = ItemPrototype.catalogBytes(plugin, blockId);
            return Optional.of(new CraftOperation(type, blockId, level, prototype));
        } catch (NumberFormatException ex) {
            return Optional.empty();
        }
    }

    private void registerCompress(
            CompressedItemService items,
            CraftOperation operation,
            ItemStack matrixSample) {
        String blockId = PolicyDocument.normalizeBlockId(operation.blockId());
        int inputLevel = operation.inputLevel();
        byte[] prototype = operation.prototype();
        CompressionRecipeRecord record = CompressionRecipeRecord.compress(blockId, inputLevel);
        // The existing crafter recipe is removed first, so the recipe is always rebuilt from the
        // current grid sample rather than from whatever sample it was first built with.
        removeIfLive(record);
        ItemStack result = items.createCompressed(blockId, inputLevel + 1, 1, prototype);
        ShapelessRecipe recipe = new ShapelessRecipe(recipeKey(record), result);
        if (inputLevel == 0) {
            RecipeChoice choice = plainIngredientChoice(items, blockId, prototype, matrixSample);
            // No usable plain ingredient means no recipe; the method returns without touching
            // liveKeys or persistence.
            if (choice == null) {
                return;
            }
            // Shapeless with nine copies of one choice, so any arrangement of nine matching items
            // in the grid matches.
            for (int i = 0; i < 9; i++) {
                recipe.addIngredient(choice);
            }
        } else {
            RecipeChoice choice =
                    compressedIngredientChoice(items, blockId, inputLevel, prototype, matrixSample);
            for (int i = 0; i < 9; i++) {
                recipe.addIngredient(choice);
            }
        }
        commitRegistration(record, recipe);
    }

    private void registerDecompressForSlot(
            CompressedItemService items,
            String blockId,
            int inputLevel,
            int slotIndex,
            byte[] prototype,
            ItemStack matrixSample) {
        CompressionRecipeRecord record = CompressionRecipeRecord.decompress(blockId, inputLevel, slotIndex);
        removeIfLive(record);
        ItemStack ingredient = ingredientSample(items, blockId, inputLevel, prototype, matrixSample);
        // Input level 1 yields nine plain items and higher levels yield nine of the level below;
        // level 3, for example, yields nine level-2 stacks.
        ItemStack result =
                inputLevel == 1
                        ? items.createPlain(blockId, 9, prototype)
                        : items.createCompressed(blockId, inputLevel - 1, 9, prototype);
        // The per-slot pattern places the single ingredient 'A' at that slot, which is why one
        // recipe per slot is registered.
        String[] shape = CrafterDecompressShapes.patternForSlot(slotIndex);
        ShapedRecipe recipe = new ShapedRecipe(recipeKey(record), result);
        recipe.shape(shape);
        recipe.setIngredient('A', new RecipeChoice.ExactChoice(ingredient));
        commitRegistration(record, recipe);
    }

    private void registerPlayerCompress(CompressedItemService items, CraftOperation operation) {
        String blockId = PolicyDocument.normalizeBlockId(operation.blockId());
        int inputLevel = operation.inputLevel();
        byte[] prototype = operation.prototype();
        CompressionRecipeRecord record = CompressionRecipeRecord.playerCompress(blockId, inputLevel);
        // Unlike the crafter path, an existing player recipe is kept as it is and not rebuilt.
        if (isLive(record)) {
            return;
        }
        ItemStack result = items.createCompressed(blockId, inputLevel + 1, 1, prototype);
        ShapelessRecipe recipe = new ShapelessRecipe(recipeKey(record), result);
        if (inputLevel == 0) {
            RecipeChoice choice = plainIngredientChoice(items, blockId, prototype);
            if (choice == null) {
                return;
            }
            for (int i = 0; i < 9; i++) {
                recipe.addIngredient(choice);
            }
        } else {
            RecipeChoice.ExactChoice choice = compressedExactChoice(items, blockId, inputLevel, prototype);
            for (int i = 0; i < 9; i++) {
                recipe.addIngredient(choice);
            }
        }
        commitPlayerRegistration(record, recipe);
    }

    /**
     * L0 ingredient for custom catalogue items (e.g. {@code valtelio:item/rock}) is always an exact
     * prototype choice — never a material stand-in. Vanilla and regular blocks keep a material choice.
     */
    private RecipeChoice plainIngredientChoice(
            CompressedItemService items,
            String blockId,
            byte[] prototype,
            ItemStack matrixSample) {
        // The grid sample is tried first; an air sample, an air result from the copy, or a
        // material that has no item form falls back to the prototype-based overload.
        if (matrixSample != null && !matrixSample.getType().isAir()) {
            if (CatalogItemId.isCustomId(blockId)) {
                ItemStack normalized =
                        CatalogIdentity.preparedCopy(matrixSample, ItemTypeId.catalogSpec(plugin));
                if (!normalized.getType().isAir()) {
                    return new RecipeChoice.ExactChoice(normalized);
                }
            } else {
                Material material = matrixSample.getType();
                if (material.isItem()) {
                    return new RecipeChoice.MaterialChoice(material);
                }
            }
        }
        return plainIngredientChoice(items, blockId, prototype);
    }

    private RecipeChoice plainIngredientChoice(
            CompressedItemService items,
            String blockId,
            byte[] prototype) {
        // Returns null when the custom ingredient cannot be rebuilt from the prototype or the id
        // maps to no item material; callers then skip registration.
        if (CatalogItemId.isCustomId(blockId)) {
            ItemStack ingredient = ItemPrototype.normalizedIngredient(plugin, prototype);
            if (ingredient == null || ingredient.getType().isAir()) {
                return null;
            }
            return new RecipeChoice.ExactChoice(ingredient);
        }
        Material material = materialFor(blockId);
        if (material == null) {
            return null;
        }
        return new RecipeChoice.MaterialChoice(material);
    }

    private void registerPlayerDecompressForSlot(
            CompressedItemService items,
            String blockId,
            int inputLevel,
            int slotIndex,
            int matrixLength,
            byte[] prototype) {
        CompressionRecipeRecord record =
                CompressionRecipeRecord.playerDecompress(blockId, inputLevel, slotIndex);
        // An existing recipe is kept; isLive also records its id in liveKeys.
        if (isLive(record)) {
            return;
        }
        ItemStack result =
                inputLevel == 1
                        ? items.createPlain(blockId, 9, prototype)
                        : items.createCompressed(blockId, inputLevel - 1, 9, prototype);
        String[] shape = PlayerCraftDecompressShapes.patternForSlot(matrixLength, slotIndex);
        ShapedRecipe recipe = new ShapedRecipe(recipeKey(record), result);
        recipe.shape(shape);
        // The ingredient is always rebuilt from the resolved prototype, since the player path has
        // no grid sample.
        recipe.setIngredient('A', compressedExactChoice(items, blockId, inputLevel, prototype));
        commitPlayerRegistration(record, recipe);
    }

    private boolean isLive(CompressionRecipeRecord record) {
        // As a side effect, a recipe found on the server has its id added to liveKeys, keeping the
        // set in step with server state.
        if (Bukkit.getRecipe(recipeKey(record)) != null) {
            liveKeys.add(record.keyId());
            return true;
        }
        return false;
    }

    private void commitRegistration(CompressionRecipeRecord record, Recipe recipe) {
        // Bookkeeping happens only after the server accepts the recipe. A failed add logs a
        // warning and leaves liveKeys and persistence unchanged.
        if (!ServerRecipeRegistration.addServerRecipe(recipe, logger)) {
            logger.warning("Failed to register crafter recipe " + record.keyId());
            return;
        }
        liveKeys.add(record.keyId());
        persistence.remember(record);
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Registered crafter recipe " + record.keyId() + " (lazy).");
        }
    }

    private void commitPlayerRegistration(CompressionRecipeRecord record, Recipe recipe) {
        // Player recipes are added as discoverable. A server that rejects them with
        // IllegalArgumentException gets a warning rather than a thrown error, and the recipe is
        // not tracked.
        try {
            if (!ServerRecipeRegistration.addDiscoverableRecipe(recipe, logger)) {
                logger.warning("Failed to register player craft recipe " + record.keyId());
                return;
            }
        } catch (IllegalArgumentException ex) {
            logger.warning("Player craft recipe " + record.keyId()
                    + " could not be registered on this server (" + ex.getMessage()
                    + "). Valtelio preview/craft still works.");
            return;
        }
        liveKeys.add(record.keyId());
        persistence.remember(record);
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Registered player craft recipe " + record.keyId() + " (lazy).");
        }
    }

    private RecipeChoice compressedIngredientChoice(
            CompressedItemService items,
            String blockId,
            int level,
            byte[] prototype,
            ItemStack matrixSample) {
        // A grid stack of the same normalised block and level is copied as one item, so the exact
        // choice carries the item's full data. Otherwise the ingredient is built from the
        // prototype.
        if (matrixSample != null && !matrixSample.getType().isAir()) {
            Optional<CompressedStack> parsed = items.parse(matrixSample);
            if (parsed.isPresent()
                    && parsed.get().level() == level
                    && PolicyDocument.normalizeBlockId(parsed.get().blockId())
                            .equals(PolicyDocument.normalizeBlockId(blockId))) {
                return new RecipeChoice.ExactChoice(singleStack(matrixSample));
            }
        }
        return compressedExactChoice(items, blockId, level, prototype);
    }

    /** Exact choice for a compressed-level ingredient built from the resolved prototype. */
    private static RecipeChoice.ExactChoice compressedExactChoice(
            CompressedItemService items, String blockId, int level, byte[] prototype) {
        // The prototype is resolved through the service before the level-tagged single stack is
        // built.
        byte[] resolved = ItemPrototype.resolve(items, blockId, prototype);
        return new RecipeChoice.ExactChoice(items.createCompressed(blockId, level, 1, resolved));
    }

    private ItemStack ingredientSample(
            CompressedItemService items,
            String blockId,
            int inputLevel,
            byte[] prototype,
            ItemStack matrixSample) {
        // Same matching rule as compressedIngredientChoice, but it returns the stack itself for
        // use in a shaped recipe's exact choice.
        if (matrixSample != null && !matrixSample.getType().isAir()) {
            Optional<CompressedStack> parsed = items.parse(matrixSample);
            if (parsed.isPresent()
                    && parsed.get().level() == inputLevel
                    && PolicyDocument.normalizeBlockId(parsed.get().blockId())
                            .equals(PolicyDocument.normalizeBlockId(blockId))) {
                return singleStack(matrixSample);
            }
        }
        return items.createCompressed(blockId, inputLevel, 1, prototype);
    }

    private static ItemStack singleStack(ItemStack stack) {
        // A clone, so setting the amount to 1 does not change the stack sitting in the grid.
        ItemStack one = stack.clone();
        one.setAmount(1);
        return one;
    }

    private static ItemStack firstFilled(ItemStack[] matrix) {
        if (matrix == null) {
            return null;
        }
        for (ItemStack stack : matrix) {
            if (stack != null && !stack.getType().isAir()) {
                return stack;
            }
        }
        return null;
    }

    public boolean isValtelioRecipe(NamespacedKey key) {
        // Both the plugin namespace and one of the three path prefixes are required, so other
        // recipe paths in the same namespace are not treated as the registry's own.
        if (key == null || !key.getNamespace().equals(plugin.getName().toLowerCase(Locale.ROOT))) {
            return false;
        }
        String path = key.getKey();
        return path.startsWith("compress/")
                || path.startsWith("decompress/")
                || path.startsWith("player/");
    }

    private NamespacedKey recipeKey(CompressionRecipeRecord record) {
        String kind = record.kind();
        // NamespacedKey paths may not contain ':', so ':' and '/' in the block id both become '_';
        // "valtelio:item/rock" at level 2, slot 4 gives
        // "player/decompress/valtelio_item_rock/2/s4".
        String slug = record.blockId().toLowerCase(Locale.ROOT).replace(':', '_').replace('/', '_');
        // Player kinds get a "player/" path with the slot suffix only for decompress. Every other
        // kind goes through the four-argument form below.
        if (kind.startsWith("player_decompress")) {
            return new NamespacedKey(
                    plugin,
                    "player/decompress/" + slug + "/" + record.inputLevel() + "/s" + record.slotIndex());
        }
        if (kind.startsWith("player_compress")) {
            return new NamespacedKey(
                    plugin,
                    "player/compress/" + slug + "/" + record.inputLevel());
        }
        return recipeKey(kind, record.blockId(), record.inputLevel(), record.slotIndex());
    }

    private NamespacedKey recipeKey(String kind, String blockId, int level, int slotIndex) {
        // The slot suffix is added only for a slot of 0 or more. Kind k with "minecraft:stone",
        // level 2 and slot -1 gives "k/minecraft_stone/2".
        String slug = blockId.toLowerCase(Locale.ROOT).replace(':', '_').replace('/', '_');
        if (slotIndex >= 0) {
            return new NamespacedKey(plugin, kind + "/" + slug + "/" + level + "/s" + slotIndex);
        }
        return new NamespacedKey(plugin, kind + "/" + slug + "/" + level);
    }

    private static Material materialFor(String blockId) {
        try {
            // Returns null both when the id does not map to a Material, which the lookup signals
            // with IllegalArgumentException, and when the Material has no item form.
            Material material = CompressedItemService.blockIdToMaterial(blockId);
            return material.isItem() ? material : null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private static String blockIdFromRecipeKey(NamespacedKey key) {
        String path = key.getKey();
        if (path.contains("decompress")) {
            return null;
        }
        final String slug;
        if (path.startsWith("player/compress/")) {
            String rest = path.substring("player/compress/".length());
            int slash = rest.indexOf('/');
            slug = slash >= 0 ? rest.substring(0, slash) : rest;
        } else if (path.startsWith("compress/")) {
            String rest = path.substring("compress/".length());
            int slash = rest.indexOf('/');
            slug = slash >= 0 ? rest.substring(0, slash) : rest;
        } else {
            return null;
        }
        return slugToBlockId(slug);
    }

    private static String blockIdFromKeyId(String keyId) {
        String[] parts = keyId.split("/");
        if (parts.length >= 2 && parts[0].contains("compress") && !parts[0].contains("decompress")) {
            return parts[1];
        }
        return null;
    }

    /** Best-effort slug → block id (catalogue-safe). */
    private static String slugToBlockId(String slug) {
        // Reverses recipeKey's slug: "valtelio_item_rock" gives "valtelio:item/rock". Otherwise
        // only the first underscore becomes ':', so "minecraft_oak_log" gives "minecraft:oak_log",
        // and a slug with no underscore is returned unchanged.
        if (slug.startsWith("valtelio_item_")) {
            return "valtelio:item/" + slug.substring("valtelio_item_".length());
        }
        int idx = slug.indexOf('_');
        if (idx < 0) {
            return slug;
        }
        return slug.substring(0, idx) + ":" + slug.substring(idx + 1);
    }
}
