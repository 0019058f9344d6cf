/*
 * Declares the mod's deferred registers for blocks, items, block entities and menu types under one
 * namespace, and adds the library block, its item, its block entity type and two menu types to
 * them. Each entry is a supplier, so the object is built only when its registry fires. The item
 * and block entity entries call ENCHANTMENT_LIBRARY.get(), so they rely on blocks being registered
 * before items and block entity types. register must run with the mod event bus before any
 * holder's get is used.
 */
package dev.marc.easyvillagerslibrary.registry;

import dev.marc.easyvillagerslibrary.block.EnchantmentLibraryBlock;
import dev.marc.easyvillagerslibrary.blockentity.EnchantmentLibraryBlockEntity;
import dev.marc.easyvillagerslibrary.menu.EnchantmentLibraryMenu;
import dev.marc.easyvillagerslibrary.menu.LibraryMarketMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Central registry holder for blocks, items, block entities, and menu types.
 *
 * <p>Sets up all NeoForge {@link DeferredRegister} instances for the mod's
 * gameplay objects.</p>
 */
public final class LibraryRegistries {
    /**
     * All four registers share one namespace, so each id is that namespace plus the path given to
     * register; the block, item and block entity can all use enchantment_library because they live
     * in different registries.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("easy_villagers_enchantment_library");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("easy_villagers_enchantment_library");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "easy_villagers_enchantment_library");
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "easy_villagers_enchantment_library");

    /**
     * strength(4.0F) sets both hardness and blast resistance to 4.0.
     */
    public static final DeferredBlock<EnchantmentLibraryBlock> ENCHANTMENT_LIBRARY = BLOCKS.register("enchantment_library",
            () -> new EnchantmentLibraryBlock(BlockBehaviour.Properties.of().strength(4.0F).sound(SoundType.WOOD)));

    /**
     * The block is looked up through its holder inside the supplier, because calling get before
     * the block registry fires would fail.
     */
    public static final DeferredHolder<Item, BlockItem> ENCHANTMENT_LIBRARY_ITEM = ITEMS.register("enchantment_library",
            () -> new BlockItem(ENCHANTMENT_LIBRARY.get(), new Item.Properties()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EnchantmentLibraryBlockEntity>> ENCHANTMENT_LIBRARY_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("enchantment_library",
                    () -> BlockEntityType.Builder.of(EnchantmentLibraryBlockEntity::new, ENCHANTMENT_LIBRARY.get()).build(null));

    public static final DeferredHolder<MenuType<?>, MenuType<EnchantmentLibraryMenu>> ENCHANTMENT_LIBRARY_MENU =
            MENUS.register("enchantment_library", () -> new MenuType<>(EnchantmentLibraryMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public static final DeferredHolder<MenuType<?>, MenuType<LibraryMarketMenu>> LIBRARY_MARKET_MENU =
            MENUS.register("library_market", () -> new MenuType<>(LibraryMarketMenu::new, FeatureFlags.DEFAULT_FLAGS));

    private LibraryRegistries() {
    }

    /**
     * Hooks each register into the mod event bus so its entries are created during the registry
     * events; call once while the mod is being constructed.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        MENUS.register(modEventBus);
    }
}
