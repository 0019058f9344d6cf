// Stand-in for Easy Villagers (its creative tab): written from the mod's calls.
package de.maxhenkel.easyvillagers;

import de.maxhenkel.easyvillagers.items.ModItems;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeTabs {
    private static final DeferredRegister<CreativeModeTab> TAB_REGISTER = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, Main.MODID);

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB_EASY_VILLAGERS = TAB_REGISTER.register("easy_villagers",
            () -> CreativeModeTab.builder()
                    .icon(() -> new ItemStack(ModItems.VILLAGER.get()))
                    .title(Component.translatable("itemGroup.easy_villagers"))
                    .displayItems((features, output) -> {
                        // This tab holds only the villager item and the Trader, while the Easy
                        // Villagers tab also lists its other blocks.
                        output.accept(new ItemStack(ModItems.VILLAGER.get()));
                        output.accept(new ItemStack(ModItems.TRADER.get()));
                    })
                    .build());

    public static void init(IEventBus eventBus) {
        TAB_REGISTER.register(eventBus);
    }
}
