package com.valrerex.bukkit.item;

import com.valrerex.bukkit.item.identity.StampLoreAccess;
import com.valrerex.bukkit.item.market.CustomMarketCatalogContributions;

import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.ItemLore;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.ChatColor;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Safe lore write path for ShireSell and valtelio stamps — never {@code setLore(List<String>)}.
 */
public final class ItemStampLore {

	/**
	 * Text that goes through this serializer keeps only what § codes can express. Lines parsed
	 * back from strings lose any other formatting.
	 */
	private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

	private ItemStampLore() {
	}

	public static @NotNull List<String> readLines(@NotNull ItemStack stack) {
		List<String> lines = new ArrayList<>();
		for (Component component : readComponentLines(stack)) {
			lines.add(LEGACY.serialize(component));
		}
		return lines;
	}

	/**
	 * Reads the LORE data component when present and falls back to legacy meta lore only when it
	 * is absent. Always returns a new mutable list, which is empty when the stack has no lore.
	 */
	public static @NotNull List<Component> readComponentLines(@NotNull ItemStack stack) {
		List<Component> lines = new ArrayList<>();
		if (stack.hasData(DataComponentTypes.LORE)) {
			ItemLore lore = stack.getData(DataComponentTypes.LORE);
			if (lore != null) {
				lines.addAll(lore.lines());
				return lines;
			}
		}
		ItemMeta meta = stack.getItemMeta();
		if (meta != null && meta.hasLore()) {
			for (String line : meta.getLore()) {
				lines.add(LEGACY.deserialize(line));
			}
		}
		return lines;
	}

	/**
	 * An empty list removes the LORE component instead of writing an empty lore.
	 */
	public static void writeLines(@NotNull ItemStack stack, @NotNull List<String> lines) {
		if (lines.isEmpty()) {
			stack.unsetData(DataComponentTypes.LORE);
			return;
		}
		List<Component> components = new ArrayList<>(lines.size());
		for (String line : lines) {
			components.add(LEGACY.deserialize(line));
		}
		writeComponentLines(stack, components);
	}

	public static void writeComponentLines(@NotNull ItemStack stack, @NotNull List<Component> lines) {
		if (lines.isEmpty()) {
			stack.unsetData(DataComponentTypes.LORE);
			return;
		}
		stack.setData(DataComponentTypes.LORE, ItemLore.lore(new ArrayList<>(lines)));
	}

	public static void applyShireSellStampBlock(@NotNull ItemStack stack, @NotNull List<String> blockLines) {
		List<Component> components = new ArrayList<>(blockLines.size());
		for (String line : blockLines) {
			components.add(LEGACY.deserialize(line));
		}
		replaceShireSellStampLines(stack, components);
	}

	/**
	 * Returns early when no ShireSell line exists, so a stack without stamps is not rewritten.
	 */
	public static void clearShireSellStamps(@NotNull ItemStack stack) {
		if (readShireSellStampBlock(stack).isEmpty()) {
			return;
		}
		replaceShireSellStampLines(stack, List.of());
	}

	public static void applyValtelioStampLine(@NotNull ItemStack stack, @NotNull String coloredLine) {
		replaceValtelioStampLine(stack, LEGACY.deserialize(coloredLine));
	}

	public static void clearValtelioStampLine(@NotNull ItemStack stack) {
		replaceValtelioStampLine(stack, null);
	}

	public static void clearPluginStampLore(@NotNull ItemStack stack) {
		clearShireSellStamps(stack);
		clearValtelioStampLine(stack);
	}

	public static boolean hasValtelioStamp(@NotNull ItemStack stack) {
		return readValtelioStampLine(stack) != null;
	}

	public static @NotNull List<String> readShireSellStampBlock(@NotNull ItemStack stack) {
		List<String> block = new ArrayList<>();
		for (Component component : readComponentLines(stack)) {
			String stripped = stripLegacy(component);
			if (stripped != null && StampLoreAccess.isShireSellOwned(stripped)) {
				block.add(LEGACY.serialize(component));
			}
		}
		return block;
	}

	/**
	 * Only the first valtelio line is returned, even if several are present.
	 */
	public static @Nullable String readValtelioStampLine(@NotNull ItemStack stack) {
		for (Component component : readComponentLines(stack)) {
			String stripped = stripLegacy(component);
			if (stripped != null && StampLoreAccess.isValtelio(stripped)) {
				return LEGACY.serialize(component);
			}
		}
		return null;
	}

