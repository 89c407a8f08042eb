package com.valrerex.bukkit.bootstrap;

import com.valrerex.bukkit.chat.ClickableCommandLine;

import java.net.URI;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Brand names and marketplace URLs for companion/parent plugin listings (hyperlinks).
 *
 * <p>Resolution order:</p>
 * <ol>
 *   <li>{@code listingUrl} / {@code brandName} in the plugin's {@code presence} config section</li>
 *   <li>{@link #DEFAULT_URLS} for known Shire Craft plugins</li>
 *   <li>Brand derived from the plugin name</li>
 * </ol>
 */
public final class ProductListings {

    /** Public marketplace URLs for lowercase brand names (fallback when config is empty). */
    private static final Map<String, String> DEFAULT_URLS = Map.ofEntries(
            Map.entry("tally", "https://modrinth.com/datapack/tally"),
            Map.entry("alloys", "https://guide.example/s-alloys/"),
            Map.entry("rituals", "https://modrinth.com/datapack/totem-rituals"),
            Map.entry("valtelio", "https://builtbybit.com/resources/valtelio.114802"),
            Map.entry("barrel-pc", "https://modrinth.com/plugin/barrel-pc"),
            Map.entry("offerings", "https://builtbybit.com/resources/offerings.115060/"));

    private ProductListings() {
    }

    /** Brand name for hyperlinks — config {@code presence.brandName}, else derived from plugin id/name. */
    @NotNull
    public static String brandName(@NotNull Plugin plugin, @Nullable PresenceConfig config) {
        // A blank or whitespace-only brandName counts as unset. A configured value is lowercased
        // so it matches the lowercase keys of DEFAULT_URLS, but it is not trimmed.
        if (config != null && !config.brandName().isBlank()) {
            return config.brandName().toLowerCase(Locale.ROOT);
        }
        return defaultBrandName(plugin);
    }

    /** Public listing URL when configured or known — empty when unknown. */
    @NotNull
    public static Optional<String> listingUrl(@NotNull Plugin plugin, @Nullable PresenceConfig config) {
        // A configured URL wins even when the brand has a default entry. Only this path trims;
        // table URLs are returned as stored.
        if (config != null && !config.listingUrl().isBlank()) {
            return Optional.of(config.listingUrl().trim());
        }
        // The brand is looked up exactly, so a configured "Tally" still finds the "tally" entry
        // after lowercasing, but "tally " with a trailing space does not.
        String brand = brandName(plugin, config);
        String url = DEFAULT_URLS.get(brand);
        return (url != null && !url.isBlank()) ? Optional.of(url) : Optional.empty();
    }

    /** Click + hover metadata for {@link com.valrerex.bukkit.chat.ClickableCommandLine#openUrl(String, String, String)}. */
    @NotNull
    public static net.kyori.adventure.text.Component linkedBrandName(
            @NotNull Plugin plugin,
            @Nullable PresenceConfig config) {
        String brand = brandName(plugin, config);
        Optional<String> url = listingUrl(plugin, config);
        // With no known URL the brand is plain white text with no click or hover.
        if (url.isEmpty()) {
            return net.kyori.adventure.text.Component.text(brand, NamedTextColor.WHITE);
        }
        return ClickableCommandLine.openUrl(brand, url.get(), platformHover(url.get()));
    }

    /** Hover wording chosen from the marketplace hostname. */
    @NotNull
    public static String platformHover(@NotNull String url) {
        // Hosts are matched by substring in this order and the first hit wins, so subdomains also
        // match. When no host parses, the fallback shows the whole raw URL after "Open ".
        String host = hostOf(url).toLowerCase(Locale.ROOT);
        if (host.contains("modrinth.com")) {
            return "View on Modrinth";
        }
        if (host.contains("builtbybit.com") || host.contains("builtbybit.net")) {
            return "View on BuiltByBit";
        }
        if (host.contains("curseforge.com")) {
            return "View on CurseForge";
        }
        if (host.contains("spigotmc.org")) {
            return "View on SpigotMC";
        }
        if (host.contains("polymart.org")) {
            return "View on Polymart";
        }
        if (host.contains("github.io")) {
            return "Open interactive guide";
        }
        if (host.contains("portfolio.example")) {
            return "Visit Portfolio on portfolio.example";
        }
        return "Open " + host;
    }

    /** Default brand when config omits {@code presence.brandName}. */
    @NotNull
    public static String defaultBrandName(@NotNull Plugin plugin) {
        // Only these exact lowercased names are remapped. Any other name is lowercased with spaces
        // turned into hyphens, e.g. "Totem Rituals" becomes "totem-rituals".
        return switch (plugin.getPluginMeta().getName().toLowerCase(Locale.ROOT)) {
            case "barrelpc", "barrel pc" -> "barrel-pc";
            case "shiresell" -> "shire-sell";
            case "just fab it", "justfab-it" -> "jfi";
            case "infinitefishingcraft" -> "fishingcraft";
            case "shiremenus" -> "shiremenus";
            default -> plugin.getPluginMeta().getName().toLowerCase(Locale.ROOT).replace(' ', '-');
        };
    }

    @NotNull
    private static String hostOf(@NotNull String url) {
        try {
            // URI.create throws IllegalArgumentException on malformed input such as embedded
            // spaces. A schemeless string like "modrinth.com/x" parses with a null host. Both
            // cases return the untrimmed input.
            URI uri = URI.create(url.trim());
            if (uri.getHost() == null) {
                return url;
            }
            return uri.getHost();
        } catch (IllegalArgumentException ignored) {
            return url;
        }
    }
}
