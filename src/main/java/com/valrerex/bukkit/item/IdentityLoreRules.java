/*
 * Holds configured lore prefixes and regexes, and removes matching lore lines from items together
 * with stamp-owned and protected identity lines. fromConfiguration builds an immutable instance
 * from the prefixes and regex lists, or returns the shared empty instance. stripIgnoredLines edits
 * a mutable list of legacy text lines. applyTo reads an item's lore and takes the component path
 * when the item needs component-safe edits, or the text path otherwise. It removes the lore
 * component when no line remains, and every check runs on the line with color codes stripped and
 * the text trimmed.
 */
package com.valrerex.bukkit.item;

import com.valrerex.bukkit.item.identity.StampLoreAccess;
import com.valrerex.bukkit.item.identity.policy.IdentityEnvironment;

import io.papermc.paper.datacomponent.DataComponentTypes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Configured lore prefixes and patterns stripped from items, together with stamp-owned and protected
 * identity lines.
 */
public final class IdentityLoreRules {

	private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();
	/**
	 * Shared instance with no configured rules; it still strips stamp-owned and protected identity
	 * lines.
	 */
	private static final IdentityLoreRules EMPTY = new IdentityLoreRules(List.of(), List.of());
	private final List<String> prefixes;
	private final List<Pattern> regex;

	private IdentityLoreRules(@NotNull List<String> prefixes, @NotNull List<Pattern> regex) {
		this.prefixes = prefixes;
		this.regex = regex;
	}

	@NotNull
	public static IdentityLoreRules empty() {
		return EMPTY;
	}

	@NotNull
	public static IdentityLoreRules fromConfiguration(
			@Nullable ConfigurationSection section,
			@Nullable BiConsumer<String, String> invalidRegexLogger
	) {
		if (section == null) {
			return EMPTY;
		}

		List<String> prefixes = new ArrayList<>();
		for (String entry : section.getStringList("prefixes")) {
			// Blank entries are dropped and the rest are trimmed, so "  Sold: " is stored as
			// "Sold:".
			if (entry != null && !entry.isBlank()) {
				prefixes.add(entry.trim());
			}
		}

		List<Pattern> compiled = new ArrayList<>();
		for (String entry : section.getStringList("regex")) {
			if (entry == null || entry.isBlank()) {
				continue;
			}
			try {
				compiled.add(Pattern.compile(entry.trim()));
			} catch (PatternSyntaxException ex) {
				// An invalid regex is reported with its untrimmed text and the parser message,
				// then skipped. With no logger it is skipped silently.
				if (invalidRegexLogger != null) {
					invalidRegexLogger.accept(entry, ex.getMessage());
				}
			}
		}

		// When nothing usable was configured, the shared empty instance is returned instead of a
		// new one.
		if (prefixes.isEmpty() && compiled.isEmpty()) {
			return EMPTY;
		}
		return new IdentityLoreRules(List.copyOf(prefixes), List.copyOf(compiled));
	}

	@NotNull
	public static IdentityLoreRules infiniteFishingIdentityRules() {
		return EMPTY;
	}

	@NotNull
	public List<String> prefixLabels() {
		return prefixes;
	}

	public int regexCount() {
		return regex.size();
	}

	/**
	 * Removes stamp-owned, protected identity and configured ignored lore lines. Mutates {@code lore} in place.
	 */
	public void stripIgnoredLines(@NotNull List<String> lore) {
		if (lore.isEmpty()) {
			return;
		}

		// Stamp-owned lines go first, then protected identity lines, then configured matches. The
		// list must support removal through its iterator.
		StampLoreAccess.stripStampOwnedLines(lore);
		stripProtectedIdentityLines(lore);

		Iterator<String> iterator = lore.iterator();
		while (iterator.hasNext()) {
			String stripped = stripColor(iterator.next());
			// Blank or null lines give null after stripping, and this pass keeps them.
			if (stripped == null) {
				continue;
			}
			if (!matchesConfiguredIgnore(stripped)) {
				continue;
			}
			iterator.remove();
		}
	}

	public void applyTo(@NotNull ItemStack stack) {
		if (stack.getType().isAir()) {
			return;
		}

		if (ItemStampIdentityPolicy.requiresComponentSafeEdits(stack)) {
			applyComponentSafe(stack);
			return;
		}

		// The lines are copied into a new list because stripIgnoredLines removes from it in place.
		List<String> lines = new ArrayList<>(ItemStampLore.readLines(stack));
		stripIgnoredLines(lines);
		// Unsetting the lore component, rather than writing an empty list, leaves the item with no
		// lore at all.
		if (lines.isEmpty()) {
			stack.unsetData(DataComponentTypes.LORE);
			return;
		}
		ItemStampLore.writeLines(stack, lines);
	}

	private void applyComponentSafe(@NotNull ItemStack stack) {
		List<Component> kept = new ArrayList<>();
		for (Component component : ItemStampLore.readComponentLines(stack)) {
			// Each component is serialized to section-coded text only for matching. Kept lines are
			// written back as the original Component objects.
			String stripped = stripColor(LEGACY.serialize(component));
			if (stripped != null && shouldStripLine(stripped)) {
				continue;
			}
			kept.add(component);
		}
		if (kept.isEmpty()) {
			stack.unsetData(DataComponentTypes.LORE);
			return;
		}
		ItemStampLore.writeComponentLines(stack, kept);
	}

	private boolean shouldStripLine(@NotNull String stripped) {
		if (StampLoreAccess.isStampOwnedLine(stripped)) {
			return true;
		}
		if (IdentityEnvironment.get().stampLorePolicy().isProtectedIdentityLine(stripped)) {
			return true;
		}
		return matchesConfiguredIgnore(stripped);
	}

	private void stripProtectedIdentityLines(@NotNull List<String> lore) {
		Iterator<String> iterator = lore.iterator();
		while (iterator.hasNext()) {
			String stripped = stripColor(iterator.next());
			if (stripped != null && IdentityEnvironment.get().stampLorePolicy().isProtectedIdentityLine(stripped)) {
				iterator.remove();
			}
		}
	}

	private boolean matchesConfiguredIgnore(@NotNull String stripped) {
		for (String prefix : prefixes) {
			// Prefixes match at the start of the line ignoring case, so the prefix price matches
			// "PRICE: 5".
			if (stripped.regionMatches(true, 0, prefix, 0, prefix.length())) {
				return true;
			}
		}
		for (Pattern pattern : regex) {
			// matches() needs the whole stripped line to fit the pattern, so Price: \d+ does not
			// match "Price: 5 coins".
			if (pattern.matcher(stripped).matches()) {
				return true;
			}
		}
		return false;
	}

	@Nullable
	private static String stripColor(@Nullable String line) {
		// Null marks a line with nothing to compare, and every caller here keeps such lines.
		if (line == null || line.isBlank()) {
			return null;
		}
		String stripped = ChatColor.stripColor(line);
		return stripped == null ? null : stripped.trim();
	}
}
