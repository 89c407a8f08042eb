/*
 * Builds the block-compression services in a fixed order when the plugin is enabled, wires them
 * into event listeners and the cblocks command, tears them down on disable, and re-reads
 * configuration on demand through reloadAll. onEnable first registers identity and protected-data
 * contributions, then writes and reads config files, then constructs config, tags, manifest,
 * policy store, integrations, catalog and policy service before any listener that takes them as
 * constructor arguments. Services are held in fields and exposed through getters, so other code
 * reaches them via getInstance(). reloadAll dereferences pluginConfig, blockManifest, policyStore
 * and compressionPolicy without null checks, so it needs onEnable to have completed first.
 */
package com.valtelio.plugin;

import com.valtelio.plugin.admin.AdminCommandHandler;
import com.valtelio.plugin.admin.AdminMenuListener;
import com.valtelio.plugin.admin.BlockCategoryIndex;
import com.valtelio.plugin.admin.CatalogAnvilSearchListener;
import com.valtelio.plugin.admin.CatalogRegistry;
import com.valtelio.plugin.admin.CompressionPresetIndex;
import com.valtelio.plugin.command.CblocksCommand;
import com.valtelio.plugin.config.ConfigMenuListener;
import com.valtelio.plugin.config.IdentityLoreIgnore;
import com.valtelio.plugin.config.PluginConfig;
import com.valtelio.plugin.config.ProtectedItemTags;
import com.valtelio.plugin.craft.BlockManifest;
import com.valtelio.plugin.craft.CompressedItemService;
import com.valtelio.plugin.craft.CompressedPlacementListener;
import com.valtelio.plugin.craft.CompressionCraftListener;
import com.valtelio.plugin.craft.CompressionRecipeRegistry;
import com.valtelio.plugin.craft.CompressionTierLimits;
import com.valtelio.plugin.craft.CrafterInventoryAccess;
import com.valtelio.plugin.craft.CrafterPowerCraftListener;
import com.valtelio.plugin.craft.CrafterPreviewListener;
import com.valtelio.plugin.craft.ItemCompressMetadata;
import com.valtelio.plugin.craft.PlayerCraftPreviewListener;
import com.valtelio.plugin.guidebook.GuidebookMenuListener;
import com.valtelio.plugin.identity.ValtelioIdentityPolicy;
import com.valtelio.plugin.integration.AuraSkillsIntegration;
import com.valtelio.plugin.integration.ValtelioIntegrations;
import com.valtelio.plugin.integration.LuckPermsHook;
import com.valtelio.plugin.policy.CompressionPolicyService;
import com.valtelio.plugin.policy.PolicyStore;
import com.valtelio.plugin.prefab.PrefabPlacementListener;
import com.valtelio.plugin.prefab.PrefabPreviewService;
import com.valrerex.bukkit.bootstrap.PresenceConfig;
import com.valrerex.bukkit.item.ProtectedPdcContributions;
import com.valrerex.bukkit.item.identity.policy.IdentityEnvironment;
import com.valrerex.bukkit.item.integration.IdentityIntegrations;
import com.valrerex.bukkit.item.integration.catalog.BetterPetsIdentityPolicy;
import com.valrerex.bukkit.item.integration.catalog.InfiniteFishingIdentityPolicy;
import com.valrerex.bukkit.runtime.RuntimeInstallHandle;
import com.valrerex.bukkit.runtime.ValrerexRuntime;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Valtelio — block-compression plugin.
 *
 * <p>Wires up compression crafting, policies, menus and integrations: items
 * can be crafted and uncrafted into compressed forms.
 */
public final class ValtelioPlugin extends JavaPlugin {

    /**
     * Set as the first step of onEnable and cleared as the last step of onDisable, so getInstance
     * returns null before the first enable and after a disable.
     */
    private static ValtelioPlugin instance;

    private PluginConfig pluginConfig;
    private ProtectedItemTags protectedItemTags;
    private IdentityLoreIgnore identityLoreIgnore;
    private BlockManifest blockManifest;
    private PolicyStore policyStore;
    private CompressionPolicyService compressionPolicy;
    private CompressedItemService compressedItems;
    private ItemCompressMetadata itemCompressMetadata;

    private LuckPermsHook luckPermsHook;
    private AuraSkillsIntegration auraSkillsIntegration;

