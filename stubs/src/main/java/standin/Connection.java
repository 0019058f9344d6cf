// Stand-in for NeoForge 21.1 (the in-process connection, one FIFO queue each way): glue that carries payloads and game packets.
package standin;

import io.netty.buffer.Unpooled;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class Connection {
    private record Channel<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, PacketFlow flow) {
    }

    private record Context(PacketFlow flow, Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // Runs the task at once on the calling thread and returns a completed future; NeoForge
            // hands it to the main thread's executor.
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }

    private static final Map<ResourceLocation, Channel<?>> CHANNELS = new HashMap<>();
    private static final Queue<Runnable> TO_SERVER = new ArrayDeque<>();
    private static final Queue<Runnable> TO_CLIENT = new ArrayDeque<>();

    private Connection() {
    }

    public static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, PacketFlow flow) {
        CHANNELS.put(type.id(), new Channel<>(codec, handler, flow));
    }

    public static boolean isRegistered(ResourceLocation id, PacketFlow flow) {
        Channel<?> channel = CHANNELS.get(id);
        return channel != null && channel.flow() == flow;
    }

    /** The registered payload ids with their direction, sorted by id. */
    public static Map<ResourceLocation, PacketFlow> payloads() {
        Map<ResourceLocation, PacketFlow> payloads = new TreeMap<>();
        CHANNELS.forEach((id, channel) -> payloads.put(id, channel.flow()));
        return payloads;
    }

    public static void sendPayload(PacketFlow flow, CustomPacketPayload payload) {
        Channel<?> channel = CHANNELS.get(payload.type().id());
        if (channel == null || channel.flow() != flow) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " may not be sent "
                    + (flow == PacketFlow.SERVERBOUND ? "to the server" : "to the client"));
        }
        // Nothing reaches the handler until deliverAll runs, unlike a NeoForge connection, which
        // delivers without being polled.
        send(flow, encodeThenDeliver(channel, payload, flow));
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> Runnable encodeThenDeliver(Channel<T> channel,
            CustomPacketPayload payload, PacketFlow flow) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILTIN);
        channel.codec().encode(buf, (T) payload);
        return () -> {
            T decoded = channel.codec().decode(buf);
            if (buf.unwrap().isReadable()) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left "
                        + buf.unwrap().readableBytes() + " bytes unread");
            }
            Player player = flow == PacketFlow.SERVERBOUND ? Game.serverPlayer : Game.clientPlayer;
            channel.handler().handle(decoded, new Context(flow, player));
        };
    }

    /** Queues a game packet (or any work) to run on the receiving side when the queues are delivered. */
    public static void send(PacketFlow flow, Runnable delivery) {
        (flow == PacketFlow.SERVERBOUND ? TO_SERVER : TO_CLIENT).add(delivery);
    }

    /** Delivers both queues, server side first, until both are empty. */
    public static void deliverAll() {
        while (!TO_SERVER.isEmpty() || !TO_CLIENT.isEmpty()) {
            deliver(TO_SERVER);
            deliver(TO_CLIENT);
        }
    }

    private static void deliver(Queue<Runnable> queue) {
        for (int n = queue.size(); n > 0; n--) {
            queue.poll().run();
        }
    }
}
