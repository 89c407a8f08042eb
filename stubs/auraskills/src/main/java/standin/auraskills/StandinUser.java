// Stand-in for the AuraSkills plug-in: a player's skills, with the levels the stand-in holds. Not the real AuraSkills.
package standin.auraskills;

import dev.aurelium.auraskills.api.ability.Ability;
import dev.aurelium.auraskills.api.mana.ManaAbility;
import dev.aurelium.auraskills.api.skill.Skill;
import dev.aurelium.auraskills.api.source.XpSource;
import dev.aurelium.auraskills.api.stat.Stat;
import dev.aurelium.auraskills.api.stat.StatModifier;
import dev.aurelium.auraskills.api.trait.Trait;
import dev.aurelium.auraskills.api.trait.TraitModifier;
import dev.aurelium.auraskills.api.user.SkillsUser;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** Skill levels of one player (a skill never set is at {@link #START_LEVEL}); xp, stats, mana and jobs are not in the stand-in. */
public final class StandinUser implements SkillsUser {
    /** The level of a skill nobody set. */
    static final int START_LEVEL = 1;

    private final UUID id;
    private final Map<Skill, Integer> levels;

    StandinUser(UUID id, Map<Skill, Integer> levels) {
        this.id = id;
        this.levels = levels;
    }

    @Override
    public UUID getUuid() {
        return id;
    }

    @Override
    public boolean isLoaded() {
        // Always true in this stub, even for an id that no player has, whereas AuraSkills reports
        // whether that user's data is loaded.
        return true;
    }

    @Override
    public int getSkillLevel(Skill skill) {
        return levels.getOrDefault(skill, START_LEVEL);
    }

    @Override
    public void setSkillLevel(Skill skill, int level) {
        levels.put(skill, level);
    }

    @Override
    public void setSkillLevel(Skill skill, int level, boolean refresh) {
        // The refresh flag is ignored here, so both overloads only store the level. In AuraSkills
        // the flag decides whether the change is refreshed for the user.
        setSkillLevel(skill, level);
    }

    @Override
    public double getSkillXp(Skill skill) {
        // This and every later xp, stat, mana, modifier, ability, locale, permission, job and
        // action-bar method throws UnsupportedOperationException in this stub, where AuraSkills
        // answers from or acts on the user's data.
        throw StandinApi.missing();
    }

    @Override
    public void addSkillXp(Skill skill, double amount) {
        throw StandinApi.missing();
    }

    @Override
    public void addSkillXp(Skill skill, double amount, XpSource source) {
        throw StandinApi.missing();
    }

    @Override
    public void addSkillXpRaw(Skill skill, double amount) {
        throw StandinApi.missing();
    }

    @Override
    public void setSkillXp(Skill skill, double amount) {
        throw StandinApi.missing();
    }

    @Override
    public double getSkillAverage() {
        throw StandinApi.missing();
    }

    @Override
    public double getStatLevel(Stat stat) {
        throw StandinApi.missing();
    }

    @Override
    public double getBaseStatLevel(Stat stat) {
        throw StandinApi.missing();
    }

    @Override
    public double getMana() {
        throw StandinApi.missing();
    }

    @Override
    public double getMaxMana() {
        throw StandinApi.missing();
    }

    @Override
    public void setMana(double mana) {
        throw StandinApi.missing();
    }

    @Override
    public boolean consumeMana(double amount) {
        throw StandinApi.missing();
    }

    @Override
    public int getPowerLevel() {
        throw StandinApi.missing();
    }

    @Override
    public void addStatModifier(StatModifier modifier) {
        throw StandinApi.missing();
    }

    @Override
    public void removeStatModifier(String name) {
        throw StandinApi.missing();
    }

    @Override
    public StatModifier getStatModifier(String name) {
        throw StandinApi.missing();
    }

    @Override
    public Map<String, StatModifier> getStatModifiers() {
        throw StandinApi.missing();
    }

    @Override
    public void addTraitModifier(TraitModifier modifier) {
        throw StandinApi.missing();
    }

    @Override
    public void removeTraitModifier(String name) {
        throw StandinApi.missing();
    }

    @Override
    public TraitModifier getTraitModifier(String name) {
        throw StandinApi.missing();
    }

    @Override
    public Map<String, TraitModifier> getTraitModifiers() {
        throw StandinApi.missing();
    }

    @Override
    public double getEffectiveTraitLevel(Trait trait) {
        throw StandinApi.missing();
    }

    @Override
    public double getBonusTraitLevel(Trait trait) {
        throw StandinApi.missing();
    }

    @Override
    public int getAbilityLevel(Ability ability) {
        throw StandinApi.missing();
    }

    @Override
    public int getManaAbilityLevel(ManaAbility manaAbility) {
        throw StandinApi.missing();
    }

    @Override
    public Locale getLocale() {
        throw StandinApi.missing();
    }

    @Override
    public boolean hasSkillPermission(Skill skill) {
        throw StandinApi.missing();
    }

    @Override
    public Set<Skill> getJobs() {
        throw StandinApi.missing();
    }

    @Override
    public void addJob(Skill skill) {
        throw StandinApi.missing();
    }

    @Override
    public void removeJob(Skill skill) {
        throw StandinApi.missing();
    }

    @Override
    public void clearAllJobs() {
        throw StandinApi.missing();
    }

    @Override
    public int getJobLimit() {
        throw StandinApi.missing();
    }

    @Override
    public void sendActionBar(String message) {
        throw StandinApi.missing();
    }

    @Override
    public void sendActionBar(String message, int duration, TimeUnit timeUnit) {
        throw StandinApi.missing();
    }

    @Override
    public void pauseActionBar(int duration, TimeUnit timeUnit) {
        throw StandinApi.missing();
    }
}
