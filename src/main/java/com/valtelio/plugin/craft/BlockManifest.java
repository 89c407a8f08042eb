/*
 * Catalogs Bukkit materials as compressibility records keyed by lower-case type id, alongside sets
 * and sorted lists of holdable and placeable ids. load scans all materials and then marks vanilla
 * nine-slot exclusives. Later lookups through resolve or record can discover unseen materials and
 * grow the sets. refreshRecipeExclusivity re-marks exclusives and bumps registryVersion. Stack
 * lookups and non-vanilla id lookups are memoised in dynamicStackCache, which refresh clears
 * because it can hold records whose kind has since changed.
 */
package com.valtelio.plugin.craft;

import com.valtelio.plugin.ValtelioPlugin;
import com.valrerex.bukkit.item.identity.CatalogIdentity;
import com.valrerex.bukkit.item.identity.CatalogIdentitySpec;
import com.valrerex.bukkit.item.identity.CatalogItemIds;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public final class BlockManifest {

	/**
	 * Holds one record per normalized type id; the startup scan fills it and resolveMaterial
	 * extends it.
	 */
	private final Map<String, CompressibilityRecord> recordsById = new HashMap<>();

	private Set<String> itemTypeSet = Set.of();
	private Set<String> placeableBlockSet = Set.of();
	private Set<String> recipeExclusiveSet = Set.of();
	private List<String> sortedItemTypeIds = List.of();
	private List<String> sortedPlaceableBlockIds = List.of();
	/**
	 * Incremented on each exclusivity refresh, so anyone holding an older value can detect that
	 * records may have changed.
	 */
	private volatile int registryVersion = 1;

	/** Records resolved on demand after startup exploration. */
	private final ConcurrentHashMap<String, CompressibilityRecord> dynamicStackCache = new ConcurrentHashMap<>();

	public static BlockManifest load(ValtelioPlugin plugin) {
		final BlockManifest manifest = new BlockManifest();
		manifest.exploreItemTypes();
		manifest.recipeExclusiveSet = VanillaNineSlotExclusives.typeIds();
		manifest.applyRecipeExclusivity();
		plugin.getLogger().info("Item type catalog: " + manifest.itemTypeSet.size()
				+ " holdable types ("
				+ manifest.placeableBlockSet.size()
				+ " placeable blocks, "
				+ manifest.recipeExclusiveSet.size()
				+ " vanilla 9-slot exclusives).");
		return manifest;
	}

	/** Re-scans vanilla 9-slot exclusives and clears the on-demand cache. */
	public synchronized void refreshRecipeExclusivity(ValtelioPlugin plugin) {
		recipeExclusiveSet = VanillaNineSlotExclusives.typeIds();
		applyRecipeExclusivity();
		registryVersion++;
		// The cache is emptied after the rebuild because it holds record objects taken from
		// recordsById before exclusivity changed.
		dynamicStackCache.clear();
		plugin.getLogger().info("Valtelio recipe exclusivity refreshed: "
				+ recipeExclusiveSet.size()
				+ " types.");
	}

	private void exploreItemTypes() {
		final Set<String> items = new HashSet<>();
		final Set<String> placeable = new HashSet<>();
		final Map<String, CompressibilityRecord> records = new HashMap<>();

		for (final Material material : Material.values()) {
			if (material.isAir()) {
				continue;
			}
			final String typeId = normalize(CompressedItemService.materialToBlockId(material));
			final boolean holdable = material.isItem();
			final boolean placeableBlock = material.isBlock() && holdable;

			if (holdable) {
				items.add(typeId);
				records.put(typeId, new CompressibilityRecord(
						typeId,
						CompressibilityKind.ITEM_TYPE,
						placeableBlock));
			} else {
				// putIfAbsent lets a holdable material win over a non-holdable one that maps to
				// the same id, whichever comes first in Material.values().
				records.putIfAbsent(typeId, new CompressibilityRecord(
						typeId,
						CompressibilityKind.NOT_ITEM,
						false));
			}

			if (placeableBlock) {
				placeable.add(typeId);
			}
		}

		itemTypeSet = Collections.unmodifiableSet(items);
		placeableBlockSet = Collections.unmodifiableSet(placeable);
		// TreeSet gives natural string order, so minecraft:acacia_log is listed before
		// minecraft:stone.
		sortedItemTypeIds = List.copyOf(new TreeSet<>(items));
		sortedPlaceableBlockIds = List.copyOf(new TreeSet<>(placeable));
		recordsById.clear();
		recordsById.putAll(records);
	}

	private void applyRecipeExclusivity() {
		// Records no longer in the exclusive set go back to plain item types.
		recordsById.replaceAll((typeId, existing) -> existing.kind() == CompressibilityKind.RECIPE_EXCLUSIVE
				&& !recipeExclusiveSet.contains(typeId)
				? new CompressibilityRecord(typeId, CompressibilityKind.ITEM_TYPE, existing.placeableBlock())
				: existing);
		// Promotion skips ids with no record or with a NOT_ITEM record. An id in the set but not
		// yet recorded still becomes RECIPE_EXCLUSIVE later, because discoverMaterial checks the
		// set directly.
		for (String typeId : recipeExclusiveSet) {
			final CompressibilityRecord existing = recordsById.get(typeId);
			if (existing == null || existing.kind() == CompressibilityKind.NOT_ITEM) {
				continue;
			}
			recordsById.put(typeId, new CompressibilityRecord(
					typeId,
					CompressibilityKind.RECIPE_EXCLUSIVE,
					existing.placeableBlock()));
		}
	}

	public CompressibilityRecord resolve(ItemStack stack) {
		// Null or air yields a fresh NOT_ITEM record for minecraft:air that is never cached.
		if (stack == null || stack.getType().isAir()) {
			return new CompressibilityRecord(
					"minecraft:air",
					CompressibilityKind.NOT_ITEM,
					false);
		}
		final ValtelioPlugin plugin = ValtelioPlugin.getInstance();
		if (plugin != null) {
			final CatalogIdentitySpec spec = ItemTypeId.catalogSpec(plugin);
			// Vanilla stacks are keyed by material key, e.g. minecraft:stone, so all stacks of one
			// material share one cached record from resolveMaterial.
			if (!CatalogIdentity.isCustom(stack, spec)) {
				final Material material = stack.getType();
				final String cacheKey = material.getKey().toString();
				return dynamicStackCache.computeIfAbsent(cacheKey, k -> resolveMaterial(material));
			}
			// Custom stacks are keyed by their resolved plain id. The first stack seen for an id
			// fixes its cached record, with placeability taken from that stack's material.
			final String typeId = ItemTypeId.resolvePlain(stack, plugin);
			return dynamicStackCache.computeIfAbsent(typeId, id -> new CompressibilityRecord(
					id,
					CompressibilityKind.ITEM_TYPE,
					stack.getType().isBlock()));
		}
		// Without a plugin instance, custom detection is skipped and every stack takes the
		// material path.
		final Material material = stack.getType();
		final String cacheKey = material.getKey().toString();
		return dynamicStackCache.computeIfAbsent(cacheKey, k -> resolveMaterial(material));
	}

	private CompressibilityRecord resolveMaterial(Material material) {
		final String typeId = normalize(CompressedItemService.materialToBlockId(material));
		// A known id returns its scanned record; only materials missing from the records are
		// discovered and stored.
		final CompressibilityRecord known = recordsById.get(typeId);
		if (known != null) {
			return known;
		}
		final CompressibilityRecord discovered = discoverMaterial(material, typeId);
		recordsById.put(typeId, discovered);
		// The sets are replaced by enlarged copies and their sorted lists rebuilt, so lists handed
		// out earlier keep their old contents.
		if (discovered.compressibleType()) {
			itemTypeSet = union(itemTypeSet, typeId);
			sortedItemTypeIds = List.copyOf(new TreeSet<>(itemTypeSet));
		}
		if (discovered.placeableBlock()) {
			placeableBlockSet = union(placeableBlockSet, typeId);
			sortedPlaceableBlockIds = List.copyOf(new TreeSet<>(placeableBlockSet));
		}
		return discovered;
	}

	private CompressibilityRecord discoverMaterial(Material material, String typeId) {
		if (!material.isItem()) {
			return new CompressibilityRecord(typeId, CompressibilityKind.NOT_ITEM, false);
		}
		final CompressibilityKind kind = recipeExclusiveSet.contains(typeId)
				? CompressibilityKind.RECIPE_EXCLUSIVE
				: CompressibilityKind.ITEM_TYPE;
		final boolean placeable = material.isBlock();
		return new CompressibilityRecord(typeId, kind, placeable);
	}

	private static Set<String> union(Set<String> base, String id) {
		final Set<String> next = new HashSet<>(base);
		next.add(id);
		return Collections.unmodifiableSet(next);
	}

	public CompressibilityRecord record(String typeId) {
		final String normalized = normalize(typeId);
		// Fingerprinted valtelio item ids are never cached and are always treated as
		// non-placeable item types.
		if (CatalogItemIds.isFingerprinted(normalized, "valtelio:item/")) {
			return new CompressibilityRecord(normalized, CompressibilityKind.ITEM_TYPE, false);
		}
		final CompressibilityRecord cached = recordsById.get(normalized);
		if (cached != null) {
			return cached;
		}
		// Ids outside the minecraft namespace are not mapped to materials; each one gets a single
		// cached, non-placeable ITEM_TYPE record.
		if (!normalized.startsWith("minecraft:")) {
			return dynamicStackCache.computeIfAbsent(normalized,
					id -> new CompressibilityRecord(id, CompressibilityKind.ITEM_TYPE, false));
		}
		// A vanilla id missing from the records is mapped to a material and discovered, which also
		// stores it in recordsById.
		final Material material = CompressedItemService.blockIdToMaterial(normalized);
		return resolveMaterial(material);
	}

	@Deprecated
	public boolean isAllowedBlock(String blockId) {
		return isKnownItemType(blockId);
	}

	public boolean isKnownItemType(String typeId) {
		return record(typeId).compressibleType();
	}

	/**
	 * Unlike isKnownItemType, this reads only the placeable set and never triggers discovery, so
	 * an id counts as placeable only once the scan or a lookup has added it.
	 */
	public boolean isPlaceableBlock(String typeId) {
		return placeableBlockSet.contains(normalize(typeId));
	}

	public boolean hasRecipeExclusivity(String typeId) {
		final String normalized = normalize(typeId);
		// A record's kind takes precedence; the raw exclusive set is consulted only for ids that
		// have no record yet.
		final CompressibilityRecord record = recordsById.get(normalized);
		if (record != null) {
			return record.kind() == CompressibilityKind.RECIPE_EXCLUSIVE;
		}
		return recipeExclusiveSet.contains(normalized);
	}

	public int registryVersion() {
		return registryVersion;
	}

	public Set<String> itemTypes() {
		return Collections.unmodifiableSet(itemTypeSet);
	}

	public List<String> sortedItemTypes() {
		return sortedItemTypeIds;
	}

	@Deprecated
	public Set<String> blocks() {
		return itemTypes();
	}

	@Deprecated
	public List<String> sortedBlocks() {
		return sortedItemTypes();
	}

	public Set<String> placeableBlocks() {
		return Collections.unmodifiableSet(placeableBlockSet);
	}

	public List<String> sortedPlaceableBlocks() {
		return sortedPlaceableBlockIds;
	}

	private static String normalize(String blockId) {
		// Locale.ROOT keeps lower-casing independent of the server locale.
		return blockId.toLowerCase(Locale.ROOT);
	}

}