	/**
	 * The editor sees every line as legacy text, stamps included. Stamp lines are parsed back from
	 * the edited text. Other lines are matched by content: a line whose text the editor left as it
	 * was keeps its original component. For example, lore [A, S, B] where S is a stamp, with C
	 * appended by the editor, becomes [A, S, B, C]. A and B keep their original components and
	 * only C is parsed.
	 */
	public static void editLines(@NotNull ItemStack stack, @NotNull Consumer<List<String>> editor) {
		List<Component> original = readComponentLines(stack);
		List<Component> identity = new ArrayList<>();
		List<String> working = new ArrayList<>();
		for (Component component : original) {
			String stripped = stripLegacy(component);
			if (stripped != null && isStampLine(stripped)) {
				working.add(LEGACY.serialize(component));
				continue;
			}
			identity.add(component);
			working.add(LEGACY.serialize(component));
		}
		editor.accept(working);
		List<Component> merged = mergeEditedLines(identity, working);
		writeComponentLines(stack, merged);
	}

	public static void replaceShireSellStampLines(
		@NotNull ItemStack stack,
		@NotNull List<Component> shireSellLines
	) {
		List<Component> kept = new ArrayList<>();
		for (Component component : readComponentLines(stack)) {
			String stripped = stripLegacy(component);
			if (stripped != null && StampLoreAccess.isShireSellOwned(stripped)) {
				continue;
			}
			kept.add(component);
		}
		if (!shireSellLines.isEmpty()) {
			// The ShireSell block goes just before the first valtelio line, so the valtelio line
			// stays below it. With no valtelio line, the block goes at the end.
			kept.addAll(shireSellBlockInsertIndex(kept), shireSellLines);
		}
		writeComponentLines(stack, kept);
	}

	public static void replaceValtelioStampLine(@NotNull ItemStack stack, @Nullable Component line) {
		List<Component> kept = new ArrayList<>();
		for (Component component : readComponentLines(stack)) {
			String stripped = stripLegacy(component);
			if (stripped != null && StampLoreAccess.isValtelio(stripped)) {
				continue;
			}
			kept.add(component);
		}
		if (line != null) {
			// The valtelio line is always appended last. Any previous valtelio lines were
			// dropped above.
			kept.add(line);
		}
		if (kept.isEmpty()) {
			stack.unsetData(DataComponentTypes.LORE);
			return;
		}
		writeComponentLines(stack, kept);
	}

	public static byte[] identityFingerprintBytes(@NotNull ItemStack stack) {
		return ItemIdentityNormalizer.fingerprintBytes(stack, CustomMarketCatalogContributions.catalogIdentitySpec());
	}

	/**
	 * Returns the index of the first valtelio line, or lore.size() when there is none.
	 */
	private static int shireSellBlockInsertIndex(@NotNull List<Component> lore) {
		for (int i = 0; i < lore.size(); i++) {
			String stripped = stripLegacy(lore.get(i));
			if (stripped != null && StampLoreAccess.isValtelio(stripped)) {
				return i;
			}
		}
		return lore.size();
	}

	private static @NotNull List<Component> mergeEditedLines(
		@NotNull List<Component> identity,
		@NotNull List<String> edited
	) {
		List<Component> output = new ArrayList<>(edited.size());
		List<Component> unused = new ArrayList<>(identity);
		for (String line : edited) {
			String stripped = stripPlain(line);
			if (stripped != null && isStampLine(stripped)) {
				output.add(LEGACY.deserialize(line));
				continue;
			}
			// An unchanged line takes the first unused original component with its text. Inserted
			// and rewritten lines are parsed from their text.
			Component original = unused.stream().filter(c -> LEGACY.serialize(c).equals(line)).findFirst().orElse(null);
			if (original != null) {
				unused.remove(original);
				output.add(original);
				continue;
			}
			output.add(LEGACY.deserialize(line));
		}
		return output;
	}

	private static boolean isStampLine(@NotNull String stripped) {
		return stripped.equals("shire-sell-worth")
			|| StampLoreAccess.isShireSellOwned(stripped)
			|| StampLoreAccess.isValtelio(stripped);
	}

	private static @Nullable String stripLegacy(@NotNull Component component) {
		return stripPlain(LEGACY.serialize(component));
	}

	public static @Nullable String stripLegacyForPolicy(@NotNull Component component) {
		return stripLegacy(component);
	}

	/**
	 * Returns null for null or blank input. Otherwise color codes are removed and the result is
	 * trimmed. Callers treat null as "not a stamp line".
	 */
	private static @Nullable String stripPlain(@Nullable String line) {
		if (line == null || line.isBlank()) {
			return null;
		}
		String stripped = ChatColor.stripColor(line);
		return stripped == null ? null : stripped.trim();
	}
}
