// Stand-in for Minecraft 1.21.1 (the player's hands in the world at the console: give, place, use, break, inventory, save): glue.
package standin;

import de.maxhenkel.easyvillagers.datacomponents.VillagerData;
import de.maxhenkel.easyvillagers.entity.EasyVillagerEntity;
import de.maxhenkel.easyvillagers.items.ModItems;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import org.spongepowered.include.com.google.gson.Gson;
import standin.launch.Launcher;

/**
 * Console commands that act for the player on the shared Game level and players. Each usage string
 * is registered through add, which turns too few words or an unparsable number into the usage
 * line. describe renders stacks for the replies.
 */
final class WorldCommands {
    private static final Map<String, VillagerProfession> PROFESSIONS = Map.of("none", VillagerProfession.NONE,
            "librarian", VillagerProfession.LIBRARIAN, "nitwit", VillagerProfession.NITWIT, "farmer", VillagerProfession.FARMER);

    private WorldCommands() {
    }

    static void register() {
        add("give <item> [count]", 1, WorldCommands::give);
        add("select <0-8>", 1, (a, out) -> {
            // Out-of-range slots are clamped, so "select 12" selects 8. Both the server and the
            // client player get the same selection.
            int slot = Math.clamp(Integer.parseInt(a[1]), 0, 8);
            Game.serverPlayer.getInventory().selected = slot;
            Game.clientPlayer.getInventory().selected = slot;
            out.append("Selected hotbar slot " + slot + ": " + describe(Game.serverPlayer.getInventory().getSelected(), Game.level) + "\n");
        });
        add("place <x> <y> <z>", 3, WorldCommands::place);
        add("use <x> <y> <z>", 3, WorldCommands::use);
        add("break <x> <y> <z>", 3, (a, out) -> {
            BlockPos pos = pos(a);
            BlockState state = Game.level.getBlockState(pos);
            if (state.is(Blocks.AIR)) {
                out.append("There is no block at " + at(pos) + ".\n");
                return;
            }
            // As the game: the block goes (onRemove drops what it holds), then drops its loot.
            Game.level.removeBlock(pos, false);
            drops(state.getBlock()).forEach(stack -> Block.popResource(Game.level, pos, stack));
            out.append("Broke " + name(state) + " at " + at(pos) + ".\n");
        });
        add("inv", 0, WorldCommands::inventory);
        add("items", 0, (a, out) -> {
            for (Entity entity : Game.level.entities) {
                if (entity instanceof ItemEntity item) {
                    out.append(describe(item.getItem(), Game.level) + " at " + item.getX() + " " + item.getY() + " " + item.getZ() + "\n");
                }
            }
            out.append(out.isEmpty() ? "No items lie in the world.\n" : "");
        });
        add("messages", 0, (a, out) -> {
            Game.messages.forEach(line -> out.append(line + "\n"));
            out.append(Game.messages.isEmpty() ? "No new messages.\n" : "");
            Game.messages.clear();
        });
        add("hero <on|off>", 1, (a, out) -> {
            Game.serverPlayer.hero = a[1].equals("on");
            out.append("Hero of the Village is " + (Game.serverPlayer.hero ? "on" : "off") + ".\n");
        });
        add("save", 0, (a, out) -> {
            Game.save();
            out.append("Saved the world.\n");
        });
        add("reload", 0, (a, out) -> out.append(Game.reload() ? "Reloaded the world from the last save.\n" : "Nothing is saved yet.\n"));
    }

    private static void add(String usage, int args, Console.Command command) {
        Console.register(usage.split(" ")[0], (a, out) -> {
            try {
                if (a.length <= args) {
                    throw new NumberFormatException();
                }
                command.run(a, out);
            } catch (NumberFormatException e) {
                out.append("Usage: " + usage + "\n");
            }
        });
    }

