/*
 * Owns the live policy for the plugin and its on-disk copy in policies.yml inside the data folder.
 * reload replaces the document from the file, creating the file from the bundled resource if
 * missing; mutate copies the current document into a MutablePolicy, lets a caller edit it,
 * publishes a new frozen document and saves it. The document field is replaced as a whole, so
 * readers see one consistent snapshot, and revision increases with every reload or mutation.
 * reload, save and mutate are synchronized so these writes do not interleave.
 */
package com.valtelio.plugin.policy;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.craft.BlockManifest;
import com.valtelio.plugin.craft.CompressionTierLimits;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public final class PolicyStore {
    private final ValtelioPlugin plugin;
    private final BlockManifest manifest;
    private final File file;
    /**
     * Starts as the empty document so lookups before the first reload get defaults rather than
     * null.
     */
    private volatile PolicyDocument document = PolicyDocument.empty();
    private volatile int revision = 1;

    public PolicyStore(ValtelioPlugin plugin, BlockManifest manifest) {
        this.plugin = plugin;
        this.manifest = manifest;
        this.file = new File(plugin.getDataFolder(), "policies.yml");
    }

    public PolicyDocument document() {
        return document;
    }

    public int revision() {
        return revision;
    }

    public synchronized void reload() {
        if (!file.exists()) {
            // With replace set to false an existing file is never overwritten; this only seeds the
            // default file.
            plugin.saveResource("policies.yml", false);
        }
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        document = PolicyDocument.fromConfig(config);
        revision++;
    }

    public synchronized void save() {
        FileConfiguration config = new YamlConfiguration();
        // Reading the volatile field once keeps the whole write on one snapshot.
        PolicyDocument doc = document;
        config.set("list-mode", doc.listMode().name());
        config.set("max-compression-level", doc.globalMaxTier());
        config.set("tier-permissions.enabled", doc.tierPermissionsEnabled());
        config.set("tier-permissions.from-tier", doc.tierPermissionsFromTier());
        config.set("global-allow", new ArrayList<>(doc.globalAllow()));
        config.set("global-deny", new ArrayList<>(doc.globalDeny()));

        for (Map.Entry<String, BlockPolicy> entry : doc.blockPolicies().entrySet()) {
            BlockPolicy policy = entry.getValue();
            // Each block gets its own "blocks.<id>" section, filled by BlockPolicy.write.
            ConfigurationSection section = config.createSection("blocks." + entry.getKey());
            policy.write(section);
        }

        try {
            config.save(file);
        } catch (IOException ex) {
            // A failed write is logged, not thrown, so the in-memory document stays updated even
            // when the file is out of step.
            plugin.getLogger().severe("Failed to save policies.yml: " + ex.getMessage());
        }
    }

    public synchronized void mutate(Consumer<MutablePolicy> editor) {
        // Editing a deep copy keeps the published document untouched during the edit; if the
        // editor throws, the document, revision and file all stay unchanged.
        MutablePolicy mutable = MutablePolicy.from(document);
        editor.accept(mutable);
        document = mutable.freeze();
        revision++;
        save();
    }

    public Set<String> catalogBlockIds() {
        // Unions manifest item types, globally allowed ids and ids with block rules into a new
        // set; denied ids appear only if one of those sources also holds them.
        Set<String> ids = new HashSet<>(manifest.sortedItemTypes());
        ids.addAll(document.globalAllow());
        ids.addAll(document.blockPolicies().keySet());
        return ids;
    }

    /**
     * Editable working copy of a PolicyDocument, filled by from and turned back into a document by
     * freeze; its setters keep tiers within the global maximum as edits are made.
     */
    public static final class MutablePolicy {
        private ListMode listMode;
        private int globalMaxTier;
        private boolean tierPermissionsEnabled;
        private int tierPermissionsFromTier;
        private final Set<String> globalAllow = new HashSet<>();
        private final Set<String> globalDeny = new HashSet<>();
        private final Map<String, BlockPolicy> blockPolicies = new HashMap<>();

        public static MutablePolicy from(PolicyDocument doc) {
            MutablePolicy mutable = new MutablePolicy();
            mutable.listMode = doc.listMode();
            mutable.globalMaxTier = doc.globalMaxTier();
            mutable.tierPermissionsEnabled = doc.tierPermissionsEnabled();
            mutable.tierPermissionsFromTier = doc.tierPermissionsFromTier();
            mutable.globalAllow.addAll(doc.globalAllow());
            mutable.globalDeny.addAll(doc.globalDeny());
            for (Map.Entry<String, BlockPolicy> entry : doc.blockPolicies().entrySet()) {
                mutable.blockPolicies.put(entry.getKey(), copyBlockPolicy(entry.getValue()));
            }
            return mutable;
        }

        /**
         * PolicyGate is a record, so sharing its instances is enough; the BlockPolicy itself is
         * rebuilt so edits do not reach the source document.
         */
        private static BlockPolicy copyBlockPolicy(BlockPolicy source) {
            BlockPolicy copy = new BlockPolicy();
            copy.setEnabled(source.enabled());
            copy.setMaxTier(source.maxTier());
            copy.setPermission(source.permission());
            for (PolicyGate gate : source.gates()) {
                copy.addGate(gate);
            }
            return copy;
        }

        /**
         * The constructor copies the sets and map, but the BlockPolicy objects are shared with
         * this MutablePolicy until it is discarded.
         */
        public PolicyDocument freeze() {
            return new PolicyDocument(
                    listMode,
                    globalMaxTier,
                    tierPermissionsEnabled,
                    tierPermissionsFromTier,
                    globalAllow,
                    globalDeny,
                    blockPolicies);
        }

        public void setListMode(ListMode listMode) {
            this.listMode = listMode;
        }

        /**
         * Lowering the maximum pulls the from-tier, each block's max tier and each gate range down
         * to it; raising it leaves them unchanged. For example, if the result is 6 and from-tier
         * was 10, from-tier becomes 6.
         */
        public void setGlobalMaxTier(int tier) {
            this.globalMaxTier = CompressionTierLimits.clampConfigured(tier);
            if (tierPermissionsFromTier > globalMaxTier) {
                tierPermissionsFromTier = globalMaxTier;
            }
            for (BlockPolicy policy : blockPolicies.values()) {
                if (policy.maxTier() != null && policy.maxTier() > globalMaxTier) {
                    policy.setMaxTier(globalMaxTier);
                }
                List<PolicyGate> clamped = new ArrayList<>();
                for (PolicyGate gate : policy.gates()) {
                    clamped.add(gate.clampedTo(globalMaxTier));
                }
                policy.clearGates();
                for (PolicyGate gate : clamped) {
                    policy.addGate(gate);
                }
            }
        }

        public void setTierPermissionsFromTier(int tier) {
            // Bounded by the current globalMaxTier, so when changing both call setGlobalMaxTier
            // first.
            this.tierPermissionsFromTier = CompressionTierLimits.clampToMax(tier, globalMaxTier);
        }

        public void setTierPermissionsEnabled(boolean enabled) {
            this.tierPermissionsEnabled = enabled;
        }

        public void allowGlobal(String blockId) {
            String id = PolicyDocument.normalizeBlockId(blockId);
            // An id is kept in at most one of the two lists by removing it from the other first.
            globalDeny.remove(id);
            globalAllow.add(id);
        }

        public void denyGlobal(String blockId) {
            String id = PolicyDocument.normalizeBlockId(blockId);
            globalAllow.remove(id);
            globalDeny.add(id);
        }

        public void removeGlobalAllow(String blockId) {
            globalAllow.remove(PolicyDocument.normalizeBlockId(blockId));
        }

        public void removeGlobalDeny(String blockId) {
            globalDeny.remove(PolicyDocument.normalizeBlockId(blockId));
        }

        public BlockPolicy blockPolicy(String blockId) {
            // Unlike PolicyDocument.blockPolicy, this stores a new entry when none exists, so even
            // a lookup adds a block that will be saved.
            return blockPolicies.computeIfAbsent(PolicyDocument.normalizeBlockId(blockId), k -> new BlockPolicy());
        }
    }
}
