// Stand-in for JEI (the plugin interface): written from the mod's calls.
package mezz.jei.api;

import mezz.jei.api.registration.IExtraIngredientRegistration;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IIngredientAliasRegistration;
import mezz.jei.api.registration.IModInfoRegistration;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds only some of JEI's plugin hooks; the real interface has more, such as registerRecipes, all
 * empty by default.
 */
public interface IModPlugin {
    ResourceLocation getPluginUid();

    default void registerModInfo(IModInfoRegistration registration) {
    }

    default void registerExtraIngredients(IExtraIngredientRegistration registration) {
    }

    default void registerIngredientAliases(IIngredientAliasRegistration registration) {
    }

    default void registerGuiHandlers(IGuiHandlerRegistration registration) {
    }
}
