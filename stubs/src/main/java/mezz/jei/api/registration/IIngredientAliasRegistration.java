// Stand-in for JEI (search aliases of an ingredient): written from the mod's calls.
package mezz.jei.api.registration;

import java.util.Collection;
import net.minecraft.world.level.ItemLike;

public interface IIngredientAliasRegistration {
    void addAliases(ItemLike item, Collection<String> aliases);
}
