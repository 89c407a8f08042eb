// Stand-in for the AuraSkills plug-in: registers the API and the /skill command. Not the real AuraSkills.
package standin.auraskills;

import dev.aurelium.auraskills.api.AuraSkillsApi;
import dev.aurelium.auraskills.api.AuraSkillsProvider;
import java.lang.reflect.Method;
import org.bukkit.plugin.java.JavaPlugin;

/** On enable, makes {@code AuraSkillsApi.get()} answer with the stand-in's API; on disable, takes it back. */
public final class AuraSkillsStandin extends JavaPlugin {
    private final StandinApi api = new StandinApi();

    @Override
    public void onEnable() {
        provide(api);
        getCommand("skill").setExecutor(new SkillCommand(api));
        getLogger().info("AuraSkills stand-in: API registered; set levels with /skill set <player> <skill> <level>");
    }

    @Override
    public void onDisable() {
        provide(null);
    }

    /** {@link AuraSkillsProvider} keeps the instance behind package-private setters; they are reached by reflection. */
    private static void provide(AuraSkillsApi instance) {
        try {
            Method setter = instance == null
                    ? AuraSkillsProvider.class.getDeclaredMethod("unregister")
                    : AuraSkillsProvider.class.getDeclaredMethod("register", AuraSkillsApi.class);
            setter.setAccessible(true);
            if (instance == null) {
                setter.invoke(null);
            } else {
                setter.invoke(null, instance);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not register the AuraSkills API", e);
        }
    }
}