    private ConfigMenuListener configMenuListener;
    private GuidebookMenuListener guidebookMenuListener;
    private AdminMenuListener adminMenuListener;
    private CatalogAnvilSearchListener catalogAnvilSearchListener;
    private CompressionCraftListener compressionCraftListener;
    private CompressionRecipeRegistry compressionRecipeRegistry;
    private CrafterPowerCraftListener crafterPowerCraftListener;
    private CrafterPreviewListener crafterPreviewListener;
    private PrefabPreviewService prefabPreviewService;
    private PrefabPlacementListener prefabPlacementListener;
    private CompressedPlacementListener compressedPlacementListener;
    /**
     * Returned by the shared runtime install in onEnable; onDisable closes it and sets it to null,
     * and reloadAll passes it a freshly loaded presence config.
     */
    private RuntimeInstallHandle runtimeHandle;

    private CatalogRegistry catalogRegistry;

    private AdminCommandHandler adminCommandHandler;
    private CblocksCommand cblocksCommand;

    /**
     * This and the getters below return the fields as they are, so each returns null until
     * onEnable reaches the line that assigns it.
     */
    public static ValtelioPlugin getInstance() {
        return instance;
    }

    public PluginConfig getPluginConfig() {
        return pluginConfig;
    }

    public ProtectedItemTags getProtectedItemTags() {
        return protectedItemTags;
    }

    public IdentityLoreIgnore getIdentityLoreIgnore() {
        return identityLoreIgnore;
    }

    public BlockManifest getBlockManifest() {
        return blockManifest;
    }

    public CompressionPolicyService getCompressionPolicy() {
        return compressionPolicy;
    }

    public CompressedItemService getCompressedItems() {
        return compressedItems;
    }

    public ItemCompressMetadata getItemCompressMetadata() {
        return itemCompressMetadata;
    }

    public CompressionRecipeRegistry getCompressionRecipeRegistry() {
        return compressionRecipeRegistry;
    }

    public AuraSkillsIntegration getAuraSkillsIntegration() {
        return auraSkillsIntegration;
    }

    public CblocksCommand getCblocksCommand() {
        return cblocksCommand;
    }

    public CatalogAnvilSearchListener getCatalogAnvilSearchListener() {
        return catalogAnvilSearchListener;
    }

    public CatalogRegistry getCatalogRegistry() {
        return catalogRegistry;
    }

    /** Global compression tier cap from the policy document; 32 before policies are loaded. */
    public int maxCompressionTier() {
        // Before onEnable assigns policyStore, callers get a fixed cap of 32.
        // onDisable never clears policyStore, so after the first enable the cap always comes from
        // the policy document.
        if (policyStore == null) {
            return CompressionTierLimits.DEFAULT_MAX_TIER;
        }
        return policyStore.document().globalMaxTier();
    }

