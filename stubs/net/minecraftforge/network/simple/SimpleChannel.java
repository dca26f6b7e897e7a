// Stand-in for the host (net.minecraftforge.network.simple.SimpleChannel), written for this project; not the real host code.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A loopback channel between the one client and the server in this process. Every message is
 * encoded into a buffer and decoded again, and its handler runs at the start of the next tick of
 * the receiving side. A message that cannot be sent, decoded or handled is logged and dropped.
 */
public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleChannel.class);

    private final ResourceLocation name;
    /**
     * Registrations are keyed by message class, and the id passed to messageBuilder is only logged
     * here, whereas Forge uses it to identify the message on the wire.
     */
    private final Map<Class<?>,Registration<?>> registrations = new HashMap<>();

    protected SimpleChannel() {
        this(null);
    }

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> SimpleChannel.MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    /** Sends to the client (the target's player must be given). */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Registration<M> registration = lookup(message, NetworkDirection.PLAY_TO_CLIENT);
        if (registration == null) {
            return;
        }
        if (target == null || target.getPlayer() == null) {
            LOGGER.warn("Dropping {} on channel {}: no target player", message.getClass().getSimpleName(), name);
            return;
        }
        M copy = registration.roundTrip(message);
        if (copy == null) {
            return;
        }
        Minecraft client = Minecraft.m_91087_();
        if (client == null) {
            LOGGER.warn("Dropping {} on channel {}: no client running", message.getClass().getSimpleName(), name);
            return;
        }
        // Whichever player the target names, the message reaches the one local client, unlike
        // Forge, which sends it over that player's own connection.
        client.execute(() -> registration.handle(copy, null));
    }

    /** Sends to the server; the handler sees the server's first player as the sender. */
    public <M> void sendToServer(M message) {
        Registration<M> registration = lookup(message, NetworkDirection.PLAY_TO_SERVER);
        if (registration == null) {
            return;
        }
        M copy = registration.roundTrip(message);
        if (copy == null) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            LOGGER.warn("Dropping {} on channel {}: no server running", message.getClass().getSimpleName(), name);
            return;
        }
        server.execute(() -> {
            List<ServerPlayer> players = server.m_6846_().m_11314_();
            // The sender is the server's first player, or null when there are none, rather than
            // the player whose connection sent the message, as in Forge.
            registration.handle(copy, players.isEmpty() ? null : players.get(0));
        });
    }

    @SuppressWarnings("unchecked")
    private <M> Registration<M> lookup(M message, NetworkDirection direction) {
        Registration<M> registration = message == null ? null : (Registration<M>) registrations.get(message.getClass());
        if (registration == null) {
            LOGGER.error("Dropping unregistered message {} on channel {}",
                    message == null ? "null" : message.getClass().getName(), name);
            return null;
        }
        if (registration.direction != direction) {
            LOGGER.error("Dropping {} on channel {}: registered {}, sent {}",
                    message.getClass().getSimpleName(), name, registration.direction, direction);
            return null;
        }
        return registration;
    }

    private static final class Registration<M> {
        private final Class<M> type;
        private final NetworkDirection direction;
        private final BiConsumer<M,FriendlyByteBuf> encoder;
        private final Function<FriendlyByteBuf,M> decoder;
        private final BiConsumer<M,Supplier<NetworkEvent.Context>> consumer;

        private Registration(MessageBuilder<M> builder) {
            this.type = builder.type;
            this.direction = builder.direction;
            this.encoder = builder.encoder;
            this.decoder = builder.decoder;
            this.consumer = builder.consumer;
        }

        /** Encodes and decodes the message; null (logged) if either step fails. */
        private M roundTrip(M message) {
            try {
                FriendlyByteBuf buffer = new FriendlyByteBuf() {
                };
                encoder.accept(message, buffer);
                return decoder.apply(buffer);
            } catch (RuntimeException exception) {
                LOGGER.error("Dropping {}: encoding or decoding failed", type.getSimpleName(), exception);
                return null;
            }
        }

        private void handle(M message, ServerPlayer sender) {
            NetworkEvent.Context context = new NetworkEvent.Context(sender);
            try {
                consumer.accept(message, () -> context);
            } catch (RuntimeException exception) {
                LOGGER.error("Handler for {} failed", type.getSimpleName(), exception);
            }
        }
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M,FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf,M> decoder;
        private BiConsumer<M,Supplier<NetworkEvent.Context>> consumer;

        protected MessageBuilder() {
            this(null, null, 0, null);
        }

        private MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        /** Registers the message type with the channel; encoder, decoder and consumer must be set. */
        public void add() {
            if (encoder == null || decoder == null || consumer == null) {
                throw new IllegalStateException("Message " + type.getName() + " needs an encoder, a decoder and a consumer");
            }
            if (channel.registrations.containsKey(type)) {
                LOGGER.warn("Message {} registered again on channel {} (id {})", type.getName(), channel.name, id);
            }
            channel.registrations.put(type, new Registration<>(this));
        }

        public SimpleChannel.MessageBuilder<M> consumerMainThread(BiConsumer<M,Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public SimpleChannel.MessageBuilder<M> decoder(Function<FriendlyByteBuf,M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public SimpleChannel.MessageBuilder<M> encoder(BiConsumer<M,FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }
    }
}
