package com.valrerex.bukkit.head;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Apply Mojang {@code textures} skins to {@link SkullMeta} — named players, online players, or base64 custom heads.
 */
public final class HeadTextures {

    private static final String PLAYER_BUTTON_PREFIX = "player:";

    private HeadTextures() {}

    /** Show an online player's skin. */
    public static void applyPlayer(SkullMeta meta, Player player) {
        if (meta == null || player == null) return;
        PlayerProfile profile = Bukkit.createProfile(player.getUniqueId(), player.getName());
        meta.setPlayerProfile(profile);
    }

    /** Show an offline player's skin; fills the name from the UUID when none is known. */
    public static void applyOffline(SkullMeta meta, OfflinePlayer offline) {
        if (meta == null || offline == null) return;
        // A player who is online is drawn from the live player instead.
        Player online = offline.getPlayer();
        if (online != null) {
            applyPlayer(meta, online);
            return;
        }
        UUID uuid = offline.getUniqueId();
        String name = offline.getName();
        if (name == null || name.isBlank()) {
            // The first 16 characters of the UUID string stand in for a missing name, within the
            // 16-character profile name limit.
            name = uuid.toString().substring(0, 16);
        }
        PlayerProfile profile = Bukkit.createProfile(uuid, name);
        meta.setPlayerProfile(profile);
    }

    /** Show any player by name. */
    public static void applyNamed(SkullMeta meta, String playerName) {
        if (meta == null || playerName == null || playerName.isBlank()) return;
        applyOffline(meta, Bukkit.getOfflinePlayer(playerName));
    }

    /** Custom skin from a Mojang {@code textures} value or textures.minecraft.net URL. */
    public static void applyBase64(SkullMeta meta, String textureValue) {
        if (meta == null || textureValue == null || textureValue.isBlank()) return;
        // Trimmed so the URL, hash and prefix checks are not thrown off by surrounding whitespace.
        String textures = normalizeTexturesProperty(textureValue.trim());
        // Each call makes a fresh random profile that only carries the texture, with a
        // 16-character name taken from its id.
        UUID profileId = UUID.randomUUID();
        String profileName = profileId.toString().substring(0, 16);
        PlayerProfile profile = Bukkit.createProfile(profileId, profileName);
        profile.setProperty(new ProfileProperty("textures", textures));
        meta.setPlayerProfile(profile);
    }

    public static void applyPlayer(ItemStack stack, Player player) {
        // Only player heads are changed; any other stack is left as is.
        if (stack == null || stack.getType() != Material.PLAYER_HEAD || player == null) return;
        stack.editMeta(SkullMeta.class, meta -> applyPlayer(meta, player));
    }

    public static void applyOffline(ItemStack stack, OfflinePlayer offline) {
        if (stack == null || stack.getType() != Material.PLAYER_HEAD || offline == null) return;
        stack.editMeta(SkullMeta.class, meta -> applyOffline(meta, offline));
    }

    public static void applyNamed(ItemStack stack, String playerName) {
        if (stack == null || stack.getType() != Material.PLAYER_HEAD || playerName == null || playerName.isBlank()) return;
        stack.editMeta(SkullMeta.class, meta -> applyNamed(meta, playerName));
    }

    public static void applyBase64(ItemStack stack, String textureValue) {
        if (stack == null || stack.getType() != Material.PLAYER_HEAD || textureValue == null || textureValue.isBlank()) return;
        stack.editMeta(SkullMeta.class, meta -> applyBase64(meta, textureValue));
    }

    /** Parse {@code player:Name} button keys into a profile name; {@code null} if not a player head key. */
    public static String playerNameFromButtonKey(String buttonKey) {
        if (buttonKey == null || !buttonKey.startsWith(PLAYER_BUTTON_PREFIX)) return null;
        String name = buttonKey.substring(PLAYER_BUTTON_PREFIX.length());
        // A bare "player:" gives null; "player:Steve" gives "Steve".
        return name.isBlank() ? null : name;
    }

    /**
     * Apply a texture when present, else a named player's skin.
     *
     * @param headTexture non-blank base64 texture wins when present
     * @param playerName named-player fallback when texture is absent
     */
    public static void apply(ItemStack stack, String headTexture, String playerName) {
        if (stack == null || stack.getType() != Material.PLAYER_HEAD) return;
        // A non-blank texture wins; the name is used only when no texture is given.
        if (headTexture != null && !headTexture.isBlank()) {
            applyBase64(stack, headTexture);
        } else if (playerName != null && !playerName.isBlank()) {
            applyNamed(stack, playerName);
        }
    }

    /** Alias for {@link #applyPlayer(ItemStack, Player)}. */
    public static void applyViewer(ItemStack stack, org.bukkit.entity.Player viewer) {
        applyPlayer(stack, viewer);
    }

    /** Normalize stored {@code Properties.Value} / URL to the Mojang {@code textures} property wire format. */
    public static String normalizeTexturesProperty(String textureValue) {
        // A full skin URL is wrapped in the textures JSON and Base64-encoded.
        if (textureValue.startsWith("http://") || textureValue.startsWith("https://")) {
            String json = "{\"textures\":{\"SKIN\":{\"url\":\"" + textureValue + "\"}}}";
            return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        }
        // Exactly 64 hex characters are taken as a skin hash and turned into a
        // textures.minecraft.net URL, upper case folded to lower.
        if (textureValue.matches("(?i)[0-9a-f]{64}")) {
            String url = "https://textures.minecraft.net/texture/" + textureValue.toLowerCase(Locale.ROOT);
            String json = "{\"textures\":{\"SKIN\":{\"url\":\"" + url + "\"}}}";
            return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        }
        if (textureValue.startsWith("e3RleHR1cmVz")) {
            return "eyJ" + textureValue.substring(3);
        }
        // Anything else is passed through unchanged as an already-encoded textures value.
        return textureValue;
    }
}
