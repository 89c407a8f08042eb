/*
 * Wraps a protected-PDC tag catalog host with this plugin's config section and two boolean flags.
 * The constructor gives the host a writer that copies the catalog and both flags into
 * protected-pdc-tags, plus saveConfig as the persist step. reload hands the host the current
 * section, the seeded defaults and a reader for the flags. Matching, enable, remove and infer
 * calls forward to the host. Tag lookups for craft operations first decode the operation's stored
 * prototype into a stack.
 */
package com.valtelio.plugin.config;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.craft.CraftOperation;
import com.valtelio.plugin.craft.ItemPrototypeCodec;
import com.valtelio.plugin.identity.ValtelioProtectedPdcSeeds;
import com.valrerex.bukkit.item.ProtectedPdcTagCatalog;
import com.valrerex.bukkit.item.ProtectedPdcTagCatalogHost;
import com.valrerex.bukkit.item.ProtectedPdcTagEntry;
import com.valrerex.bukkit.item.ProtectedPdcTagKind;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * PDC tags whose presence means another plugin owns the stored metadata.
 * <p>
 * Delegates persistence and matching to {@link ProtectedPdcTagCatalogHost};
 * Valtelio owns reload defaults, skip/compression flags, and Valtelio-specific messages.
 */
public final class ProtectedItemTags {

	private static final String ROOT = "protected-pdc-tags";

	private final ValtelioPlugin plugin;
	private final ProtectedPdcTagCatalogHost host;
	/**
	 * Both flags start true, and the reload reader also defaults to true, so a config without
	 * these keys leaves them enabled.
	 */
	private boolean skipMetadataStamping = true;
	private boolean denyCompression = true;

	public ProtectedItemTags(ValtelioPlugin plugin) {
		this.plugin = plugin;
		this.host = new ProtectedPdcTagCatalogHost(
				catalog -> {
					final FileConfiguration config = plugin.getConfig();
					ConfigurationSection section = config.getConfigurationSection(ROOT);
					// The section is created when missing so the catalog always has a section to
					// write into; the two flags are written after the catalog into that same
					// section.
					if (section == null) {
						section = config.createSection(ROOT);
					}
					catalog.applyTo(section);
					section.set("skip-metadata-stamping", skipMetadataStamping);
					section.set("deny-compression", denyCompression);
				},
				plugin::saveConfig);
	}

	public void reload() {
		host.reload(
				plugin.getConfig().getConfigurationSection(ROOT),
				ValtelioProtectedPdcSeeds.seedDefaults(),
				section -> {
					skipMetadataStamping = section.getBoolean("skip-metadata-stamping", true);
					denyCompression = section.getBoolean("deny-compression", true);
				});
	}

	public void save() {
		host.save();
	}

	@NotNull
	public ProtectedPdcTagCatalog catalog() {
		return host.catalog();
	}

	@NotNull
	public List<ProtectedPdcTagEntry> entries() {
		return host.catalog().entries();
	}

	/**
	 * Only the values of PDC_TAG entries are collected, in catalog order, and returned as an
	 * immutable copy that later catalog changes do not alter.
	 */
	public List<String> tagLabels() {
		final List<String> labels = new ArrayList<>();
		for (ProtectedPdcTagEntry entry : host.catalog().entries()) {
			if (entry.kind() == ProtectedPdcTagKind.PDC_TAG) {
				labels.add(entry.value());
			}
		}
		return List.copyOf(labels);
	}

	public boolean skipMetadataStamping() {
		return skipMetadataStamping;
	}

	public boolean denyCompression() {
		return denyCompression;
	}

	/**
	 * The flag is checked first, so when stamping is not skipped the catalog is never consulted.
	 */
	public boolean shouldSkipMetadataStamp(ItemStack stack) {
		return skipMetadataStamping && matches(stack);
	}

	public boolean matches(ItemStack stack) {
		return host.matches(stack);
	}

	public Optional<String> firstMatchingTag(ItemStack stack) {
		return host.firstMatchingTag(stack);
	}

	public Optional<String> firstMatchingTag(CraftOperation operation) {
		final ItemStack stack = stackFromOperation(operation);
		return stack == null ? Optional.empty() : firstMatchingTag(stack);
	}

	/**
	 * Returns null for a null operation or a null or zero-length prototype; otherwise the bytes
	 * are decoded. firstMatchingTag(CraftOperation) treats a null stack as no match.
	 */
	public ItemStack stackFromOperation(CraftOperation operation) {
		if (operation == null || operation.prototype() == null || operation.prototype().length == 0) {
			return null;
		}
		return ItemPrototypeCodec.decode(operation.prototype());
	}

	public boolean setEnabled(@NotNull String id, boolean enabled) {
		return host.setEnabled(id, enabled);
	}

	public boolean removeById(@NotNull String id) {
		return host.removeById(id);
	}

	public int addInferredFromHeld(@NotNull ItemStack stack) {
		return host.addInferredFromHeld(stack);
	}

	public String denialMessage(String tag) {
		return Messages.colorize(
				"&cThis item is protected (&f"
						+ tag
						+ "&c) — another plugin owns its data, so Valtelio cannot compress or decompress it.");
	}

	public String skipStampExplanation(String tag) {
		return Messages.colorize(
				"&7No Valtelio lore — protected tag &f"
						+ tag
						+ "&7 (see &fconfig.yml &7→ &fprotected-pdc-tags&7).");
	}

}