    @Override
    public void onEnable() {
        // Assigned before anything else, so getInstance is already non-null for every object
        // onEnable constructs after this point.
        instance = this;

        // Identity policy contributions are registered before any config is read; the two
        // integration contributions are keyed by the strings "infinitefishing" and "betterpets".
        IdentityEnvironment.register(ValtelioIdentityPolicy.contribution());
        IdentityIntegrations.registerOnce("infinitefishing",
                InfiniteFishingIdentityPolicy.contribution());
        IdentityIntegrations.registerOnce("betterpets",
                BetterPetsIdentityPolicy.contribution());
        // This listener is registered before protectedItemTags is built below, so the field
        // can still be null when the callback runs; the guard skips the reload in that window.
        ProtectedPdcContributions.addReloadListener(ProtectedPdcContributions.Consumer.VALTELIO, () -> {
            if (protectedItemTags != null) {
                protectedItemTags.reload();
            }
        });
        // Runs after the reload listener above is attached, so the listener is already in place by
        // the time these contributions are registered.
        ValtelioIntegrations.registerProtectedPdcContributions();

        // saveDefaultConfig and saveResource with false only copy the bundled files when they are
        // absent, keeping existing edits; reloadConfig then rereads config.yml from disk so
        // PluginConfig sees the current file.
        saveDefaultConfig();
        saveResource("policies.yml", false);
        reloadConfig();
        pluginConfig = new PluginConfig(this);
        pluginConfig.reload();

        protectedItemTags = new ProtectedItemTags(this);
        protectedItemTags.reload();
        protectedItemTags.save();

        identityLoreIgnore = new IdentityLoreIgnore(this);
        identityLoreIgnore.reload();

        // The manifest must exist before PolicyStore, which takes it as a constructor argument;
        // this single instance is later shared by the policy service and the crafting listeners.
        blockManifest = BlockManifest.load(this);

        policyStore = new PolicyStore(this, blockManifest);
        policyStore.reload();

        luckPermsHook = new LuckPermsHook(this);
        luckPermsHook.logStatus();

        auraSkillsIntegration = new AuraSkillsIntegration(getLogger());
        // The integration object is built and passed to the policy service whether or not
        // AuraSkills is present; availability only decides whether this info line is logged.
        if (auraSkillsIntegration.isAvailable()) {
            getLogger().info("AuraSkills detected — per-block AuraSkills gates are available.");
        }

        compressedItems = new CompressedItemService(this);
        itemCompressMetadata = new ItemCompressMetadata(this);

        // The catalog is loaded before the market bridge is registered and before
        // CompressionPolicyService, which receives it, is constructed.
        catalogRegistry = new CatalogRegistry(this);
        catalogRegistry.load();
        ValtelioIntegrations.registerMarketCatalogBridge(this);
        compressionPolicy = new CompressionPolicyService(
                blockManifest,
                policyStore,
                catalogRegistry,
                compressedItems,
                auraSkillsIntegration,
                protectedItemTags);
        // Both indexes are derived data: the category index is built from the policy service's
        // sorted catalog, so it has to follow that service's construction, and reloadAll repeats
        // both rebuilds.
        BlockCategoryIndex.rebuild(this, compressionPolicy.sortedCatalog());
        CompressionPresetIndex.rebuild(this, blockManifest.itemTypes());
        compressionRecipeRegistry = new CompressionRecipeRegistry(this);
        // Initialized after the indexes are built; onDisable calls shutdown on it and reloadAll
        // calls retainOnPolicyReload rather than initializing again.
        compressionRecipeRegistry.initialize();

        adminCommandHandler = new AdminCommandHandler(this, compressionPolicy);
        cblocksCommand = new CblocksCommand(this, adminCommandHandler);
        PluginCommand cblocks = getCommand("cblocks");
        // getCommand returns null when plugin.yml does not declare the command; in that case
        // enabling continues without an executor and only a severe message is logged.
        if (cblocks != null) {
            cblocks.setExecutor(cblocksCommand);
            cblocks.setTabCompleter(cblocksCommand);
        } else {
            getLogger().severe("Command 'cblocks' missing from plugin.yml");
        }

        configMenuListener = new ConfigMenuListener(this);
        getServer().getPluginManager().registerEvents(configMenuListener, this);

        guidebookMenuListener = new GuidebookMenuListener(this);
        getServer().getPluginManager().registerEvents(guidebookMenuListener, this);

        adminMenuListener = new AdminMenuListener(this);
        getServer().getPluginManager().registerEvents(adminMenuListener, this);

        catalogAnvilSearchListener = new CatalogAnvilSearchListener(this);
        getServer().getPluginManager().registerEvents(catalogAnvilSearchListener, this);

        // The crafting and crafter listeners below all receive the same manifest, item service and
        // policy service instances, so a change applied to those objects is seen by every
        // listener.
        compressionCraftListener = new CompressionCraftListener(
                this, blockManifest, compressedItems, compressionPolicy);
        getServer().getPluginManager().registerEvents(compressionCraftListener, this);

        // Kept only in a local variable, so no field refers to this listener once onEnable
        // returns.
        PlayerCraftPreviewListener playerCraftPreviewListener =
                new PlayerCraftPreviewListener(this, blockManifest, compressedItems, compressionPolicy);
        getServer().getPluginManager().registerEvents(playerCraftPreviewListener, this);

        crafterPowerCraftListener = new CrafterPowerCraftListener(
                this, blockManifest, compressedItems, compressionPolicy);
        getServer().getPluginManager().registerEvents(crafterPowerCraftListener, this);

        crafterPreviewListener = new CrafterPreviewListener(
                this, blockManifest, compressedItems, compressionPolicy);
        getServer().getPluginManager().registerEvents(crafterPreviewListener, this);

        compressedPlacementListener = new CompressedPlacementListener(this, compressedItems);
        getServer().getPluginManager().registerEvents(compressedPlacementListener, this);

        // Installs this plugin into the shared runtime, using the presence section of config.yml
        // and enabling integration logging; the handle is kept for closing and for later config
        // reloads.
        runtimeHandle = ValrerexRuntime.shared().install(this, recipe -> recipe
                .presence(loadPresence())
                .logIntegrations(true));

        // The preview service is started before the placement listener that takes it is created
        // and registered.
        prefabPreviewService = new PrefabPreviewService(this);
        prefabPreviewService.start();
        prefabPlacementListener = new PrefabPlacementListener(this, prefabPreviewService);
        getServer().getPluginManager().registerEvents(prefabPlacementListener, this);
    }

