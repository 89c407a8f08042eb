/*
 * Scores item stacks against a search query and ranks inventory slots by those scores.
 * InventorySearchQuery.parse splits the raw query into a mode and a remainder, and the remainder
 * is also normalized and split on whitespace into tokens. scoreItem builds InventorySearchFields
 * from the stack and dispatches on the mode. Scores mostly fall in tiers: 100 exact, 85 contains,
 * 75 prefix, 60 all tokens, 45 one token. Any positive score counts as a match for both
 * matchingSlotIndices and matches.
 */
package com.valrerex.bukkit.inventory.search;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pure fuzzy matching for inventory slot search. Higher scores rank first. Fields are read at match
 * time.
 */
public final class FuzzyInventorySearch
{
    private FuzzyInventorySearch()
    {
    }

    /**
     * Treats empty slots (null / AIR) as non-matching. Returns indices of matching slots sorted by
     * score descending, then slot index ascending.
     */
    public static @NotNull List<Integer> matchingSlotIndices( @NotNull ItemStack[] items, @Nullable String rawQuery )
    {
        // The query is parsed and tokenized once, and the result is reused for every slot in the
        // array.
        InventorySearchQuery query = InventorySearchQuery.parse( rawQuery );
        if ( query.isEmpty() )
            return List.of();

        String[] tokens = tokenize( query.remainder() );
        List<ScoredSlot> scored = new ArrayList<>();

        for ( int index = 0; index < items.length; index++ )
        {
            ItemStack stack = items[ index ];
            if ( stack == null || stack.getType().isAir() )
                continue;

            // Only slots scoring above 0 are kept; a score of 0 means no match.
            int score = scoreItem( stack, query, tokens );
            if ( score > 0 )
                scored.add( new ScoredSlot( index, score ) );
        }

        // Sorting is by score descending, then by slot ascending. For example, slots 4 (85), 1
        // (60) and 2 (85) come out as [2, 4, 1].
        scored.sort( Comparator.comparingInt( ScoredSlot::score )
            .reversed()
            .thenComparingInt( ScoredSlot::slotIndex ) );

        return scored.stream().map( ScoredSlot::slotIndex ).toList();
    }

    public static boolean matches( @NotNull ItemStack stack, @Nullable String rawQuery )
    {
        InventorySearchQuery query = InventorySearchQuery.parse( rawQuery );
        if ( query.isEmpty() )
            return false;
        String[] tokens = tokenize( query.remainder() );
        return scoreItem( stack, query, tokens ) > 0;
    }

    private static int scoreItem(
        @NotNull ItemStack stack,
        @NotNull InventorySearchQuery query,
        @NotNull String[] tokens )
    {
        // Fields are rebuilt from the stack on each call, so they reflect the stack as it is at
        // scoring time.
        InventorySearchFields fields = InventorySearchFields.from( stack );
        return switch ( query.mode() )
        {
            // Only NAMESPACE receives the whole query, because it needs the namespace and path
            // filter as well as the remainder.
            case NAMESPACE -> scoreNamespace( fields, query, tokens );
            case MATERIAL -> scoreMaterial( fields, query.remainder() );
            case LORE -> scoreSingleField( fields.lore(), query.remainder(), tokens );
            case NAME -> scoreSingleField( fields.displayName(), query.remainder(), tokens );
            case ALL -> scoreAll( fields, query.remainder(), tokens );
        };
    }

    private static int scoreNamespace(
        @NotNull InventorySearchFields fields,
        @NotNull InventorySearchQuery query,
        @NotNull String[] tokens )
    {
        // A blank namespace never matches, whatever else the query holds.
        if ( query.namespace() == null || query.namespace().isBlank() )
            return 0;
        if ( !fields.hasNamespace( query.namespace() ) )
            return 0;

        // A non-blank path filter must match, or the item is rejected before any fuzzy scoring.
        if ( query.pathFilter() != null && !query.pathFilter().isBlank()
            && !fields.matchesPathFilter( query.pathFilter() ) )
        {
            return 0;
        }

        // A bare namespace query with no path filter and no remainder ranks every item in that
        // namespace at 95.
        if ( query.remainder().isBlank() && ( query.pathFilter() == null || query.pathFilter().isBlank() ) )
            return 95;

        // The needle is the remainder, falling back to the path filter. When the path filter is
        // used, the tokens still come from the blank remainder and so are empty, which disables
        // the token tiers in scoreAll.
        String fuzzyNeedle = query.remainder().isBlank()
            ? ( query.pathFilter() == null ? "" : query.pathFilter() )
            : query.remainder();

        if ( fuzzyNeedle.isBlank() )
            return 90;

        int itemScore = scoreAll( fields, fuzzyNeedle, tokens );
        // An item that passed the namespace and path checks scores at least 70 even when the fuzzy
        // needle finds nothing, so it still counts as a match.
        return Math.max( 70, itemScore );
    }

