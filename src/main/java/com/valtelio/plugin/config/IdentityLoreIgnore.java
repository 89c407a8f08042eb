/*
 * Keeps the lore-matching rules built from the identity-lore-ignore config section and hands them,
 * with their prefix labels and regex count, to callers. Until reload runs, the empty rule set is
 * held, so the accessors never return null.
 */
package com.valtelio.plugin.config;

import com.valtelio.plugin.ValtelioPlugin;
import com.valrerex.bukkit.item.IdentityLoreRules;

import java.util.List;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Lore rules loaded from the {@code identity-lore-ignore} config section.
 */
public final class IdentityLoreIgnore {

	private static final String ROOT = "identity-lore-ignore";

	private final ValtelioPlugin plugin;
	private IdentityLoreRules rules = IdentityLoreRules.empty();

	public IdentityLoreIgnore(ValtelioPlugin plugin) {
		this.plugin = plugin;
	}

	public void reload() {
		final FileConfiguration config = plugin.getConfig();
		// Each reload replaces the whole rule set; every invalid regex entry is logged as a
		// warning, with the entry and its message passed as log parameters.
		rules = IdentityLoreRules.fromConfiguration(
				config.getConfigurationSection(ROOT),
				(entry, message) -> plugin.getLogger().log(
						Level.WARNING,
						"Valtelio identity-lore-ignore: invalid regex \"{0}\" — {1}",
						new Object[] {entry, message}));
	}

	public IdentityLoreRules rules() {
		return rules;
	}

	public List<String> configPrefixLabels() {
		return rules.prefixLabels();
	}

	public int configRegexCount() {
		return rules.regexCount();
	}

}
