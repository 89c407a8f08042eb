/*
 * Exposes the plugin's catalog to the shared market catalog layer under the valtelio:item/
 * fingerprint prefix. Each method looks up the catalog registry and compressed item service from
 * the plugin at call time. While they are null, it answers with false, null, an empty set or a
 * plain-identity lookup instead of failing.
 */
package com.valtelio.plugin.integration;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.admin.CatalogItemId;
import com.valtelio.plugin.admin.CatalogRegistry;
import com.valtelio.plugin.craft.CompressedItemService;
import com.valtelio.plugin.craft.ItemTypeId;
import com.valrerex.bukkit.item.identity.CatalogIdentity;
import com.valrerex.bukkit.item.identity.CatalogIdentitySpec;
import com.valrerex.bukkit.item.market.CustomMarketCatalogBridge;

import java.util.Set;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ValtelioMarketCatalogBridge implements CustomMarketCatalogBridge {

    private final ValtelioPlugin plugin;

    public ValtelioMarketCatalogBridge(@NotNull ValtelioPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    @NotNull
    public String fingerprintPrefix() {
        return "valtelio:item/";
    }

    @Override
    @NotNull
    public CatalogIdentitySpec catalogIdentitySpec() {
        return ItemTypeId.catalogSpec(plugin);
    }

    @Override
    public boolean hasEntry(@NotNull String marketKey) {
        CatalogRegistry registry = plugin.getCatalogRegistry();
        return registry != null && registry.hasEntry(marketKey);
    }

    @Override
    @Nullable
    public ItemStack sample(@NotNull String marketKey) {
        CatalogRegistry registry = plugin.getCatalogRegistry();
        if (registry == null) {
            return null;
        }
        ItemStack stack = registry.sample(marketKey);
        // The clone keeps market code from changing the stack the registry handed back.
        return stack == null ? null : stack.clone();
    }

    @Override
    @NotNull
    public Set<String> entryIds() {
        CatalogRegistry registry = plugin.getCatalogRegistry();
        return registry == null ? Set.of() : registry.entryIds();
    }

    /** Compressed items resolve through the catalog; everything else through the plain identity spec. */
    @Override
    @Nullable
    public String resolveCatalogId(@NotNull ItemStack stack) {
        CompressedItemService items = plugin.getCompressedItems();
        if (items == null) {
            return resolvePlain(stack);
        }
        // Stacks that parse as compressed items take their id from the catalog. A missing service
        // or an unparsed stack falls back to the identity spec.
        if (items.parse(stack).isPresent()) {
            return CatalogItemId.resolve(stack, items);
        }
        return resolvePlain(stack);
    }

    @Override
    public void registerHeld(@NotNull ItemStack stack) {
        CompressedItemService items = plugin.getCompressedItems();
        CatalogRegistry registry = plugin.getCatalogRegistry();
        if (items == null || registry == null) {
            return;
        }
        // A one-item clone is registered, so the held stack's amount never ends up in the stored
        // sample and the caller's stack is left unchanged.
        ItemStack pristine = stack.clone();
        pristine.setAmount(1);
        registry.register(pristine, items);
    }

    @Nullable
    private String resolvePlain(@NotNull ItemStack stack) {
        // Air has no catalog identity, so it resolves to null before the spec is consulted.
        if (stack.getType().isAir()) {
            return null;
        }
        return CatalogIdentity.resolve(stack, catalogIdentitySpec());
    }
}
