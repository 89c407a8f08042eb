/*
 * Caches chat and admin GUI texts read from the plugin config, each with a built-in default for a
 * missing key. reload must run before any getter, because every field stays null until then.
 * prefix colorizes the configured prefix and the body and joins them; only the permission and
 * placement messages go through it.
 */
package com.valtelio.plugin.config;

import com.valtelio.plugin.ValtelioPlugin;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

public final class PluginConfig {

	private final ValtelioPlugin plugin;

	private String messagePrefix;
	private String messageNoPermission;
	private String messagePlacementDenied;
	private String adminGuiSearchAnvilTitle;
	private String adminGuiSearchAnvilPrompt;
	private List<String> adminGuiSearchAnvilHintLore;
	private String adminGuiSearchEmpty;
	private String adminGuiSearchNoResults;
	private String adminGuiSearchResults;

	public PluginConfig(ValtelioPlugin plugin) {
		this.plugin = plugin;
	}

	/**
	 * Every key is re-read on each call, so config edits show only after reload. The hint lore has
	 * no default here; getStringList gives an empty list when the key is missing.
	 */
	public void reload() {
		final FileConfiguration config = plugin.getConfig();
		messagePrefix = config.getString("messages.prefix", "&6[Valtelio] &r");
		messageNoPermission = config.getString("messages.no-permission", "&cYou do not have permission.");
		messagePlacementDenied = config.getString(
				"messages.placement-denied",
				"&cCompressed blocks cannot be placed — they are inventory-only. Decompress in a crafting grid.");
		adminGuiSearchAnvilTitle = config.getString("admin.gui.search-anvil-title", "&8Valtelio — catalog search");
		adminGuiSearchAnvilPrompt = config.getString("admin.gui.search-anvil-prompt", "&7Search blocks…");
		adminGuiSearchAnvilHintLore = config.getStringList("admin.gui.search-anvil-hint-lore");
		adminGuiSearchEmpty = config.getString("admin.gui.search-empty", "&cSearch was empty. Close the anvil to go back.");
		adminGuiSearchNoResults = config.getString("admin.gui.search-no-results",
				"&cNo blocks matched &f\"{query}\"&c.");
		adminGuiSearchResults = config.getString("admin.gui.search-results",
				"&aSearch set to &f\"{query}\" &7({count} match{plural})");
	}

	public String prefix(String body) {
		return Messages.join(Messages.colorize(messagePrefix), Messages.colorize(body));
	}

	public String noPermission() {
		return prefix(messageNoPermission);
	}

	public String placementDenied() {
		return prefix(messagePlacementDenied);
	}

	/**
	 * The admin GUI texts are returned raw, with no colorizing and no prefix. The search messages
	 * keep their {query}, {count} and {plural} placeholders for callers to fill.
	 */
	public String adminGuiSearchAnvilTitle() {
		return adminGuiSearchAnvilTitle;
	}

	public String adminGuiSearchAnvilPrompt() {
		return adminGuiSearchAnvilPrompt;
	}

	public List<String> adminGuiSearchAnvilHintLore() {
		return adminGuiSearchAnvilHintLore;
	}

	public String adminGuiSearchEmpty() {
		return adminGuiSearchEmpty;
	}

	public String adminGuiSearchNoResults() {
		return adminGuiSearchNoResults;
	}

	public String adminGuiSearchResults() {
		return adminGuiSearchResults;
	}

}
