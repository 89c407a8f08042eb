// Stand-in for the AuraSkills plug-in: the admin command that sets a skill level. Not the real AuraSkills.
package standin.auraskills;

import dev.aurelium.auraskills.api.skill.Skill;
import dev.aurelium.auraskills.api.skill.Skills;
import java.util.Locale;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/** {@code /skill set <player> <skill> <level>}: operators and the console only. */
final class SkillCommand implements CommandExecutor {
    private final StandinApi api;

    SkillCommand(StandinApi api) {
        this.api = api;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.isOp()) {
            sender.sendMessage("Only operators may set skill levels.");
            return true;
        }
        if (args.length != 4 || !args[0].equalsIgnoreCase("set")) {
            return false;
        }
        Skill skill;
        int level;
        try {
            skill = Skills.valueOf(args[2].toUpperCase(Locale.ROOT));
            level = Integer.parseInt(args[3]);
        } catch (IllegalArgumentException e) {
            sender.sendMessage("Unknown skill or level: " + args[2] + " " + args[3]);
            return true;
        }
        OfflinePlayer player = sender.getServer().getOfflinePlayer(args[1]);
        api.getUser(player.getUniqueId()).setSkillLevel(skill, level);
        sender.sendMessage("Set " + args[1] + "'s " + skill.name().toLowerCase(Locale.ROOT) + " level to " + level);
        return true;
    }
}
