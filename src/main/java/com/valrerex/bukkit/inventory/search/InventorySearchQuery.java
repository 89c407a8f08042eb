/*
 * Turns the raw text of a search box into a mode and its arguments by looking only at the first
 * character after trimming. For #, $ and !, parse strips the prefix and keeps the trimmed rest as
 * remainder. An @ query goes to parseNamespace, and anything else is plain text. raw keeps the
 * trimmed input, which isEmpty checks.
 */
package com.valrerex.bukkit.inventory.search;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Parsed REI-style search query.
 *
 * <p>Prefixes:
 *
 * <ul>
 *   <li>{@code @namespace:path} or {@code @namespace path} — item namespace / mod id filter
 *   <li>{@code #material} — vanilla material key only (e.g. {@code #iron_ingot})
 *   <li>{@code $text} — search item lore only
 *   <li>{@code !text} — search display name only
 *   <li>plain text — fuzzy across all searchable attributes
 * </ul>
 */
public record InventorySearchQuery(
    @NotNull InventorySearchMode mode,
    @Nullable String namespace,
    @Nullable String pathFilter,
    @NotNull String remainder,
    @NotNull String raw) {

  public boolean isEmpty() {
    // Only the trimmed raw text is checked, so "#" alone is not empty even though its remainder
    // is.
    return raw.isBlank();
  }

  @NotNull
  public static InventorySearchQuery parse(@Nullable String raw) {
    // Null input and blank input both give an ALL query with empty strings.
    if (raw == null) {
      return new InventorySearchQuery(InventorySearchMode.ALL, null, null, "", "");
    }
    String trimmed = raw.trim();
    if (trimmed.isEmpty()) {
      return new InventorySearchQuery(InventorySearchMode.ALL, null, null, "", "");
    }
    // "# iron" gives the remainder "iron", because the text after the prefix is trimmed.
    char prefix = trimmed.charAt(0);
    return switch (prefix) {
      case '@' -> parseNamespace(trimmed.substring(1).trim(), trimmed);
      case '#' ->
          new InventorySearchQuery(
              InventorySearchMode.MATERIAL, null, null, trimmed.substring(1).trim(), trimmed);
      case '$' ->
          new InventorySearchQuery(
              InventorySearchMode.LORE, null, null, trimmed.substring(1).trim(), trimmed);
      case '!' ->
          new InventorySearchQuery(
              InventorySearchMode.NAME, null, null, trimmed.substring(1).trim(), trimmed);
      default ->
          new InventorySearchQuery(
              InventorySearchMode.ALL, null, null, trimmed, trimmed);
    };
  }

  @NotNull
  private static InventorySearchQuery parseNamespace(@NotNull String body, @NotNull String raw) {
    if (body.isEmpty()) {
      return new InventorySearchQuery(
          InventorySearchMode.NAMESPACE, null, null, "", raw);
    }
    int colon = body.indexOf(':');
    // "@alloys:astral_ingot shiny" gives namespace "alloys", pathFilter "astral_ingot" and
    // remainder "shiny". With "@:x" the colon is at 0, so the query falls through and ":x" becomes
    // the namespace.
    if (colon > 0) {
      String namespace = normalizeToken(body.substring(0, colon));
      String path = body.substring(colon + 1).trim();
      // Only the first space splits the text. "@alloys:" gives an empty pathFilter, which
      // matchesPathFilter treats as matching everything.
      if (path.contains(" ")) {
        int space = path.indexOf(' ');
        String pathFilter = normalizeToken(path.substring(0, space));
        String remainder = path.substring(space + 1).trim();
        return new InventorySearchQuery(
            InventorySearchMode.NAMESPACE, namespace, pathFilter, remainder, raw);
      }
      return new InventorySearchQuery(
          InventorySearchMode.NAMESPACE, namespace, normalizeToken(path), "", raw);
    }
    // "@alloys astral" gives namespace "alloys", no path filter and remainder "astral".
    int space = body.indexOf(' ');
    if (space > 0) {
      return new InventorySearchQuery(
          InventorySearchMode.NAMESPACE,
          normalizeToken(body.substring(0, space)),
          null,
          body.substring(space + 1).trim(),
          raw);
    }
    return new InventorySearchQuery(
        InventorySearchMode.NAMESPACE, normalizeToken(body), null, "", raw);
  }

  @NotNull
  private static String normalizeToken(@NotNull String token) {
    // The token is only trimmed and lowercased, keeping underscores, which matches how
    // hasNamespace treats its argument.
    return token.trim().toLowerCase(Locale.ROOT);
  }
}
