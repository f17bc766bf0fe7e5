/*
 * Packs one std140 uniform block on every call to update or setLevelMatrices and makes it the
 * global settings uniform. Each entry point stores its own inputs in static fields and then calls
 * write, so the block always combines the latest values from both. The atmosphere fields are read
 * from DuskAtmosphere at write time, so its update must run before the write that should carry
 * them. Until setLevelMatrices is first called, both matrices are JOML identity matrices.
 */
package dev.norrovo.client.render;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;

import dev.norrovo.world.IslandLayout;

import java.nio.ByteBuffer;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.lwjgl.system.MemoryStack;

/**
 * Builds and binds the {@code Globals} uniform buffer from our own code:
 * vanilla's fields followed by the Isle's camera matrices and atmosphere.
 *
 * Layout (std140):
 *  [0..48)    vanilla Globals: camera block pos, glint, camera offset, game time,
 *             screen size, menu blur, RGSS flag
 *  [48..112)  inverse view-projection
 *  [112..176) view-projection
 *  [176..192) camera position + active flag
 *  [192..336) atmosphere: sun, key light, zenith, horizon, ambient, fog,
 *             events, grade, moon
 */
public final class DuskGlobals {
    /** Bytes taken by vanilla's own Globals fields. */
    public static final int VANILLA_SIZE = 48;
    /**
     * Must equal the bytes write puts: 48 vanilla, plus two 64-byte matrices, plus ten 16-byte
     * vec4s, which gives 48 + 128 + 160 = 336.
     */
    public static final int SIZE = 336;

    private static GpuBuffer buffer;
    private static int width;
    private static int height;
    private static int menuBlur;
    private static double glint;
    private static long gameTime;
    private static float partial;
    private static Vec3 cameraPos = Vec3.ZERO;
    private static boolean rgss;
    private static final Matrix4f viewProj = new Matrix4f();
    private static final Matrix4f invViewProj = new Matrix4f();

    private DuskGlobals() {
    }

    private static GpuBuffer buffer() {
        // Created on first use and again whenever the held buffer has been closed. Its size is
        // SIZE, so the whole block fits in one upload.
        if (buffer == null || buffer.isClosed())
            buffer = RenderSystem.getDevice().createBuffer(() -> "Norrovo Globals UBO", 0x88, SIZE);
        return buffer;
    }

    /** Stores the vanilla globals and camera position, then rewrites the buffer. */
    public static void update(int w, int h, double glintAlpha, long time, float partialTicks, int blur, Vec3 cam, boolean useRgss) {
        width = w;
        height = h;
        glint = glintAlpha;
        gameTime = time;
        partial = partialTicks;
        menuBlur = blur;
        cameraPos = cam;
        rgss = useRgss;
        write();
    }

    public static Matrix4f viewProjection() {
        // Returns a copy, so callers cannot change the stored matrix that write uploads.
        return new Matrix4f(viewProj);
    }

    /** Sets the level view-projection and its inverse, then rewrites the buffer. */
    public static void setLevelMatrices(Matrix4f projection, Matrix4f viewRotation) {
        // JOML multiplies on the right, so the result is projection × viewRotation and applies the
        // view rotation to a vector first.
        viewProj.set(projection).mul(viewRotation);
        // The inverse is stored next to the forward matrix so that shaders can map screen
        // positions back into view space without inverting per pixel.
        viewProj.invert(invViewProj);
        write();
    }

    private static void write() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // Flooring gives the block the camera sits in, for example x = -0.5 → -1. The offset
            // put next is block minus camera, -1 - (-0.5) = -0.5, so each offset component lies in
            // (-1, 0].
            int cx = Mth.floor(cameraPos.x);
            int cy = Mth.floor(cameraPos.y);
            int cz = Mth.floor(cameraPos.z);
            // The time float wraps the day, for example 30000 ticks with partial 0.5 gives 6000.5
            // / 24000 ≈ 0.25.
            Std140Builder b = Std140Builder.onStack(stack, SIZE)
                    // --- vanilla layout ---
                    .putIVec3(cx, cy, cz)
                    .putFloat((float) glint)
                    .putVec3((float) (cx - cameraPos.x), (float) (cy - cameraPos.y), (float) (cz - cameraPos.z))
                    .putFloat((gameTime % 24000L + partial) / 24000.0f)
                    .putVec2(width, height)
                    .putInt(menuBlur)
                    .putInt(rgss ? 1 : 0)
                    // --- ours ---
                    .putMat4f(invViewProj)
                    .putMat4f(viewProj)
                    .putVec4((float) cameraPos.x, (float) cameraPos.y, (float) cameraPos.z, DuskAtmosphere.active ? 1.0f : 0.0f)
                    // 192
                    .putVec4(DuskAtmosphere.sunDir.x, DuskAtmosphere.sunDir.y, DuskAtmosphere.sunDir.z, DuskAtmosphere.sunVisible)
                    .putVec4(DuskAtmosphere.keyColor.x, DuskAtmosphere.keyColor.y, DuskAtmosphere.keyColor.z, DuskAtmosphere.keyIntensity)
                    // 224
                    .putVec4(DuskAtmosphere.zenith.x, DuskAtmosphere.zenith.y, DuskAtmosphere.zenith.z, DuskAtmosphere.night)
                    .putVec4(DuskAtmosphere.horizon.x, DuskAtmosphere.horizon.y, DuskAtmosphere.horizon.z, DuskAtmosphere.seconds)
                    // 256
                    .putVec4(DuskAtmosphere.ambient.x, DuskAtmosphere.ambient.y, DuskAtmosphere.ambient.z, IslandLayout.CLOUD_TOP)
                    .putVec4(DuskAtmosphere.fog.x, DuskAtmosphere.fog.y, DuskAtmosphere.fog.z, DuskAtmosphere.fogDensity)
                    // 288
                    .putVec4(DuskAtmosphere.fall, DuskAtmosphere.whiteout, DuskAtmosphere.corruption, DuskAtmosphere.flash)
                    .putVec4(DuskAtmosphere.letterbox, DuskAtmosphere.vignette, DuskAtmosphere.exposure, DuskAtmosphere.weather)
                    // 320
                    .putVec4(DuskAtmosphere.moonDir.x, DuskAtmosphere.moonDir.y, DuskAtmosphere.moonDir.z, DuskAtmosphere.aurora);
            // The bytes live on the MemoryStack frame opened above, so the upload below must
            // happen before the try block pops it.
            ByteBuffer data = b.get();
            GpuBuffer buf = buffer();
            // Writes over the whole buffer, so nothing from a previous frame survives.
            RenderSystem.getDevice().createCommandEncoder().writeToBuffer(buf.slice(), data);
            // Passes that later call bindDefaultUniforms pick up this buffer.
            RenderSystem.setGlobalSettingsUniform(buf);
        }
    }
}
