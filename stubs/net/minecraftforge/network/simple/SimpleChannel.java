// Stand-in for the host (net.minecraftforge.network.simple.SimpleChannel), written for this project; not the real host code.
package net.minecraftforge.network.simple;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    protected SimpleChannel() {
    }

    public <M> SimpleChannel.MessageBuilder<M> messageBuilder(Class<M> p0, int p1, NetworkDirection p2) {
        return null;
    }

    public <M> void send(PacketDistributor.PacketTarget p0, M p1) {
    }

    public <M> void sendToServer(M p0) {
    }

    public static class MessageBuilder<M> {
        protected MessageBuilder() {
        }

        public void add() {
        }

        public SimpleChannel.MessageBuilder<M> consumerMainThread(BiConsumer<M,Supplier<NetworkEvent.Context>> p0) {
            return null;
        }

        public SimpleChannel.MessageBuilder<M> decoder(Function<FriendlyByteBuf,M> p0) {
            return null;
        }

        public SimpleChannel.MessageBuilder<M> encoder(BiConsumer<M,FriendlyByteBuf> p0) {
            return null;
        }
    }
}
