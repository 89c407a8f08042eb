/*
 * Sorts a live stack into vanilla, decorated vanilla or custom by gathering identity signals and
 * combining them with the catalog id that CatalogIdentity resolves. analyze resolves the policy
 * once from the spec and passes that one policy to every helper. scanRawSignals fills an EnumSet
 * and a marker list in place, and delegates the policy-declared part to scanPolicyDistinctSignals.
 * analyze then buckets the signals by role and picks a kind. hasPolicyDistinctIdentitySignals
 * reuses only the policy-declared scan, so stamp lore, operational PDC and component checks never
 * affect its answer.
 */
package com.valrerex.bukkit.item.identity;

import com.valrerex.bukkit.item.CatalogCustomDataGate;
import com.valrerex.bukkit.item.ItemStampIdentityPolicy;
import com.valrerex.bukkit.item.ItemStampLore;
import com.valrerex.bukkit.item.OperationalItemPdc;
import com.valrerex.bukkit.item.ProtectedThirdPartyItems;
import com.valrerex.bukkit.item.VanillaItemComponentGate;
import com.valrerex.bukkit.item.identity.policy.IdentityMarker;
import com.valrerex.bukkit.item.identity.policy.IdentityPolicy;
import com.valrerex.bukkit.item.identity.policy.IdentitySignalCollector;
import com.valrerex.bukkit.item.identity.policy.IdentitySignalContributor;
import com.valrerex.bukkit.item.identity.policy.StampLorePolicy;
import com.valrerex.bukkit.item.identity.policy.StructuredPdcSupport;

import io.papermc.paper.datacomponent.DataComponentTypes;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

final class CatalogIdentityAnalyzer {
    private CatalogIdentityAnalyzer() {
    }

    @NotNull
    static CatalogIdentityAnalysis analyze(@NotNull ItemStack stack, @NotNull CatalogIdentitySpec spec) {
        // Air short-circuits before any policy or meta lookup and gets a fixed VANILLA analysis
        // keyed to the air material's registry key.
        if (stack.getType().isAir()) {
            return emptyAnalysis(CatalogItemIds.vanillaMaterialKey(Material.AIR));
        }
        // Resolved once per call, so a null policy on the spec falls back to the environment
        // policy as it stands at this moment.
        IdentityPolicy policy = spec.resolvePolicy();
        EnumSet<IdentitySignal> rawSignals = EnumSet.noneOf(IdentitySignal.class);
        List<IdentityMarker> markers = new ArrayList<>();
        // Fills rawSignals and markers in place; every later step reads these two collections
        // rather than rescanning.
        scanRawSignals(stack, policy, rawSignals, markers);

        String vanillaKey = CatalogItemIds.vanillaMaterialKey(stack.getType());
        boolean distinct = CatalogIdentity.hasDistinctIdentity(stack, spec);
        boolean vanilla = CatalogIdentity.matchesVanillaMaterial(stack, stack.getType(), spec);
        String resolvedId = CatalogIdentity.resolve(stack, spec);
        boolean custom = CatalogIdentity.isCustomCatalogId(resolvedId, spec);

        EnumSet<IdentitySignal> ignored = EnumSet.noneOf(IdentitySignal.class);
        EnumSet<IdentitySignal> promotable = EnumSet.noneOf(IdentitySignal.class);
        // Only two roles are collected here: IGNORED signals decide between VANILLA and
        // DECORATED_VANILLA, and DISTINCT signals are reported as promotable but do not change the
        // kind chosen below.
        for (IdentitySignal signal : rawSignals) {
            switch (signal.role()) {
                case IGNORED -> ignored.add(signal);
                case DISTINCT -> {
                    if (signal.promotesDistinctIdentity()) {
                        promotable.add(signal);
                    }
                }
                default -> {
                    // STAMP_POLICY and VARIANT roles never promote identity
                }
            }
        }

        CatalogIdentityKind kind;
        // A custom catalog id always wins, whatever signals were seen.
        if (custom) {
            kind = CatalogIdentityKind.CUSTOM;
        } else if (resolvedId != null && CatalogItemIds.isVanillaMaterialKey(resolvedId)) {
            kind = ignored.isEmpty() ? CatalogIdentityKind.VANILLA : CatalogIdentityKind.DECORATED_VANILLA;
        } else if (vanilla && !distinct) {
            kind = ignored.isEmpty() ? CatalogIdentityKind.VANILLA : CatalogIdentityKind.DECORATED_VANILLA;
        } else {
            kind = CatalogIdentityKind.CUSTOM;
        }

        // nonOperationalCustomDataRoots is computed here, separately from the signal scan, and is
        // built from the same resolved policy.
        return new CatalogIdentityAnalysis(
                vanillaKey,
                resolvedId,
                kind,
                custom,
                distinct,
                vanilla,
                rawSignals,
                ignored,
                promotable,
                nonOperationalCustomDataRoots(stack, policy),
                markers
        );
    }