    static int scoreMaterial( @NotNull InventorySearchFields fields, @NotNull String needle )
    {
        String normalized = normalizeMaterialNeedle( needle );
        if ( normalized.isEmpty() )
            return 0;

        // A bare path gets the "minecraft:" prefix, so "dirt" becomes "minecraft:dirt" and scores
        // 100 against a key of that form.
        String compact = normalized.contains( ":" ) ? normalized : "minecraft:" + normalized;
        if ( fields.materialKey().equals( normalized ) || fields.materialKey().equals( compact ) )
            return 100;

        // The namespace is stripped before the suffix test. For example, "minecraft:oak_log"
        // becomes "oak_log", and any key ending in ":oak_log" scores 100.
        String pathOnly = normalized.contains( ":" )
            ? normalized.substring( normalized.indexOf( ':' ) + 1 )
            : normalized;
        if ( fields.materialKey().endsWith( ":" + pathOnly ) )
            return 100;
        if ( fields.materialKey().contains( pathOnly ) )
            return 85;
        // The label is compared with the InventorySearchFields.normalize form of the raw needle,
        // not the underscored form used for keys.
        if ( fields.materialLabel().contains( InventorySearchFields.normalize( needle ) ) )
            return 85;
        if ( fields.materialLabel().startsWith( InventorySearchFields.normalize( needle ) )
            || fields.materialKey().startsWith( normalized ) )
        {
            return 75;
        }
        if ( fields.materialLabel().contains( InventorySearchFields.normalize( needle ) ) )
            return 60;
        return 0;
    }

    /** Normalizes {@code minecraft:dirt} / {@code dirt} style material queries. */
    private static @NotNull String normalizeMaterialNeedle( @NotNull String needle )
    {
        // For example, " Oak Log " becomes "oak_log".
        return needle.trim().toLowerCase( Locale.ROOT ).replace( ' ', '_' );
    }

    private static int scoreSingleField(
        @NotNull String field,
        @NotNull String needle,
        @NotNull String[] tokens )
    {
        // The field and the needle are normalized the same way before any comparison.
        String normalizedField = InventorySearchFields.normalize( field );
        String normalizedNeedle = InventorySearchFields.normalize( needle );
        if ( normalizedNeedle.isEmpty() )
            return 0;
        if ( normalizedField.equals( normalizedNeedle ) )
            return 100;
        if ( normalizedField.contains( normalizedNeedle ) )
            return 85;
        if ( normalizedField.startsWith( normalizedNeedle ) )
            return 75;
        // The 60 tier needs at least two tokens; a single token is already covered by the contains
        // check above.
        if ( tokens.length > 1 && allTokensMatch( tokens, normalizedField ) )
            return 60;
        for ( String token : tokens )
        {
            // Tokens shorter than two characters are skipped, so a one-letter token cannot produce
            // a match on its own.
            if ( token.length() >= 2 && normalizedField.contains( token ) )
                return 45;
        }
        return 0;
    }

    static int scoreAll( @NotNull InventorySearchFields fields, @NotNull String needle, @NotNull String[] tokens )
    {
        // Only the needle is normalized here; the fields are compared exactly as
        // InventorySearchFields holds them.
        String normalizedNeedle = InventorySearchFields.normalize( needle );
        // Without this guard an empty needle would match through contains, since every string
        // contains the empty string.
        if ( normalizedNeedle.isEmpty() && tokens.length == 0 )
            return 0;

        if ( fields.displayName().equals( normalizedNeedle )
            || fields.materialKey().equals( normalizedNeedle ) )
        {
            return 100;
        }
        if ( fields.displayName().contains( normalizedNeedle )
            || fields.materialKey().contains( normalizedNeedle )
            || fields.materialLabel().contains( normalizedNeedle )
            || fields.lore().contains( normalizedNeedle )
            || fields.catalogId().contains( normalizedNeedle )
            || fields.itemModelId().contains( normalizedNeedle ) )
        {
            return 85;
        }
        if ( fields.displayName().startsWith( normalizedNeedle )
            || fields.materialLabel().startsWith( normalizedNeedle ) )
        {
            return 75;
        }
        // Each token must appear in at least one field, not necessarily the same one. For example,
        // "red wool" matches when "red" is in the name and "wool" is in the material key.
        if ( tokens.length > 1 && allTokensMatch(
            tokens,
            fields.displayName(),
            fields.materialKey(),
            fields.materialLabel(),
            fields.lore(),
            fields.catalogId(),
            fields.itemModelId() ) )
        {
            return 60;
        }
        // Returns 45 for the first token of two or more characters that appears in any field.
        for ( String token : tokens )
        {
            if ( token.length() < 2 )
                continue;
            if ( fields.displayName().contains( token )
                || fields.materialKey().contains( token )
                || fields.materialLabel().contains( token )
                || fields.lore().contains( token )
                || fields.catalogId().contains( token )
                || fields.itemModelId().contains( token ) )
            {
                return 45;
            }
        }
        return 0;
    }

    private static boolean allTokensMatch( @NotNull String[] tokens, @NotNull String... fields )
    {
        for ( String token : tokens )
        {
            // Empty tokens are skipped, so they count as matched.
            if ( token.isEmpty() )
                continue;
            boolean matched = false;
            for ( String field : fields )
            {
                if ( field.contains( token ) )
                {
                    matched = true;
                    break;
                }
            }
            if ( !matched )
                return false;
        }
        return true;
    }

    private static @NotNull String[] tokenize( @NotNull String raw )
    {
        // An empty query yields zero tokens rather than a single "" token.
        String normalized = InventorySearchFields.normalize( raw );
        if ( normalized.isEmpty() )
            return new String[0];
        return normalized.split( "\\s+" );
    }

    /**
     * Pairs a slot index with its score so the two can be sorted together.
     */
    private record ScoredSlot( int slotIndex, int score ) { }
}
