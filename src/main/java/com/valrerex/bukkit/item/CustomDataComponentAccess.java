package com.valrerex.bukkit.item;

import io.papermc.paper.datacomponent.DataComponentType;

import java.util.Map;

import net.kyori.adventure.key.Key;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads vanilla {@code minecraft:custom_data} from {@link ItemStack}s.
 * <p>
 * The component holder is consulted first via {@link ItemStack#getData}; when no custom_data component is found,
 * the tags are read from {@link ItemStack#serialize()} instead.
 */
final class CustomDataComponentAccess {

	private CustomDataComponentAccess() {
	}

	/**
	 * Raw payload for {@code minecraft:custom_data}: {@link java.util.Map} or SNBT {@link String},
	 * or {@code null} when absent / unreadable.
	 */
	@Nullable
	static Object read(@NotNull ItemStack stack) {
		// The component holder wins. The serialized form is read only when this returns null.
		Object fromComponents = readFromComponentHolder(stack);
		if (fromComponents != null) {
			return fromComponents;
		}
		return readFromSerialized(stack);
	}

	@Nullable
	private static Object readFromSerialized(@NotNull ItemStack stack) {
		try {
			// Serializes a clone, leaving the caller's stack out of serialization. Any runtime
			// failure reads as absent.
			return ProtectedThirdPartyItems.customDataFromSerialized(stack.clone().serialize());
		} catch (RuntimeException ignored) {
			return null;
		}
	}

	@Nullable
	private static Object readFromComponentHolder(@NotNull ItemStack stack) {
		for (DataComponentType type : stack.getDataTypes()) {
			Key key = type.getKey();
			// Matched by namespace and value text rather than by a typed component constant.
			if (!"minecraft".equals(key.namespace()) || !"custom_data".equals(key.value())) {
				continue;
			}
			if (type instanceof DataComponentType.Valued<?> valued) {
				try {
					@SuppressWarnings("unchecked")
					DataComponentType.Valued<Object> cast = (DataComponentType.Valued<Object>) valued;
					Object raw = stack.getData(cast);
					return normalize(raw);
				} catch (RuntimeException ignored) {
					// A null result lets read() fall back to the serialized form.
					return null;
				}
			}
			// Presence detected but the type carries no typed payload.
			return Map.of();
		}
		return null;
	}

	@Nullable
	private static Object normalize(@Nullable Object raw) {
		if (raw == null) {
			return null;
		}
		// Maps and strings pass through unchanged. Other objects whose trimmed text looks like a
		// compound, e.g. "{a:1b}", are returned as that text.
		if (raw instanceof Map<?, ?> || raw instanceof String) {
			return raw;
		}
		String asString = raw.toString().trim();
		if (asString.startsWith("{") && asString.endsWith("}")) {
			return asString;
		}
		// Any other object is returned as is, and rootKeys treats it as having no keys.
		return raw;
	}
}
