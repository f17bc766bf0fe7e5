/*
 * Checks the mod's network payloads against the host harness. Six payloads sent to one player must
 * arrive at the client in send order and update the matching client state. Codecs must write
 * fields in declared order, and sendNear must use a strict distance test. Payload receivers write
 * to static client fields, so each test clears what it asserts on before sending, and the first
 * restores cutscene and telegraph state in a finally block.
 */
package dev.norrovo.net;

import static org.junit.jupiter.api.Assertions.*;

import dev.norrovo.Host;
import dev.norrovo.client.Cutscenes;
import dev.norrovo.client.DuskClient;
import dev.norrovo.client.hud.DialogueHud;
import dev.norrovo.client.render.CreatureRenderer;
import dev.norrovo.client.render.DuskAtmosphere;
import io.netty.buffer.Unpooled;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class DuskNetTest {
    /**
     * Writes value into a fresh unpooled buffer whose reader index stays at 0, so the caller can
     * decode the fields back one by one in write order.
     */
    static <T> RegistryFriendlyByteBuf encode(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, value);
        return buf;
    }

    @Test
    void sixPayloadsReachTheirClientReceivers() {
        ServerPlayer p = Host.start(Level.OVERWORLD, 0.5, 100, 0.5);
        // One tick lets the client join, as the portal test notes, before any payload is sent.
        Host.tick(1);
        // Static client state from earlier tests is cleared because the assertions below compare
        // whole lists and exact values.
        ClientPlayNetworking.RECEIVED.clear();
        CreatureRenderer.TELEGRAPHS.clear();
        DuskClient.shake = 0;
        DuskAtmosphere.flash = 0;
        List<Object> sent = List.of(new DuskNet.Dialogue("malgrin", "norrovo.malgrin.reveal1", 70),
                new DuskNet.Cutscene(DuskNet.Cutscene.ARRIVAL, p.getId()),
                new DuskNet.Telegraph(7, 1.5f, -2.25f, 3f, 2.6f, 32), new DuskNet.Shake(0.8f, 30),
                new DuskNet.Hint("hint.eyes", 140), new DuskNet.Flash(0.6f, DuskNet.Flash.HIT));
        try {
            // The cast is needed only because the list is typed List<Object>.
            sent.forEach(x -> DuskNet.send(p, (CustomPacketPayload) x));
            // List equality checks order and count, so all six must arrive, in send order, with
            // nothing extra.
            assertEquals(sent, ClientPlayNetworking.RECEIVED);
            assertTrue(DialogueHud.speakingMalgrin());
            assertEquals(DuskNet.Cutscene.ARRIVAL, Cutscenes.kind());
            long now = Minecraft.getInstance().level.getGameTime();
            // The telegraph keeps its fields and gains a start at the current game time and an end
            // 32 ticks later; at game time 1000 that is (1000, 1032).
            assertEquals(List.of(new CreatureRenderer.Telegraph(7, 1.5f, -2.25f, 3f, 2.6f, now, now + 32)),
                    CreatureRenderer.TELEGRAPHS);
            assertEquals(0.8f, DuskClient.shake);
            assertEquals("hint.eyes", DuskClient.hintKey);
            assertEquals(140, DuskClient.hintTicks);
            assertEquals(0.6f, DuskAtmosphere.flash);

            // A CLOUD_CATCH flash sets the whiteout and the caught hint instead, so flash stays at
            // the earlier 0.6.
            DuskNet.send(p, new DuskNet.Flash(0.2f, DuskNet.Flash.CLOUD_CATCH));
            assertEquals(1f, DuskAtmosphere.whiteout);
            assertEquals("hint.caught", DuskClient.hintKey);
            assertEquals(0.6f, DuskAtmosphere.flash, "a catch is a whiteout, not a flash");
        } finally {
            // Runs even when an assertion fails, so the arrival cutscene and telegraph do not leak
            // into later tests.
            Cutscenes.start(0, -1);
            CreatureRenderer.TELEGRAPHS.clear();
        }
    }

    @Test
    void codecsWriteFieldsInOrder() {
        // The non-ASCII name checks that the string survives UTF-8 encoding.
        var buf = encode(DuskNet.Dialogue.CODEC, new DuskNet.Dialogue("Mälgrin", "norrovo.malgrin.reveal1", 300));
        assertEquals("Mälgrin", ByteBufCodecs.STRING_UTF8.decode(buf));
        assertEquals("norrovo.malgrin.reveal1", ByteBufCodecs.STRING_UTF8.decode(buf));
        assertEquals(300, ByteBufCodecs.VAR_INT.decode(buf));
        // No bytes may be left over, so the codec writes exactly these three fields.
        assertFalse(buf.isReadable());

        // A negative id still round-trips through VAR_INT, while the four floats are plain 4-byte
        // values read with readFloat.
        buf = encode(DuskNet.Telegraph.CODEC, new DuskNet.Telegraph(-1, 1.5f, -2.25f, 3f, 2.6f, 32));
        assertEquals(-1, ByteBufCodecs.VAR_INT.decode(buf));
        for (float f : new float[] { 1.5f, -2.25f, 3f, 2.6f }) assertEquals(f, buf.readFloat());
        assertEquals(32, ByteBufCodecs.VAR_INT.decode(buf));
        assertFalse(buf.isReadable());
    }

    @Test
    void sendNearReachesOnlyPlayersStrictlyInsideTheRadius() {
        ServerPlayer p = Host.start(Level.OVERWORLD, 0.5, 100, 0.5);
        Host.tick(1);
        ClientPlayNetworking.RECEIVED.clear();
        // The source point is exactly 10 blocks east of the player.
        Vec3 from = p.position().add(10, 0, 0);
        // At a radius of exactly 10 the player is not reached, so the distance check is strictly
        // less than the radius.
        DuskNet.sendNear(p.level(), from, 10, new DuskNet.Shake(0.1f, 1));
        assertEquals(List.of(), ClientPlayNetworking.RECEIVED, "exactly at the radius: skipped");
        DuskNet.sendNear(p.level(), from, 10.01, new DuskNet.Shake(0.1f, 1));
        assertEquals(List.of(new DuskNet.Shake(0.1f, 1)), ClientPlayNetworking.RECEIVED);
    }
}
