// Stand-in for the AuraSkills plug-in: the global registry, answering the built-in skills by id. Not the real AuraSkills.
package standin.auraskills;

import dev.aurelium.auraskills.api.ability.Ability;
import dev.aurelium.auraskills.api.mana.ManaAbility;
import dev.aurelium.auraskills.api.registry.GlobalRegistry;
import dev.aurelium.auraskills.api.registry.NamespacedId;
import dev.aurelium.auraskills.api.skill.Skill;
import dev.aurelium.auraskills.api.skill.Skills;
import dev.aurelium.auraskills.api.stat.Stat;
import dev.aurelium.auraskills.api.trait.Trait;
import java.util.Collection;

/** Skills looked up by their namespaced id ({@code auraskills:mining}); null for an unknown id. */
public final class StandinRegistry implements GlobalRegistry {
    @Override
    public Skill getSkill(NamespacedId id) {
        // Only the built-in Skills enum is searched, so a custom skill that AuraSkills would find
        // in its registry gives null here.
        for (Skills skill : Skills.values()) {
            if (skill.getId().equals(id)) {
                return skill;
            }
        }
        return null;
    }

    @Override
    public Collection<Skill> getSkills() {
        // Throws in this stub, as do the stat, trait and ability lookups below, where AuraSkills
        // returns them.
        throw StandinApi.missing();
    }

    @Override
    public Stat getStat(NamespacedId id) {
        throw StandinApi.missing();
    }

    @Override
    public Collection<Stat> getStats() {
        throw StandinApi.missing();
    }

    @Override
    public Trait getTrait(NamespacedId id) {
        throw StandinApi.missing();
    }

    @Override
    public Collection<Trait> getTraits() {
        throw StandinApi.missing();
    }

    @Override
    public Ability getAbility(NamespacedId id) {
        throw StandinApi.missing();
    }

    @Override
    public Collection<Ability> getAbilities() {
        throw StandinApi.missing();
    }

    @Override
    public ManaAbility getManaAbility(NamespacedId id) {
        throw StandinApi.missing();
    }

    @Override
    public Collection<ManaAbility> getManaAbilities() {
        throw StandinApi.missing();
    }
}
