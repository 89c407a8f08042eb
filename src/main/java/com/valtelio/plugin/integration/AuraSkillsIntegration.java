/*
 * Reads AuraSkills skill levels entirely through reflection, so the plugin runs whether or not
 * AuraSkills is installed. isAvailable caches one check of the plugin manager and the API class.
 * getSkillLevel requires that check to pass, then fetches the API singleton, the player's user
 * object and a skill object from resolveSkill, and finally invokes a getSkillLevel method on the
 * user. Reflective failures and missing objects end in an empty OptionalInt.
 */
package com.valtelio.plugin.integration;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** Optional AuraSkills bridge via API (no hard dependency). */
public final class AuraSkillsIntegration {

    private final Logger logger;
    /**
     * Null until the first isAvailable call; after that it holds that answer for the life of this
     * instance, so the check is not repeated.
     */
    private Boolean available;

    public AuraSkillsIntegration(Logger logger) {
        this.logger = logger;
    }

    public boolean isAvailable() {
        if (available == null) {
            available = Bukkit.getPluginManager().getPlugin("AuraSkills") != null
                    && classExists("dev.aurelium.auraskills.api.AuraSkillsApi");
        }
        return available;
    }

    /**
     * @param skillName skill enum name or namespaced id (e.g. MINING, COMBAT, auraskills:mining)
     */
    public OptionalInt getSkillLevel(Player player, String skillName) {
        if (!isAvailable() || skillName == null || skillName.isBlank()) {
            return OptionalInt.empty();
        }
        try {
            Class<?> apiClass = Class.forName("dev.aurelium.auraskills.api.AuraSkillsApi");
            Method getApi = apiClass.getMethod("get");
            Object api = getApi.invoke(null);
            if (api == null) {
                return OptionalInt.empty();
            }
            Method getUser = apiClass.getMethod("getUser", UUID.class);
            Object user = getUser.invoke(api, player.getUniqueId());
            if (user == null) {
                return OptionalInt.empty();
            }
            Object skill = resolveSkill(api, skillName);
            if (skill == null) {
                return OptionalInt.empty();
            }
            // Fails with NoSuchMethodException when the user type has no matching getSkillLevel
            user.getClass()
                    .getMethod("getSkillLevel", skill.getClass().getInterfaces().length > 0
                            ? skill.getClass().getInterfaces()[0]
                            : skill.getClass());
            // Picks the first public one-argument getSkillLevel whose result is a number: an
            // Integer is returned as is, and any other Number is truncated with intValue. If none
            // returns a number, the method falls through to an empty result.
            for (Method method : user.getClass().getMethods()) {
                if (method.getName().equals("getSkillLevel") && method.getParameterCount() == 1) {
                    Object level = method.invoke(user, skill);
                    if (level instanceof Integer intLevel) {
                        return OptionalInt.of(intLevel);
                    }
                    if (level instanceof Number number) {
                        return OptionalInt.of(number.intValue());
                    }
                }
            }
        } catch (ReflectiveOperationException ex) {
            // Reflective failures are logged at FINE only, so a bad skill name stays quiet at
            // default log levels and the caller just sees an empty result.
            logger.log(Level.FINE, "AuraSkills skill lookup failed for {0}: {1}", new Object[]{skillName, ex.getMessage()});
        }
        return OptionalInt.empty();
    }

    private static Object resolveSkill(Object api, String skillName) throws ReflectiveOperationException {
        // The enum lookup is tried first, so "mining" becomes "MINING". A namespaced name such as
        // "auraskills:mining" becomes "AURASKILLS:MINING", matches no constant and falls through
        // to the registry.
        String normalized = skillName.trim().toUpperCase(Locale.ROOT);
        try {
            Class<?> skillsEnum = Class.forName("dev.aurelium.auraskills.api.skill.Skills");
            @SuppressWarnings({"unchecked", "rawtypes"})
            Enum<?> value = Enum.valueOf((Class) skillsEnum, normalized);
            return value;
        } catch (IllegalArgumentException | ClassNotFoundException ignored) {
            // fall through
        }
        Method getGlobalRegistry = api.getClass().getMethod("getGlobalRegistry");
        Object registry = getGlobalRegistry.invoke(api);
        Class<?> namespacedIdClass = Class.forName("dev.aurelium.auraskills.api.registry.NamespacedId");
        Object id;
        // With a colon, the text is split at the first one and both parts keep their case, so
        // "auraskills:mining" gives namespace auraskills and key mining. Without a colon, the
        // namespace is auraskills and the key is the lowercased name.
        if (skillName.contains(":")) {
            String[] parts = skillName.split(":", 2);
            Method of = namespacedIdClass.getMethod("of", String.class, String.class);
            id = of.invoke(null, parts[0], parts[1]);
        } else {
            Method of = namespacedIdClass.getMethod("of", String.class, String.class);
            id = of.invoke(null, "auraskills", skillName.toLowerCase(Locale.ROOT));
        }
        Method getSkill = registry.getClass().getMethod("getSkill", namespacedIdClass);
        // A null result here is treated by getSkillLevel as no level.
        return getSkill.invoke(registry, id);
    }

    private static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
