/*
 * Reads and writes compressed packages: ordinary item stacks tagged in their persistent data
 * container with a level, a block id and, optionally, prototype bytes describing a custom item's
 * look. parse is the test for whether a stack is a package. create, createCompressed and
 * createPlain build the outputs for a CraftOperation. matchesCraftResult rebuilds the expected
 * output through create and compares type, amount, level, normalized block id and prototype.
 * Vanilla ids map directly to Materials. Custom catalog ids take their look from the prototype
 * bytes, then the catalog registry, then the base material, and finally a barrier. Level n stands
 * for 9^n blocks.
 */
package com.valtelio.plugin.craft;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.admin.CatalogItemId;
import com.valtelio.plugin.admin.CatalogRegistry;
import com.valtelio.plugin.policy.PolicyDocument;
import com.valrerex.bukkit.item.identity.CatalogIdentity;
import com.valrerex.bukkit.text.ItemDisplayNames;

import io.papermc.paper.datacomponent.DataComponentTypes;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class CompressedItemService {
    /**
     * These key names are stored on existing items, so renaming them would make parse stop
     * recognizing packages that were already made.
     */
    private final NamespacedKey levelKey;
    private final NamespacedKey blockKey;
    private final NamespacedKey prototypeKey;
    private final ValtelioPlugin plugin;

    public CompressedItemService(ValtelioPlugin plugin) {
        this.plugin = plugin;
        this.levelKey = new NamespacedKey(plugin, "compressed_level");
        this.blockKey = new NamespacedKey(plugin, "compressed_block");
        this.prototypeKey = new NamespacedKey(plugin, "compressed_prototype");
    }

    /**
     * Read from the plugin on each call rather than cached in this service.
     */
    private int maxTier() {
        return plugin.maxCompressionTier();
    }

    public ValtelioPlugin plugin() {
        return plugin;
    }

    /**
     * Both the integer level and the string block id must be present. A level below 1 or a blank
     * id is rejected, and a missing prototype becomes null.
     */
    public Optional<CompressedStack> parse(ItemStack stack) {
        if (stack == null || stack.getType().isAir()) {
            return Optional.empty();
        }
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) {
            return Optional.empty();
        }
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        if (!pdc.has(levelKey, PersistentDataType.INTEGER) || !pdc.has(blockKey, PersistentDataType.STRING)) {
            return Optional.empty();
        }
        int level = pdc.get(levelKey, PersistentDataType.INTEGER);
        String blockId = pdc.get(blockKey, PersistentDataType.STRING);
        if (level < 1 || blockId == null || blockId.isBlank()) {
            return Optional.empty();
        }
        byte[] prototype = pdc.has(prototypeKey, PersistentDataType.BYTE_ARRAY)
                ? pdc.get(prototypeKey, PersistentDataType.BYTE_ARRAY)
                : null;
        return Optional.of(new CompressedStack(blockId, level, prototype));
    }

    /**
     * Only answers for stacks that are not packages and whose material is an item; the id itself
     * comes from ItemTypeId.resolvePlain.
     */
    public Optional<String> plainBlockId(ItemStack stack) {
        if (stack == null || stack.getType().isAir()) {
            return Optional.empty();
        }
        if (parse(stack).isPresent()) {
            return Optional.empty();
        }
        Material material = stack.getType();
        if (!material.isItem()) {
            return Optional.empty();
        }
        return Optional.of(ItemTypeId.resolvePlain(stack, plugin));
    }

    public NamespacedKey levelKey() {
        return levelKey;
    }

    public NamespacedKey blockKey() {
        return blockKey;
    }

    public NamespacedKey prototypeKey() {
        return prototypeKey;
    }

    /**
     * Gives the codec the three package keys together with the stack.
     */
    public byte[] captureVisualPrototype(ItemStack stack) {
        return ItemPrototypeCodec.capture(stack, levelKey, blockKey, prototypeKey);
    }

    /** Item-type fingerprint for catalog identity (not the visual prototype). */
    public byte[] capturePrototype(ItemStack stack) {
        return CatalogIdentity.prototypeFingerprintBytes(stack, ItemTypeId.prototypeSpec(plugin));
    }

    /**
     * COMPRESS yields one package at the output level. DECOMPRESS yields nine packages at the
     * output level, or nine plain items when the output level is below 1.
     */
    public ItemStack create(CraftOperation operation) {
        byte[] prototype = ItemPrototype.resolve(this, operation.blockId(), operation.prototype());
        if (operation.type() == CraftOperation.Type.COMPRESS) {
            return createCompressed(operation.blockId(), operation.outputLevel(), 1, prototype);
        }
        if (operation.outputLevel() >= 1) {
            return createCompressed(operation.blockId(), operation.outputLevel(), 9, prototype);
        }
        return createPlain(operation.blockId(), 9, prototype);
    }

    public ItemStack createCompressed(String blockId, int level, int amount) {
        return createCompressed(blockId, level, amount, null);
    }

    /**
     * Order matters. The base stack is built from the resolved prototype, then tagged. The base
     * name is read before the overlay, so the tiered name wraps the underlying item's own name
     * rather than an earlier tiered one.
     */
    public ItemStack createCompressed(String blockId, int level, int amount, byte[] prototype) {
        byte[] storedPrototype = visualPrototype(blockId, prototype);
        ItemStack stack = visualBase(blockId, storedPrototype);

        stack.setAmount(amount);
        writePackagePdc(stack, level, blockId, storedPrototype);
        // The enchantment glint is forced on whatever enchantments the stack has.
        stack.setData(DataComponentTypes.ENCHANTMENT_GLINT_OVERRIDE, true);

        Component baseName = ItemDisplayNames.nameComponent(stack);
        CompressedItemLore.applyPackageOverlay(stack, baseName, level, maxTier());
        return stack;
    }

    public ItemStack createPlain(String blockId, int amount) {
        return createPlain(blockId, amount, null);
    }

    public ItemStack createPlain(String blockId, int amount, byte[] prototype) {
        ItemStack stack = visualBase(blockId, visualPrototype(blockId, prototype));
        stack.setAmount(amount);
        return stack;
    }

    /**
     * Keeps type, block id and input level, and replaces the prototype with the resolved bytes.
     */
    public CraftOperation resolveOperation(CraftOperation operation) {
        byte[] prototype = ItemPrototype.resolve(this, operation.blockId(), operation.prototype());
        return new CraftOperation(operation.type(), operation.blockId(), operation.inputLevel(), prototype);
    }

    public boolean matchesCraftResult(ItemStack result, CraftOperation operation) {
        if (result == null || result.getType().isAir()) {
            return false;
        }
        ItemStack expected = create(operation);
        if (result.getType() != expected.getType()) {
            return false;
        }
        // Plain decompress: the result must not itself be a package. When the operation carries a
        // prototype, the result's captured look must match it as well as the amount.
        if (operation.type() == CraftOperation.Type.DECOMPRESS && operation.outputLevel() < 1) {
            if (parse(result).isPresent()) {
                return false;
            }
            if (operation.prototype() != null) {
                return prototypesMatch(operation.prototype(), ItemPrototypeCodec.capture(result, levelKey, blockKey, prototypeKey))
                        && result.getAmount() == expected.getAmount();
            }
            return result.getAmount() == expected.getAmount();
        }
        // Package results must parse and agree on the normalized block id, the level, the amount
        // and the prototype.
        Optional<CompressedStack> parsed = parse(result);
        if (parsed.isEmpty()) {
            return false;
        }
        CompressedStack stack = parsed.get();
        String expectedBlockId = PolicyDocument.normalizeBlockId(
                CatalogItemId.policyKey(operation, this));
        String actualBlockId = PolicyDocument.normalizeBlockId(stack.blockId());
        return actualBlockId.equals(expectedBlockId)
                && stack.level() == operation.outputLevel()
                && result.getAmount() == expected.getAmount()
                && prototypesMatch(stack.prototype(), operation.prototype());
    }

    /**
     * The codec comparison runs first. If either side is null, they match only when both are.
     * Otherwise both are decoded and their catalog fingerprints compared, so different bytes for
     * the same catalog item still match, and a failed decode gives false.
     */
    private boolean prototypesMatch(byte[] left, byte[] right) {
        if (ItemPrototypeCodec.matches(left, right)) {
            return true;
        }
        if (left == null || right == null) {
            return left == right;
        }
        // Fall back to comparing the catalog fingerprints of the decoded stacks.
        ItemStack leftStack = ItemPrototypeCodec.decode(left);
        ItemStack rightStack = ItemPrototypeCodec.decode(right);
        if (leftStack == null || rightStack == null) {
            return false;
        }
        return Arrays.equals(
                CatalogIdentity.prototypeFingerprintBytes(leftStack, ItemTypeId.prototypeSpec(plugin)),
                CatalogIdentity.prototypeFingerprintBytes(rightStack, ItemTypeId.prototypeSpec(plugin)));
    }

    public boolean isCompressedStack(ItemStack stack) {
        return parse(stack).isPresent();
    }

    /**
     * Delegates to visualBase with the arguments in the order it expects.
     */
    private ItemStack prototypeFrom(byte[] prototype, String blockId) {
        return visualBase(blockId, prototype);
    }

    /**
     * Vanilla ids become a fresh Material stack. Custom ids try the given prototype, then the
     * catalog's bytes, then the base material. A base that is still custom, or nothing usable,
     * yields a barrier.
     */
    private ItemStack visualBase(String blockId, byte[] prototype) {
        if (!CatalogItemId.isCustomId(blockId)) {
            return new ItemStack(blockIdToMaterial(blockId));
        }
        ItemStack decoded = ItemPrototype.decodeSample(prototype);
        if (decoded != null && !decoded.getType().isAir()) {
            return decoded;
        }
        ItemStack catalog = ItemPrototype.decodeSample(ItemPrototype.catalogBytes(plugin, blockId));
        if (catalog != null && !catalog.getType().isAir()) {
            return catalog;
        }
        String base = CatalogItemId.baseMaterialId(blockId, plugin.getCatalogRegistry());
        if (!CatalogItemId.isCustomId(base)) {
            return new ItemStack(blockIdToMaterial(base));
        }
        return new ItemStack(Material.BARRIER);
    }

    /**
     * Vanilla ids store no prototype. For custom ids, a hint that decodes to a non-air stack is
     * captured again through the codec; otherwise the catalog bytes are used.
     */
    private byte[] visualPrototype(String blockId, byte[] hint) {
        if (!CatalogItemId.isCustomId(blockId)) {
            return null;
        }
        ItemStack decoded = ItemPrototype.decodeSample(hint);
        if (decoded != null && !decoded.getType().isAir()) {
            return ItemPrototypeCodec.capture(decoded, levelKey, blockKey, prototypeKey);
        }
        return ItemPrototype.catalogBytes(plugin, blockId);
    }

    /**
     * Stores a clone of the bytes. A null or empty prototype removes any prototype entry the base
     * stack may already carry.
     */
    private void writePackagePdc(ItemStack stack, int level, String blockId, byte[] prototype) {
        stack.editPersistentDataContainer(pdc -> {
            pdc.set(levelKey, PersistentDataType.INTEGER, level);
            pdc.set(blockKey, PersistentDataType.STRING, blockId);
            if (prototype != null && prototype.length > 0) {
                pdc.set(prototypeKey, PersistentDataType.BYTE_ARRAY, prototype.clone());
            } else {
                pdc.remove(prototypeKey);
            }
        });
    }

    /**
     * Blank ids give "". For custom ids, the sample's visible name is used unless it is only the
     * generic material name, then the registry label without " (custom)". Everything else falls
     * back to displayName.
     */
    public String displayLabel(String blockId) {
        if (blockId == null || blockId.isBlank()) {
            return "";
        }
        if (CatalogItemId.isCustomId(blockId)) {
            CatalogRegistry registry = plugin.getCatalogRegistry();
            if (registry != null) {
                ItemStack sample = registry.sample(blockId);
                if (sample != null) {
                    String materialLabel = displayName(
                            CatalogItemId.baseMaterialId(blockId, plugin.getCatalogRegistry()));
                    String visible = ItemDisplayNames.visibleName(sample,
                            mat -> displayName(materialToBlockId(mat)));
                    if (!visible.isBlank() && !ItemDisplayNames.isGenericMaterialName(materialLabel, visible)) {
                        return visible;
                    }
                }
                String catalog = registry.displayLabel(blockId);
                if (catalog != null && !catalog.isBlank()) {
                    return catalog.replace(" (custom)", "");
                }
            }
        }
        return displayName(blockId);
    }

    /**
     * Custom ids become "Custom item " plus the text after the last "/". Vanilla ids drop the
     * namespace and capitalize each underscore-separated part, e.g. "minecraft:red_sand" becomes
     * "Red Sand".
     */
    public static String displayName(String blockId) {
        if (CatalogItemId.isCustomId(blockId)) {
            String suffix = blockId.contains("/") ? blockId.substring(blockId.lastIndexOf('/') + 1) : blockId;
            return "Custom item " + suffix;
        }
        String name = blockId.contains(":") ? blockId.split(":", 2)[1] : blockId;
        String[] parts = name.split("_");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].isEmpty()) {
                continue;
            }
            if (i > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(parts[i].charAt(0)));
            if (parts[i].length() > 1) {
                builder.append(parts[i].substring(1));
            }
        }
        return builder.toString();
    }

    /**
     * Returns 9^level, e.g. 3 → 729, and 1 for a level of 0 or less. A product that turns negative
     * is returned as Long.MAX_VALUE.
     */
    public static long equivalentBlocks(int level) {
        long total = 1L;
        for (int i = 0; i < level; i++) {
            total *= 9L;
            if (total < 0L) {
                return Long.MAX_VALUE;
            }
        }
        return total;
    }

    /**
     * Gives the namespaced key text, e.g. Material.STONE becomes "minecraft:stone".
     */
    public static String materialToBlockId(Material material) {
        return material.getKey().toString();
    }

    /**
     * Tries the upper-cased path first ("minecraft:stone" → "STONE"), then the full id. If neither
     * resolves, it throws IllegalArgumentException, which callers such as visualBase do not catch.
     */
    public static Material blockIdToMaterial(String blockId) {
        String path = blockId.contains(":") ? blockId.split(":", 2)[1] : blockId;
        Material material = Material.matchMaterial(path.toUpperCase(Locale.ROOT));
        if (material == null) {
            material = Material.matchMaterial(blockId);
        }
        if (material == null) {
            throw new IllegalArgumentException("Unknown block id: " + blockId);
        }
        return material;
    }
}
