// Stand-in for Minecraft 1.21.1 (the vanilla enchantments as data): written from the mod's calls.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.TagKey;

/**
 * Builds a static registry of the vanilla enchantments from the table below, whereas the game's
 * Enchantments class holds only resource keys and the enchantments come from data packs into each
 * world's registries.
 */
public final class Enchantments {
    /** id, max level, tags: T tradeable, D double trade price (treasure), C curse. Raw ids follow this order. */
    private static final String DATA = """
            aqua_affinity 1 T
            bane_of_arthropods 5 T
            binding_curse 1 TDC
            blast_protection 4 T
            breach 4 T
            channeling 1 T
            density 5 T
            depth_strider 3 T
            efficiency 5 T
            feather_falling 4 T
            fire_aspect 2 T
            fire_protection 4 T
            flame 1 T
            fortune 3 T
            frost_walker 2 TD
            impaling 5 T
            infinity 1 T
            knockback 2 T
            looting 3 T
            loyalty 3 T
            luck_of_the_sea 3 T
            lure 3 T
            mending 1 TD
            multishot 1 T
            piercing 4 T
            power 5 T
            projectile_protection 4 T
            protection 4 T
            punch 2 T
            quick_charge 3 T
            respiration 3 T
            riptide 3 T
            sharpness 5 T
            silk_touch 1 T
            smite 5 T
            soul_speed 3 D
            sweeping_edge 3 T
            swift_sneak 3 D
            thorns 3 T
            unbreaking 3 T
            vanishing_curse 1 TDC
            wind_burst 3 D
            """;
    private static final MappedRegistry<Enchantment> REGISTRY = bootstrap();

    private Enchantments() {
    }

    /** Stand-in: the enchantment registry, reached through RegistryAccess.BUILTIN. */
    public static Registry<Enchantment> registry() {
        return REGISTRY;
    }

    private static MappedRegistry<Enchantment> bootstrap() {
        MappedRegistry<Enchantment> registry = new MappedRegistry<>(Registries.ENCHANTMENT);
        for (String line : DATA.lines().toList()) {
            String[] fields = line.split(" ");
            Enchantment enchantment = new Enchantment(Component.translatable("enchantment.minecraft." + fields[0]), Integer.parseInt(fields[1]));
            Holder.Reference<Enchantment> holder = registry.register(ResourceLocation.withDefaultNamespace(fields[0]), enchantment);
            List<TagKey<Enchantment>> tags = new ArrayList<>();
            if (fields[2].contains("T")) tags.add(EnchantmentTags.TRADEABLE);
            if (fields[2].contains("D")) tags.add(EnchantmentTags.DOUBLE_TRADE_PRICE);
            if (fields[2].contains("C")) tags.add(EnchantmentTags.CURSE);
            // Tags are fixed here, while in the game they come from data packs.
            holder.bindTags(tags);
        }
        return registry;
    }
}
