// Stand-in for JEI (ingredients added to the list): written from the mod's calls.
package mezz.jei.api.registration;

import java.util.Collection;
import net.minecraft.world.item.ItemStack;

public interface IExtraIngredientRegistration {
    void addExtraItemStacks(Collection<ItemStack> extraItemStacks);
}
