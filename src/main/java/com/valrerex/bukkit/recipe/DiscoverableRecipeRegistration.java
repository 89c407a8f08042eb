package com.valrerex.bukkit.recipe;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Recipe;
import org.jetbrains.annotations.NotNull;

/**
 * Registers server recipes with discovery when the running server exposes {@code addRecipe(Recipe, boolean)}.
 */
public final class DiscoverableRecipeRegistration {

  /**
   * Resolved once at class load. Null when the running server class has no public
   * addRecipe(Recipe, boolean), and then every call uses the one-argument addRecipe.
   */
  private static final Method ADD_RECIPE_RESEND = resolveAddRecipeResend();

  private DiscoverableRecipeRegistration() {}

  /**
   * Register with {@code addRecipe(recipe, true)} when supported; otherwise default {@code addRecipe}.
   *
   * @param recipe craft recipe to register
   * @param logger logger for reflection fallback diagnostics
   * @return success (same boolean as {@link Bukkit#addRecipe(org.bukkit.inventory.Recipe)})
   */
  public static boolean addDiscoverableRecipe(@NotNull Recipe recipe, @NotNull Logger logger) {
    return addServerRecipe(recipe, true, logger);
  }

  /**
   * Register with {@code addRecipe(recipe, false)} when supported; otherwise default {@code addRecipe}.
   *
   * @param recipe craft recipe to register
   * @param logger logger for reflection fallback diagnostics
   * @return success (same boolean as {@link Bukkit#addRecipe(org.bukkit.inventory.Recipe)})
   */
  public static boolean addServerRecipe(@NotNull Recipe recipe, @NotNull Logger logger) {
    return addServerRecipe(recipe, false, logger);
  }

  private static boolean addServerRecipe(
      @NotNull Recipe recipe, boolean discover, @NotNull Logger logger) {
    if (ADD_RECIPE_RESEND != null) {
      try {
        // An InvocationTargetException is also a ReflectiveOperationException, so an exception
        // thrown inside the two-argument addRecipe itself is logged at FINE and registration is
        // retried with the one-argument form.
        return (Boolean) ADD_RECIPE_RESEND.invoke(Bukkit.getServer(), recipe, discover);
      } catch (ReflectiveOperationException ex) {
        logger.log(
            Level.FINE,
            "addRecipe(recipe, " + discover + ") failed; falling back to default addRecipe.",
            ex);
      }
    }
    // Reached when the overload is absent or the reflective call failed.
    return Bukkit.addRecipe(recipe);
  }

  private static Method resolveAddRecipeResend() {
    try {
      // Looked up on the concrete server class, not the Server interface. getMethod finds public
      // methods only, inherited ones included.
      Method method = Bukkit.getServer().getClass().getMethod("addRecipe", Recipe.class, boolean.class);
      method.setAccessible(true);
      return method;
    } catch (NoSuchMethodException ex) {
      return null;
    }
  }
}
