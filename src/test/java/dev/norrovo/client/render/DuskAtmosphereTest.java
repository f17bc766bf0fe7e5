/*
 * Drives the static state of DuskAtmosphere through its update method and checks what reaches the
 * GPU side: the bytes DuskGlobals writes into the "Norrovo Globals UBO" buffer and the pass
 * DuskSkyRenderer records. The first test follows one frame in the order the game's hooks call it:
 * atmosphere update, globals upload, matrix capture, then the sky draw. The second pins the day
 * phase through at() and reads the values the key curve and the event ramps produce, then checks
 * that an update outside Dusk leaves them as they were. The fields are static and shared between
 * tests, so the second test zeroes the ramp targets at its end.
 */
package dev.norrovo.client.render;

import static dev.norrovo.client.render.DuskAtmosphere.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import dev.norrovo.Host;
import dev.norrovo.world.DuskDimension;
import java.nio.ByteBuffer;
import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class DuskAtmosphereTest {
    /**
     * Pins the phase for a single update and then sets forcedPhase back to -1. The second argument
     * is the time step, and it is zero here, so the event ramps do not advance.
     */
    static void at(float p) {
        forcedPhase = p;
        update(0f, 0f);
        forcedPhase = -1;
    }

    /**
     * Reads 16 floats, 4 bytes apart, starting at byte offset at, and loads them through JOML's
     * set(float[]), which takes column-major order.
     */
    static Matrix4f mat(ByteBuffer b, int at) {
        float[] f = new float[16];
        for (int i = 0; i < 16; i++) f[i] = b.getFloat(at + 4 * i);
        return new Matrix4f().set(f);
    }

    @Test // job 14: the frame update, the Globals uniform, the projection capture and the sky passes
    void atmosphereGlobalsAndSkyPasses() {
        Host.start(DuskDimension.LEVEL, 3.5, 121, 5.5);
        Host.tick(3);
        update(0.5f, 0.05f); // as GameRendererMixin.update
        assertTrue(active); // the post pass is queued while active
        // The phase is (game time mod 24000 + partial tick) / 24000. For example, game time 6000
        // gives 6000.5 / 24000, about 0.25002.
        assertEquals((Minecraft.getInstance().level.getGameTime() % 24000 + 0.5) / 24000.0, phase, 1e-6);

        var dev = RenderSystem.getDevice();
        DuskGlobals.update(854, 480, 0.5, 30000, 0.5f, 3, new Vec3(10.25, 130.5, -3.75), true); // as GlobalSettingsUniformMixin
        Matrix4f proj = new Matrix4f().perspective(1.2f, 1.78f, 0.05f, 1000f), view = new Matrix4f().rotationY(0.3f);
        DuskGlobals.setLevelMatrices(proj, view); // as GameRendererMixin.captureProjection
        var buf = dev.buffers.stream().filter(b -> b.label.equals("Norrovo Globals UBO")).reduce((a, b) -> b).orElseThrow();
        ByteBuffer b = buf.contents();
        // The camera position is floored, not truncated: 10.25 becomes 10, 130.5 becomes 130 and
        // -3.75 becomes -4. The 3 and the true flag follow at offsets 40 and 44, with true stored
        // as 1.
        assertArrayEquals(new int[] {10, 130, -4, 3, 1}, new int[] {b.getInt(0), b.getInt(4), b.getInt(8), b.getInt(40), b.getInt(44)});
        // The game time of 30000 folds to 6000 within the 24000-tick day, and the partial tick
        // adds 0.5.
        assertEquals(6000.5f / 24000f, b.getFloat(28), 1e-7);
        Matrix4f vp = new Matrix4f(proj).mul(view);
        assertEquals(vp, DuskGlobals.viewProjection());
        assertEquals(vp, mat(b, 112));
        // Offset 48 holds the inverse of view-projection: multiplied by vp, it gives the identity
        // matrix within 1e-4.
        assertTrue(mat(b, 48).mul(vp).equals(new Matrix4f(), 1e-4f));
        assertEquals(1f, b.getFloat(188)); // active flag after the camera position
        assertEquals(fogDensity, b.getFloat(284));

        DuskSkyRenderer.renderSky(Minecraft.getInstance().getMainRenderTarget()); // as SkyRendererMixin
        // The sky pass is the last pass recorded on the device. Its draw must bind the same
        // Globals buffer that was just checked.
        var sky = dev.passes.get(dev.passes.size() - 1);
        var draw = sky.draws.get(0);
        assertEquals(3, draw.vertexCount());
        assertSame(DuskPipelines.SKY, draw.pipeline());
        assertSame(buf, ((GpuBufferSlice) draw.uniforms().get("Globals")).buffer());
    }

    @Test // the day curve between keys, the wrap at 1, the haze boost and the event ramps; off Dusk nothing moves
    void keySegmentsAndRamps() {
        Host.start(DuskDimension.LEVEL, 3.5, 121, 5.5);
        Host.tick(1);
        hazeBoost = 0;
        at(0.18f); // on a key
        assertEquals(0.0032f, fogDensity, 1e-7);
        // Half way between 0.27 and 0.33, smoothstep gives 0.5. The checked values are the ones
        // blended at that point.
        at(0.30f); // half way into 0.27..0.33 (smoothstep 0.5): sun at -1.5 degrees
        assertEquals(0.16f, night, 1e-5);
        assertEquals(Math.sin(Math.toRadians(-1.5)), sunDir.y, 1e-5);
        assertEquals(0.00725f, sunVisible, 1e-5);
        at(0.5f); // full night held from 0.40 to 0.62
        assertEquals(1f, night);
        at(0.9999f); // wraps onto the first key
        assertEquals(0.82f, keyIntensity, 1e-4);
        hazeBoost = 0.5f;
        at(0f);
        // With hazeBoost at 0.5, the phase-0 density of 0.0030 comes out 1.8 times larger.
        assertEquals(0.0030f * 1.8f, fogDensity, 1e-7);
        hazeBoost = 0;

        fall = whiteout = corruption = letterbox = 0;
        targetFall = targetWhiteout = targetCorruption = targetLetterbox = flash = 1;
        // Each ramp moves by 1 - exp(-rate * dt). With dt = 0.25 the rates are 3 for fall, 2.2 for
        // whiteout, 1.2 for corruption and 2.5 for letterbox. flash instead falls linearly, by
        // 0.55 per step, and the next step clamps it at 0.
        update(0f, 0.25f);
        assertEquals(1 - Math.exp(-0.75), fall, 1e-6);
        assertEquals(1 - Math.exp(-0.55), whiteout, 1e-6);
        assertEquals(1 - Math.exp(-0.3), corruption, 1e-6);
        assertEquals(1 - Math.exp(-0.625), letterbox, 1e-6);
        assertEquals(0.45f, flash, 1e-6);
        update(0f, 0.25f);
        assertEquals(0f, flash);

        Host.start(Level.OVERWORLD, 0.5, 100, 0.5);
        Host.tick(1);
        float was = fall;
        // An update on the Overworld clears active, but it leaves the key values and the ramps
        // untouched.
        at(0.5f);
        assertFalse(active);
        assertEquals(0.82f, keyIntensity, 1e-4); // kept from the last Dusk frame
        assertEquals(was, fall);
        // Clears the targets so that no test running later starts with event ramps pending.
        targetFall = targetWhiteout = targetCorruption = targetLetterbox = 0;
    }
}
