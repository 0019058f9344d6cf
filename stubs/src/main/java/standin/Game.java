// Stand-in for Minecraft 1.21.1 (the integrated game: a server side and a client side, the game packets between them, ticks, save and reload): glue.
package standin;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.network.protocol.game.ServerboundSelectTradePacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class Game {
    public static ServerPlayer serverPlayer;
    public static Player clientPlayer;
    public static ServerLevel level;
    /** Chat and action-bar lines the client received, not shown yet. */
    static final List<String> messages = new ArrayList<>();
    private static byte[] saved;

    /** Sends a server menu's changes to the client menu of its container id. */
    private static final ContainerSynchronizer SYNC = new ContainerSynchronizer() {
        @Override
        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            Supplier<ItemStack> copy = wire(ItemStack.OPTIONAL_STREAM_CODEC, stack);
            toMenu(menu.containerId, client -> client.getSlot(slot).set(copy.get()));
        }

        @Override
        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            Supplier<ItemStack> copy = wire(ItemStack.OPTIONAL_STREAM_CODEC, stack);
            toMenu(menu.containerId, client -> client.setCarried(copy.get()));
        }

        @Override
        public void sendDataChange(AbstractContainerMenu menu, int data, int value) {
            toMenu(menu.containerId, client -> client.setData(data, value));
        }
    };

    private Game() {
    }

    /** A fresh world and server player, and the client (level, player, game mode, connection) joined to it. */
    public static void start() {
        level = new ServerLevel();
        serverPlayer = new ServerPlayer(level);
        serverPlayer.inventoryMenu.setSynchronizer(SYNC);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(null);
        ClientPacketListener connection = new ClientPacketListener(packet -> Connection.send(PacketFlow.SERVERBOUND, () -> handle(packet)));
        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer(minecraft, minecraft.level, connection);
        minecraft.gameMode = new MultiPlayerGameMode(connection);
        clientPlayer = minecraft.player;
    }

    /** One game tick: the server (events, block entities, the player's menu), the queues, then the client. */
    public static void tick() {
        // Server and client run here in lockstep, the client ticking right after the server and
        // its packets. In Minecraft the integrated server runs on its own thread, so the two sides
        // are not synchronised tick for tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre());
        level.tick();
        playerTick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
        Connection.deliverAll();
        Minecraft.getInstance().tick();
    }

    /** The server player's part of a tick: menu changes go to the client, and a menu no longer valid closes. */
    static void playerTick() {
        serverPlayer.containerMenu.broadcastChanges();
        if (!serverPlayer.containerMenu.stillValid(serverPlayer)) {
            serverPlayer.closeContainer();
        }
        serverPlayer.inventoryMenu.broadcastChanges();
    }

    // Server side: the game packets the client sends.
    private static void handle(Object packet) {
        ServerPlayer player = serverPlayer;
        AbstractContainerMenu menu = player.containerMenu;
        boolean open = menu.stillValid(player);
        switch (packet) {
            // Unlike Minecraft, this ignores the packet's state id and the slots the client
            // predicted. Minecraft records those predictions as already known to the client, so
            // they are not sent back. It sends the full menu state when the state ids differ. Here
            // every change is broadcast against the last state sent.
            case ServerboundContainerClickPacket click when open && click.containerId() == menu.containerId -> {
                menu.clicked(click.slotNum(), click.buttonNum(), click.clickType(), player);
                player.containerMenu.broadcastChanges();
            }
            case ServerboundContainerButtonClickPacket button when open && button.containerId() == menu.containerId -> {
                if (menu.clickMenuButton(player, button.buttonId())) {
                    player.containerMenu.broadcastChanges();
                }
            }
            case ServerboundSelectTradePacket select when open && menu instanceof MerchantMenu merchant -> {
                merchant.setSelectionHint(select.getItem());
                merchant.tryMoveItems(select.getItem());
            }
            // Other serverbound packets fall through to the empty default and are dropped, where
            // Minecraft's server handles each kind.
            case ServerboundContainerClosePacket close -> player.doCloseContainer();
            default -> {
            }
        }
    }

    // Client side: what the server sends (called by ServerPlayer and the menu synchronizer).
    public static void sendOpenScreen(AbstractContainerMenu menu, Component title) {
        MenuType<?> type = menu.getType();
        int id = menu.containerId;
        Tag name = ComponentSerialization.toTag(title);
        toClient(() -> MenuScreens.create(type, Minecraft.getInstance(), id, ComponentSerialization.fromTag(name)));
        menu.setSynchronizer(SYNC);
    }

    public static void sendCloseScreen() {
        toClient(() -> Minecraft.getInstance().player.clientSideCloseContainer());
    }

    public static void sendMerchantOffers(int containerId, MerchantOffers offers) {
        Supplier<MerchantOffers> copy = wire(MerchantOffers.STREAM_CODEC, offers);
        toMenu(containerId, client -> {
            if (client instanceof MerchantMenu merchant) {
                merchant.setOffers(copy.get());
            }
        });
    }

    public static void sendMessage(Component message, boolean actionBar) {
        String text = (actionBar ? "action bar: " : "chat: ") + message.getString();
        toClient(() -> messages.add(text));
    }

    /** On delivery, changes the client's menu of that id (0: the inventory) if it is open. */
    private static void toMenu(int containerId, Consumer<AbstractContainerMenu> change) {
        toClient(() -> {
            Player player = Minecraft.getInstance().player;
            AbstractContainerMenu menu = containerId == 0 ? player.inventoryMenu : player.containerMenu;
            if (menu.containerId == containerId) {
                change.accept(menu);
            }
        });
    }

    private static void toClient(Runnable delivery) {
        Connection.send(PacketFlow.CLIENTBOUND, delivery);
    }

    /** Encoded now, decoded on delivery: the client's own copy, as over the wire. */
    private static <T> Supplier<T> wire(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILTIN);
        codec.encode(buffer, value);
        return () -> codec.decode(buffer);
    }

    /** Writes the world (blocks with their block entities, the player's inventory) as binary NBT. */
    static void save() {
        RegistryAccess registries = level.registryAccess();
        ListTag blocks = new ListTag();
        level.blockStates().forEach((pos, state) -> {
            CompoundTag block = new CompoundTag();
            block.putInt("x", pos.getX());
            block.putInt("y", pos.getY());
            block.putInt("z", pos.getZ());
            // Only the block's id is written, and reload uses its default state, so properties
            // such as facing are lost. Minecraft saves the full block state.
            block.putString("id", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity != null) {
                block.put("entity", blockEntity.saveWithoutMetadata(registries));
            }
            blocks.add(block);
        });
        ListTag inventory = new ListTag();
        // Only the main inventory list is written, so armor and offhand items are not kept, unlike
        // a Minecraft save. Entities in the level are not saved at all.
        List<ItemStack> items = serverPlayer.getInventory().items;
        for (int slot = 0; slot < items.size(); slot++) {
            if (!items.get(slot).isEmpty()) {
                CompoundTag item = (CompoundTag) items.get(slot).save(registries);
                item.putInt("Slot", slot);
                inventory.add(item);
            }
        }
        CompoundTag world = new CompoundTag();
        world.put("blocks", blocks);
        world.put("inventory", inventory);
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        buffer.writeNbt(world);
        saved = new byte[buffer.readableBytes()];
        buffer.unwrap().readBytes(saved);
    }

    /** As on a restart: the last save is loaded into a fresh world (block entities as a chunk loads them). */
    static boolean reload() {
        if (saved == null) {
            return false;
        }
        CompoundTag world = new FriendlyByteBuf(Unpooled.wrappedBuffer(saved)).readNbt();
        start();
        RegistryAccess registries = level.registryAccess();
        for (Tag tag : world.getList("blocks", Tag.TAG_COMPOUND)) {
            CompoundTag block = (CompoundTag) tag;
            BlockPos pos = new BlockPos(block.getInt("x"), block.getInt("y"), block.getInt("z"));
            BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(block.getString("id"))).defaultBlockState();
            level.blockStates().put(pos, state);
            if (block.contains("entity") && state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
                blockEntity.loadWithComponents(block.getCompound("entity"), registries);
                level.setBlockEntity(blockEntity);
            }
        }
        for (Tag tag : world.getList("inventory", Tag.TAG_COMPOUND)) {
            serverPlayer.getInventory().setItem(((CompoundTag) tag).getInt("Slot"), ItemStack.parse(registries, tag).orElse(ItemStack.EMPTY));
        }
        return true;
    }
}