    /**
     * Policy-declared identity signals only (structured, protected and package PDC plus contributor markers);
     * operational PDC is not consulted.
     */
    static boolean hasPolicyDistinctIdentitySignals(@NotNull ItemStack stack, @NotNull CatalogIdentitySpec spec) {
        // Air has no signals, so it never counts as distinct.
        if (stack.getType().isAir()) {
            return false;
        }
        IdentityPolicy policy = spec.resolvePolicy();
        EnumSet<IdentitySignal> signals = EnumSet.noneOf(IdentitySignal.class);
        List<IdentityMarker> markers = new ArrayList<>();
        scanPolicyDistinctSignals(stack, policy, signals, markers);
        // Signals come from PDC checks and from contributor markers. A single DISTINCT-role signal
        // is enough to answer true.
        for (IdentitySignal signal : signals) {
            if (signal.promotesDistinctIdentity()) {
                return true;
            }
        }
        // Checks the role of each collected marker's own signal.
        for (IdentityMarker marker : markers) {
            if (marker.signal().promotesDistinctIdentity()) {
                return true;
            }
        }
        return false;
    }

    private static void scanPolicyDistinctSignals(
            @NotNull ItemStack stack,
            @NotNull IdentityPolicy policy,
            @NotNull EnumSet<IdentitySignal> signals,
            @NotNull List<IdentityMarker> markers
    ) {
        // Runs the structured PDC scan first, then the namespace checks, then every contributor.
        // Only a signal's role decides what it means; the order of these checks does not.
        StructuredPdcSupport.scan(stack, policy, signals, markers);
        if (OperationalItemPdc.hasProtectedNamespace(stack, policy.protectedThirdPartyNamespaces())) {
            signals.add(IdentitySignal.PROTECTED_PLUGIN_PDC);
        }
        if (OperationalItemPdc.hasPackageIdentityPdc(stack, policy)) {
            signals.add(IdentitySignal.PLUGIN_PACKAGE_PDC);
        }
        // A fresh collector per scan, so contributors never see markers from an earlier stack.
        IdentitySignalCollector collector = new IdentitySignalCollector();
        for (IdentitySignalContributor contributor : policy.contributors()) {
            contributor.contribute(stack, collector);
        }
        // Each marker goes into both collections: the EnumSet collapses repeated signals, while
        // the list keeps every marker.
        for (IdentityMarker marker : collector.markers()) {
            signals.add(marker.signal());
            markers.add(marker);
        }
    }

