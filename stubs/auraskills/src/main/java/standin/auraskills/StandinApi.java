// Stand-in for the AuraSkills plug-in: the API instance, answering users and the skill registry. Not the real AuraSkills.
package standin.auraskills;

import dev.aurelium.auraskills.api.AuraSkillsApi;
import dev.aurelium.auraskills.api.config.MainConfig;
import dev.aurelium.auraskills.api.loot.LootManager;
import dev.aurelium.auraskills.api.message.MessageManager;
import dev.aurelium.auraskills.api.registry.GlobalRegistry;
import dev.aurelium.auraskills.api.registry.Handlers;
import dev.aurelium.auraskills.api.registry.NamespacedRegistry;
import dev.aurelium.auraskills.api.skill.Skill;
import dev.aurelium.auraskills.api.skill.XpRequirements;
import dev.aurelium.auraskills.api.source.SourceManager;
import dev.aurelium.auraskills.api.user.UserManager;
import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Users with skill levels held in memory per player id; the other managers are not in the stand-in. */
public final class StandinApi implements AuraSkillsApi {
    private final Map<UUID, Map<Skill, Integer>> levels = new ConcurrentHashMap<>();
    private final StandinRegistry registry = new StandinRegistry();

    @Override
    public StandinUser getUser(UUID id) {
        // Any id gets a user here. Each call wraps the one level map kept for that id, so levels
        // set earlier persist.
        return new StandinUser(id, levels.computeIfAbsent(id, key -> new ConcurrentHashMap<>()));
    }

    @Override
    public GlobalRegistry getGlobalRegistry() {
        return registry;
    }

    @Override
    public UserManager getUserManager() {
        // Throws in this stub, as do the getters below it, whereas AuraSkills returns a working
        // manager or registry.
        throw missing();
    }

    @Override
    public MessageManager getMessageManager() {
        throw missing();
    }

    @Override
    public XpRequirements getXpRequirements() {
        throw missing();
    }

    @Override
    public NamespacedRegistry useRegistry(String namespace, File folder) {
        throw missing();
    }

    @Override
    public NamespacedRegistry getNamespacedRegistry(String namespace) {
        throw missing();
    }

    @Override
    public Handlers getHandlers() {
        throw missing();
    }

    @Override
    public MainConfig getMainConfig() {
        throw missing();
    }

    @Override
    public SourceManager getSourceManager() {
        throw missing();
    }

    @Override
    public LootManager getLootManager() {
        throw missing();
    }

    static UnsupportedOperationException missing() {
        return new UnsupportedOperationException("Not in the AuraSkills stand-in");
    }
}