    private static void give(String[] a, StringBuilder out) {
        // The count comes from the third word except for villager and enchanted_book, whose third
        // word is a profession or an enchantment id. So "give emerald 5" gives 5 and "give
        // villager librarian" gives 1.
        int count = a.length > 2 && !a[1].equals("villager") && !a[1].equals("enchanted_book") ? Integer.parseInt(a[2]) : 1;
        ItemStack stack = switch (a[1]) {
            case "emerald" -> new ItemStack(Items.EMERALD, count);
            case "book" -> new ItemStack(Items.BOOK, count);
            case "paper" -> new ItemStack(Items.PAPER, count);
            case "library" -> new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(Launcher.modId(), "enchantment_library")), count);
            case "trader" -> new ItemStack(ModItems.TRADER.get(), count);
            case "enchanted_book" -> a.length < 4 ? ItemStack.EMPTY : Game.level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolder(ResourceLocation.parse(a[2]))
                    .map(enchantment -> EnchantedBookItem.createForEnchantment(new EnchantmentInstance(enchantment, Integer.parseInt(a[3]))))
                    .orElse(ItemStack.EMPTY);
            case "villager" -> villager(a);
            default -> ItemStack.EMPTY;
        };
        if (stack.isEmpty()) {
            out.append("Items: emerald, book, paper, enchanted_book <enchantment> <level>, library, trader, villager [none|librarian|nitwit|farmer] [baby] [xp N].\n");
            return;
        }
        out.append("Gave " + describe(stack, Game.level) + ".\n");
        if (!Game.serverPlayer.getInventory().add(stack) || !stack.isEmpty()) {
            Game.serverPlayer.drop(stack, false);
            out.append(stack.getCount() + " dropped: the inventory is full.\n");
        }
    }

    /** An Easy Villagers villager item holding a villager made with that data. */
    private static ItemStack villager(String[] a) {
        EasyVillagerEntity villager = new EasyVillagerEntity(EntityType.VILLAGER, Game.level);
        for (int i = 2; i < a.length; i++) {
            VillagerProfession profession = PROFESSIONS.get(a[i]);
            if (profession != null) {
                villager.setVillagerData(villager.getVillagerData().setProfession(profession));
                villager.recalculateOffers();
            } else if (a[i].equals("baby")) {
                villager.setBaby(true);
            } else {
                // A word that is neither a profession nor baby must be xp followed by a number.
                // Anything else parses "?", which throws NumberFormatException, and add turns that
                // into the usage line.
                villager.setVillagerXp(Integer.parseInt(a[i].equals("xp") ? a[++i] : "?"));
            }
        }
        ItemStack stack = new ItemStack(ModItems.VILLAGER.get());
        VillagerData.applyToItem(stack, villager);
        return stack;
    }

    private static void place(String[] a, StringBuilder out) {
        ItemStack stack = Game.serverPlayer.getInventory().getSelected();
        BlockPos pos = pos(a);
        if (!(stack.getItem() instanceof BlockItem item)) {
            out.append("The selected item is not a block.\n");
        } else if (!Game.level.getBlockState(pos).is(Blocks.AIR)) {
            out.append("There is already " + name(Game.level.getBlockState(pos)) + " at " + at(pos) + ".\n");
        } else {
            // Unlike the game's placement, which goes through the item's useOn with a placement
            // context, this sets the block's default state directly and takes one item, whichever
            // way the player faces.
            Game.level.setBlock(pos, item.getBlock().defaultBlockState(), 3);
            stack.shrink(1);
            out.append("Placed " + name(Game.level.getBlockState(pos)) + " at " + at(pos) + ".\n");
        }
    }

    /** A right-click with the selected item, as the game's server does it. */
    private static void use(String[] a, StringBuilder out) {
        BlockPos pos = pos(a);
        BlockState state = Game.level.getBlockState(pos);
        if (state.is(Blocks.AIR)) {
            out.append("There is no block at " + at(pos) + ".\n");
            return;
        }
        BlockHitResult hit = new BlockHitResult(pos);
        ItemInteractionResult withItem = state.useItemOn(Game.serverPlayer.getInventory().getSelected(), Game.level, Game.serverPlayer, InteractionHand.MAIN_HAND, hit);
        // As in the game, the block's handling of the held item runs first, and useWithoutItem
        // runs only on PASS_TO_DEFAULT_BLOCK_INTERACTION. Unlike the game, the held item's own
        // useOn is never tried afterwards.
        boolean used = withItem.consumesAction() || withItem == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                && state.useWithoutItem(Game.level, Game.serverPlayer, hit).consumesAction();
        out.append("Used " + name(state) + " at " + at(pos) + (used ? ".\n" : ": nothing happened.\n"));
    }

    /** The client's inventory and cursor. */
    private static void inventory(String[] a, StringBuilder out) {
        Inventory inventory = Game.clientPlayer.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (!inventory.getItem(slot).isEmpty()) {
                out.append("slot " + slot + ": " + describe(inventory.getItem(slot), Game.clientPlayer.level()) + (slot == inventory.selected ? " (selected)\n" : "\n"));
            }
        }
        out.append(out.isEmpty() ? "The inventory is empty.\n" : "");
        ItemStack carried = Game.clientPlayer.containerMenu.getCarried();
        out.append(carried.isEmpty() ? "" : "cursor: " + describe(carried, Game.clientPlayer.level()) + "\n");
    }

    /** "Name xN", then enchantments, or a villager's profession, age, xp and offer count. */
    static String describe(ItemStack stack, Level level) {
        if (stack.isEmpty()) {
            return "nothing";
        }
        StringBuilder text = new StringBuilder(stack.getHoverName().getString() + " x" + stack.getCount());
        EnchantmentHelper.getEnchantmentsForCrafting(stack).entrySet().forEach(e -> text.append(
                " (" + Enchantment.getFullname(e.getKey(), e.getIntValue()).getString() + ")"));
        if (stack.is(ModItems.VILLAGER.get())) {
            EasyVillagerEntity villager = VillagerData.createEasyVillager(stack, level);
            text.append(" (" + villager.getVillagerData().getProfession() + (villager.isBaby() ? ", baby" : "")
                    + ", xp " + villager.getVillagerXp() + ", " + villager.getOffers().size() + " offers)");
        }
        return text.toString();
    }

    /**
     * The item entries of the block's loot table, data/<namespace>/loot_table/blocks/<path>.json on the
     * class path (pools, rolls, conditions and functions aside). The stand-in's own blocks have no
     * table and drop themselves; a mod's block without one drops nothing.
     */
    private static List<ItemStack> drops(Block block) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        InputStream table = WorldCommands.class.getClassLoader().getResourceAsStream(
                "data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json");
        if (table == null) {
            return id.getNamespace().equals(Launcher.modId()) ? List.of() : List.of(new ItemStack(block));
        }
        List<ItemStack> drops = new ArrayList<>();
        try (Reader reader = new InputStreamReader(table, StandardCharsets.UTF_8)) {
            for (Object pool : (List<?>) new Gson().fromJson(reader, Map.class).get("pools")) {
                for (Object entry : (List<?>) ((Map<?, ?>) pool).get("entries")) {
                    if (((Map<?, ?>) entry).get("type").equals("minecraft:item")) {
                        drops.add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse((String) ((Map<?, ?>) entry).get("name")))));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return drops;
    }

    private static String name(BlockState state) {
        return new ItemStack(state.getBlock()).getHoverName().getString();
    }

    private static BlockPos pos(String[] a) {
        return new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    private static String at(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }
}
