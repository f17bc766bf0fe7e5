/*
 * Defines six server-to-client payload records for dialogue, cutscenes, hazard telegraphs, camera
 * shake, hints and flashes, each pairing a namespaced Type id with a StreamCodec that reads and
 * writes its fields. init registers every pair on the clientbound play registry, and it must run
 * during startup before any of these payloads are sent. send delivers a payload to one player only
 * when that player can receive its type. sendNear filters a level's players by distance and passes
 * each match to send.
 */
package dev.norrovo.net;

import dev.norrovo.Norrovo;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Server -> client payloads and helpers for sending them.
 */
public final class DuskNet {
    private DuskNet() {}

    /** Drive the game-dialogue overlay: who speaks, which line, how long it holds. */
    public record Dialogue(String speaker, String key, int ticks) implements CustomPacketPayload {
        public static final Type<Dialogue> TYPE = new Type<>(Norrovo.id("dialogue"));
        /**
         * The fields are written in the order listed and read back in the same order through the
         * canonical constructor, so the list order is the wire format, and both sides must use the
         * same codec.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Dialogue> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Dialogue::speaker,
                ByteBufCodecs.STRING_UTF8, Dialogue::key,
                ByteBufCodecs.VAR_INT, Dialogue::ticks,
                Dialogue::new);

        /**
         * Returning the shared TYPE lets the registry and ServerPlayNetworking.canSend match this
         * record to its registered codec.
         */
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** A cutscene to play: reveal, victory, ending or arrival. */
    public record Cutscene(int kind, int entityId) implements CustomPacketPayload {
        /**
         * kind takes one of these four values, starting at 1, so zero matches no cutscene; it is
         * sent as a VarInt like entityId.
         */
        public static final int REVEAL = 1;
        public static final int VICTORY = 2;
        public static final int ENDING = 3;
        public static final int ARRIVAL = 4;

        public static final Type<Cutscene> TYPE = new Type<>(Norrovo.id("cutscene"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Cutscene> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Cutscene::kind,
                ByteBufCodecs.VAR_INT, Cutscene::entityId,
                Cutscene::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * A hazard telegraph for the client to draw: a whale-local position, a radius
     * and a duration in ticks.
     */
    public record Telegraph(int whaleId, float lx, float ly, float lz, float radius, int ticks)
            implements CustomPacketPayload {
        public static final Type<Telegraph> TYPE = new Type<>(Norrovo.id("telegraph"));
        /**
         * Six fields are encoded in order: the whale id and the duration as VarInts, and the three
         * whale-local coordinates and the radius as four-byte floats.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Telegraph> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Telegraph::whaleId,
                ByteBufCodecs.FLOAT, Telegraph::lx,
                ByteBufCodecs.FLOAT, Telegraph::ly,
                ByteBufCodecs.FLOAT, Telegraph::lz,
                ByteBufCodecs.FLOAT, Telegraph::radius,
                ByteBufCodecs.VAR_INT, Telegraph::ticks,
                Telegraph::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Camera shake with a strength and duration in ticks. */
    public record Shake(float strength, int ticks) implements CustomPacketPayload {
        public static final Type<Shake> TYPE = new Type<>(Norrovo.id("shake"));
        /**
         * strength is sent as a raw float with no range check here, so any value, including
         * negative or NaN, reaches the client as given.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Shake> CODEC = StreamCodec.composite(
                ByteBufCodecs.FLOAT, Shake::strength,
                ByteBufCodecs.VAR_INT, Shake::ticks,
                Shake::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * A contextual hint line, by key, shown for a duration in ticks.
     */
    public record Hint(String key, int ticks) implements CustomPacketPayload {
        public static final Type<Hint> TYPE = new Type<>(Norrovo.id("hint"));
        /**
         * key is sent as a UTF-8 string, and ticks is a VarInt giving how long the hint is shown.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Hint> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Hint::key,
                ByteBufCodecs.VAR_INT, Hint::ticks,
                Hint::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** A renderer flash of the given strength and kind. */
    public record Flash(float strength, int kind) implements CustomPacketPayload {
        /**
         * These are the two kind values this record defines: HIT is 0 and CLOUD_CATCH is 1.
         */
        public static final int HIT = 0;
        public static final int CLOUD_CATCH = 1;

        public static final Type<Flash> TYPE = new Type<>(Norrovo.id("flash"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Flash> CODEC = StreamCodec.composite(
                ByteBufCodecs.FLOAT, Flash::strength,
                ByteBufCodecs.VAR_INT, Flash::kind,
                Flash::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Each of the six types is registered once here; a payload whose type is missing from this
     * list cannot be encoded for sending.
     */
    public static void init() {
        PayloadTypeRegistry<RegistryFriendlyByteBuf> s2c = PayloadTypeRegistry.clientboundPlay();
        s2c.register(Dialogue.TYPE, Dialogue.CODEC);
        s2c.register(Cutscene.TYPE, Cutscene.CODEC);
        s2c.register(Telegraph.TYPE, Telegraph.CODEC);
        s2c.register(Shake.TYPE, Shake.CODEC);
        s2c.register(Hint.TYPE, Hint.CODEC);
        s2c.register(Flash.TYPE, Flash.CODEC);
    }

    /** Send to one player, only if they can receive this payload type. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        // canSend is false when the client has not declared this payload's channel, and in that
        // case the payload is dropped without notice.
        if (ServerPlayNetworking.canSend(player, payload.type())) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    /** Send to everyone within {@code radius} of {@code pos} in the given level. */
    public static void sendNear(ServerLevel level, Vec3 pos, double radius, CustomPacketPayload payload) {
        // Only players in this level are checked, and squared distances are compared to avoid a
        // square root. The test is strict, so with radius 16 the limit is 256 and a player exactly
        // 16 blocks away gets nothing.
        for (ServerPlayer p : level.players()) {
            if (p.position().distanceToSqr(pos) < radius * radius) send(p, payload);
        }
    }
}
