// Stand-in for the Paper server: shows chat components as console text. Not the real server.
package standin;

import java.util.Locale;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.TranslatableComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.ChatColor;

/** Plain text of a component, with each click action shown after the text it sits on. */
final class Text {
    private Text() {
    }

    static String plain(Component component) {
        StringBuilder out = new StringBuilder();
        append(component, out);
        return ChatColor.stripColor(out.toString());
    }

    private static void append(Component component, StringBuilder out) {
        if (component instanceof TextComponent text) {
            out.append(text.content());
        } else if (component instanceof TranslatableComponent translatable) {
            out.append(translatable.fallback() != null ? translatable.fallback() : english(translatable.key()));
        } else {
            out.append(PlainTextComponentSerializer.plainText().serialize(component.children(java.util.List.of())));
        }
        for (Component child : component.children()) {
            append(child, out);
        }
        ClickEvent click = component.clickEvent();
        if (click != null && (click.action() == ClickEvent.Action.RUN_COMMAND || click.action() == ClickEvent.Action.SUGGEST_COMMAND
                || click.action() == ClickEvent.Action.OPEN_URL)) {
            out.append(" [click: ").append(click.value()).append(']');
        }
    }

    /** {@code block.minecraft.oak_log} reads as "Oak Log", as the game's English names go. */
    static String english(String key) {
        String path = key.substring(key.lastIndexOf('.') + 1);
        StringBuilder out = new StringBuilder();
        for (String word : path.split("_")) {
            if (!word.isEmpty()) {
                out.append(out.isEmpty() ? "" : " ").append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
            }
        }
        return out.toString();
    }
}