    @Override
    public void onDisable() {
        // Every step is guarded by a null check, so teardown still runs cleanly when onEnable
        // stopped partway and left later fields unassigned.
        if (runtimeHandle != null) {
            runtimeHandle.close();
            runtimeHandle = null;
        }
        if (configMenuListener != null) {
            HandlerList.unregisterAll(configMenuListener);
        }
        if (guidebookMenuListener != null) {
            HandlerList.unregisterAll(guidebookMenuListener);
        }
        if (adminMenuListener != null) {
            HandlerList.unregisterAll(adminMenuListener);
        }
        if (catalogAnvilSearchListener != null) {
            HandlerList.unregisterAll(catalogAnvilSearchListener);
        }
        if (compressionCraftListener != null) {
            HandlerList.unregisterAll(compressionCraftListener);
        }
        if (crafterPowerCraftListener != null) {
            HandlerList.unregisterAll(crafterPowerCraftListener);
        }
        if (crafterPreviewListener != null) {
            HandlerList.unregisterAll(crafterPreviewListener);
        }
        if (compressedPlacementListener != null) {
            HandlerList.unregisterAll(compressedPlacementListener);
        }
        // The preview service is shut down before its placement listener is unregistered.
        if (prefabPreviewService != null) {
            prefabPreviewService.shutdown();
        }
        if (prefabPlacementListener != null) {
            HandlerList.unregisterAll(prefabPlacementListener);
        }
        if (compressionRecipeRegistry != null) {
            compressionRecipeRegistry.shutdown();
        }
        // Invalidated unconditionally, as reloadAll also does after policies change.
        CrafterInventoryAccess.invalidateCrafterCache();
        if (catalogRegistry != null) {
            // The catalog is written back during disable, after listeners and the recipe registry
            // have been stopped.
            catalogRegistry.save();
        }
        // Cleared last, so getInstance still returns this plugin while the steps above run.
        instance = null;
    }

    /**
     * Reloads {@code config.yml}, policies, block manifest, protected item tags and
     * identity lore ignores without restarting the server.
     */
    public void reloadAll() {
        // reloadConfig must come before pluginConfig.reload so PluginConfig reads the file as it
        // is now on disk rather than the cached copy.
        reloadConfig();
        pluginConfig.reload();
        if (protectedItemTags != null) {
            protectedItemTags.reload();
        }
        if (identityLoreIgnore != null) {
            identityLoreIgnore.reload();
        }
        // The manifest is refreshed in place, so policyStore, compressionPolicy and the listeners,
        // which keep the instance they were given in onEnable, see the change.
        blockManifest.refreshRecipeExclusivity(this);
        // Policies are reloaded after the manifest refresh; the crafter cache is then dropped and
        // both indexes rebuilt, so they are derived from the reloaded manifest and policy data.
        policyStore.reload();
        CrafterInventoryAccess.invalidateCrafterCache();
        BlockCategoryIndex.rebuild(this, compressionPolicy.sortedCatalog());
        CompressionPresetIndex.rebuild(this, blockManifest.itemTypes());
        if (compressionRecipeRegistry != null) {
            // The registry is not initialized again here; retainOnPolicyReload is called instead.
            compressionRecipeRegistry.retainOnPolicyReload();
        }
        if (runtimeHandle != null) {
            // The presence config is read from the config that reloadConfig just refreshed.
            runtimeHandle.onConfigReload(loadPresence());
        }
    }

    private PresenceConfig loadPresence() {
        // Reads the bootstrap.presence section, which Bukkit returns as null when it is absent,
        // together with a supplier of a builder preset with a green theme, an icon, an edition
        // name, two hints and two quick-start entries for /cblocks help and /cblocks admin.
        return PresenceConfig.load(
                getConfig().getConfigurationSection("bootstrap.presence"),
                () -> PresenceConfig.builder()
                        .theme("green")
                        .icon("🧱")
                        .edition("Block compression")
                        .hint("Craft 9 blocks into 1 — decompress in a crafting table")
                        .hint("Use /cblocks help for the guidebook")
                        .quickStart("Compression guide", "/cblocks help", "Command list and tips")
                        .quickStart("Admin catalog", "/cblocks admin", "Browse compressible blocks"));
    }
}