    private static void scanRawSignals(
            @NotNull ItemStack stack,
            @NotNull IdentityPolicy policy,
            @NotNull EnumSet<IdentitySignal> signals,
            @NotNull List<IdentityMarker> markers
    ) {
        // Stamp lore and operational PDC are IGNORED-role signals, which is why
        // hasPolicyDistinctIdentitySignals skips this part.
        StampLorePolicy lorePolicy = policy.stampLorePolicy();
        if (hasStampLore(stack, lorePolicy)) {
            signals.add(IdentitySignal.PLUGIN_STAMP_LORE);
        }
        if (OperationalItemPdc.hasOperationalPdc(stack, policy)) {
            signals.add(IdentitySignal.OPERATIONAL_PDC);
        }
        scanPolicyDistinctSignals(stack, policy, signals, markers);
        if (CatalogCustomDataGate.hasNonOperationalCustomData(stack, policy)) {
            signals.add(IdentitySignal.CUSTOM_DATA);
        }
        if (VanillaItemComponentGate.hasNonVanillaItemModel(stack)) {
            signals.add(IdentitySignal.ITEM_MODEL);
        }

        // Stacks without meta skip the enchantment and legacy model-data checks.
        ItemMeta rawMeta = stack.getItemMeta();
        if (rawMeta != null) {
            if (rawMeta.hasEnchants()) {
                signals.add(IdentitySignal.ENCHANTMENTS);
            }
            if (rawMeta.hasCustomModelData()) {
                signals.add(IdentitySignal.LEGACY_CUSTOM_MODEL_DATA);
            }
        }
        // ITEM_NAME has the IGNORED role, so a stack whose only extra is an item name classifies
        // as DECORATED_VANILLA, not CUSTOM.
        if (stack.hasData(DataComponentTypes.ITEM_NAME)) {
            signals.add(IdentitySignal.ITEM_NAME);
        }
        if (ProtectedThirdPartyItems.hasTranslatableIdentityLore(stack)) {
            signals.add(IdentitySignal.TRANSLATABLE_LORE);
        }
        // DATAPACK_PIPELINE_STAGE and COMPONENT_SAFE_STAMP_PATH have the STAMP_POLICY role; they
        // are recorded but never promote identity.
        if (ProtectedThirdPartyItems.isDatapackTaggedBeforeDisplay(stack)) {
            signals.add(IdentitySignal.DATAPACK_PIPELINE_STAGE);
        }
        if (ItemStampIdentityPolicy.requiresComponentSafeEdits(stack)) {
            signals.add(IdentitySignal.COMPONENT_SAFE_STAMP_PATH);
        }
        if (hasWear(stack)) {
            signals.add(IdentitySignal.WEAR);
        }
    }

    private static boolean hasStampLore(@NotNull ItemStack stack, @NotNull StampLorePolicy lorePolicy) {
        // Each lore component is reduced to policy text; lines that reduce to null are skipped,
        // and the first stamp-owned line ends the search.
        for (Component line : ItemStampLore.readComponentLines(stack)) {
            String stripped = ItemStampLore.stripLegacyForPolicy(line);
            if (stripped != null && lorePolicy.isStampOwnedLine(stripped)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasWear(@NotNull ItemStack stack) {
        // Checks the DAMAGE data component first. A value of 0 falls through to the meta check
        // rather than returning false.
        if (stack.hasData(DataComponentTypes.DAMAGE)) {
            Integer damage = stack.getData(DataComponentTypes.DAMAGE);
            if (damage != null && damage > 0) {
                return true;
            }
        }
        ItemMeta meta = stack.getItemMeta();
        // Legacy path: meta must be Damageable with damage set and above zero. For example, damage
        // 3 gives true and damage 0 gives false.
        return meta instanceof Damageable damageable && damageable.hasDamage() && damageable.getDamage() > 0;
    }

    @NotNull
    private static List<String> nonOperationalCustomDataRoots(
            @NotNull ItemStack stack,
            @NotNull IdentityPolicy policy
    ) {
        List<String> roots = new ArrayList<>();
        // Keeps every custom-data root except those the policy treats as stamp mirror namespaces.
        for (String root : ProtectedThirdPartyItems.customDataRootKeys(stack)) {
            if (policy.isStampMirrorNamespace(root)) {
                continue;
            }
            roots.add(root);
        }
        // Returned as an unmodifiable copy, so callers cannot change the analysis through it.
        return List.copyOf(roots);
    }

    @NotNull
    private static CatalogIdentityAnalysis emptyAnalysis(@NotNull String vanillaKey) {
        // vanilla is true while custom and distinct are false, and the resolved id is null,
        // matching what air means to callers.
        return new CatalogIdentityAnalysis(
                vanillaKey,
                null,
                CatalogIdentityKind.VANILLA,
                false,
                false,
                true,
                Set.of(),
                Set.of(),
                Set.of(),
                List.of(),
                List.of()
        );
    }
}
