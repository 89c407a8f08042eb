/*
 * Wraps one catalog and saves it right after each successful change. The mutators delegate to the
 * catalog and call save only when it reports a change; save passes the catalog to the writer
 * callback and then runs persist. The query methods build a fresh matcher on every call, so they
 * reflect the latest edits.
 */
package com.valrerex.bukkit.item;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Owns a {@link ProtectedPdcTagCatalog} and saves it through supplied callbacks after each change.
 *
 * <p>Extra config sections are read via a supplied callback
 * so they stay out of {@link ProtectedPdcTagCatalog} proper.
 */
public final class ProtectedPdcTagCatalogHost {

    /**
     * catalog() returns this instance itself, so edits made through it are not saved
     * automatically.
     */
    private final ProtectedPdcTagCatalog catalog = new ProtectedPdcTagCatalog();
    private final java.util.function.Consumer<ProtectedPdcTagCatalog> writer;
    private final Runnable persist;

    public ProtectedPdcTagCatalogHost(
            @NotNull java.util.function.Consumer<ProtectedPdcTagCatalog> writer,
            @NotNull Runnable persist) {
        // The writer runs before persist in save, so whatever it writes is in place by the time
        // persist runs.
        this.writer = writer;
        this.persist = persist;
    }

    @NotNull
    public ProtectedPdcTagCatalog catalog() {
        return catalog;
    }

    public boolean matches(@NotNull ItemStack stack) {
        return catalog.matcher().firstMatch(stack).isPresent();
    }

    @NotNull
    public Optional<ProtectedPdcTagMatch> firstMatch(@NotNull ItemStack stack) {
        return catalog.matcher().firstMatch(stack);
    }

    @NotNull
    public Optional<String> firstMatchingTag(@NotNull ItemStack stack) {
        return firstMatch(stack).map(ProtectedPdcTagMatch::matchedTag);
    }

    @NotNull
    public Optional<ProtectedPdcTagMatch> firstSellBlockMatch(@NotNull ItemStack stack) {
        // Uses only rows that are both enabled and block-sell.
        return catalog.sellBlockMatcher().firstSellBlockMatch(stack);
    }

    @NotNull
    public Optional<ProtectedPdcTagMatch> firstWorthLoreMatch(@NotNull ItemStack stack) {
        return catalog.matcher().firstWorthLoreMatch(stack);
    }

    /** Reloads catalog from config plus optional extra section readers. */
    public void reload(
            @Nullable ConfigurationSection root,
            @NotNull List<ProtectedPdcTagEntry> seeds,
            @Nullable java.util.function.Consumer<ConfigurationSection> readExtras) {
        catalog.load(root, seeds);
        // Extras are read only when a section exists; reload itself never saves.
        if (readExtras != null && root != null) {
            readExtras.accept(root);
        }
    }

    /** Hands the catalog to the writer, then runs the persist callback. */
    public void save() {
        writer.accept(catalog);
        persist.run();
    }

    public boolean setEnabled(@NotNull String id, boolean enabled) {
        // An unknown id changes nothing and skips the save.
        if (!catalog.setEnabled(id, enabled)) {
            return false;
        }
        save();
        return true;
    }

    public boolean setBlockSell(@NotNull String id, boolean blockSell) {
        if (!catalog.setBlockSell(id, blockSell)) {
            return false;
        }
        save();
        return true;
    }

    public boolean removeById(@NotNull String id) {
        if (!catalog.removeEntry(id)) {
            return false;
        }
        save();
        return true;
    }

    public int addInferredFromHeld(@NotNull ItemStack stack) {
        // The current ids and fingerprints let inference avoid clashing rows; addEntry checks
        // again, and save runs once, only if at least one row was added.
        List<ProtectedPdcTagEntry> inferred =
                ProtectedPdcTagMatcher.inferFromItem(
                        stack, catalog.existingIds(), catalog.existingFingerprintValues());
        int added = 0;
        for (ProtectedPdcTagEntry entry : inferred) {
            if (catalog.addEntry(entry)) {
                added++;
            }
        }
        if (added > 0) {
            save();
        }
        return added;
    }
}
