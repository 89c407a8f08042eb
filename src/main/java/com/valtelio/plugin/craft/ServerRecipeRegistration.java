package com.valtelio.plugin.craft;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Recipe;

/**
 * Registers crafting recipes via the server's {@code addRecipe(Recipe, boolean)} overload when
 * available, falling back to {@link org.bukkit.Bukkit#addRecipe} otherwise.
 */
final class ServerRecipeRegistration {
    /**
     * Resolved once when the class loads. It is null when the running server class has no public
     * addRecipe(Recipe, boolean), and in that case every call uses the plain overload.
     */
    private static final Method ADD_RECIPE_RESEND = resolveAddRecipeResend();

    private ServerRecipeRegistration() {}

    /**
     * Registers a crafting recipe with the resend flag set when supported.
     */
    static boolean addDiscoverableRecipe(Recipe recipe, Logger logger) {
        return addServerRecipe(recipe, true, logger);
    }

    /**
     * Registers a crafting recipe with the resend flag cleared when supported.
     */
    static boolean addServerRecipe(Recipe recipe, Logger logger) {
        return addServerRecipe(recipe, false, logger);
    }

    private static boolean addServerRecipe(Recipe recipe, boolean discover, Logger logger) {
        // A null recipe returns false without calling the server.
        if (recipe == null) {
            return false;
        }
        if (ADD_RECIPE_RESEND != null) {
            try {
                return (Boolean) ADD_RECIPE_RESEND.invoke(Bukkit.getServer(), recipe, discover);
            } catch (ReflectiveOperationException ex) {
                // Only reflective failures land here. The recipe is then registered without the
                // flag rather than skipped.
                logger.log(Level.FINE,
                        "addRecipe(recipe, " + discover + ") failed; falling back to default addRecipe.",
                        ex);
            }
        }
        // Reached when the overload is absent or its invocation failed. The discover flag has no
        // effect on this path.
        return Bukkit.addRecipe(recipe);
    }

    private static Method resolveAddRecipeResend() {
        try {
            // getMethod sees only public methods, declared on the runtime server class or
            // inherited by it.
            Method method = Bukkit.getServer().getClass().getMethod("addRecipe", Recipe.class, boolean.class);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }
}
