// Stand-in for Fabric's client play networking: receivers of decoded payloads, and a record of what arrived.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    /** Every payload the client received, in order (the launcher prints and clears it). */
    public static final List<CustomPacketPayload> RECEIVED = new ArrayList<>();
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    /** False (and nothing changes) if the type already has a receiver. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static Set<Identifier> getGlobalReceivers() { return RECEIVERS.keySet(); }

    /** Records the payload and runs its receiver on the client (called by ServerPlayNetworking.send). */
    @SuppressWarnings("unchecked")
    public static void handle(CustomPacketPayload payload) {
        RECEIVED.add(payload);
        PlayPayloadHandler<CustomPacketPayload> h = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        // The receiver runs at once on the calling thread; Fabric runs it on the client thread.
        if (h != null) h.receive(payload, new Context() {});
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        default Minecraft client() { return Minecraft.getInstance(); }

        default LocalPlayer player() { return Minecraft.getInstance().player; }
    }
}
