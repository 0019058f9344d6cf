// Stand-in for Minecraft 1.21.1 (the vanilla creative tabs; one here, so that a mod's item shows in its own tab only): written from what the game visibly does.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> INGREDIENTS =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace("ingredients"));

    static {
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, INGREDIENTS.location(), CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.ingredients"))
                .icon(() -> new ItemStack(Items.EMERALD))
                .displayItems((parameters, output) -> {
                    output.accept(Items.EMERALD);
                    output.accept(Items.PAPER);
                    output.accept(Items.BOOK);
                })
                .build());
    }
}
