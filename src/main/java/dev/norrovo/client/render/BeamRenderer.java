/*
 * Draws a vertical light pillar at the Ruins bell through its own additive pipeline. prepare()
 * uploads a fixed 36-vertex box into the shared box buffer once, and render() does nothing until
 * that has happened. Each frame render() picks a cyan or an amber tint depending on whether any
 * sky whale the client level renders has corruption below 0.5. It then draws the same box three
 * times, each wider and dimmer than the last, with its own dynamic-transform uniforms.
 */
package dev.norrovo.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.norrovo.Norrovo;
import dev.norrovo.entity.SkyWhale;
import dev.norrovo.world.Ruins;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.system.MemoryUtil;

/** The light-pillar above the Ruins' bell: a tall additive box drawn in three layers, tinted by whether any whale
 *  has been freed. */
public final class BeamRenderer {

    private BeamRenderer() {}

    /**
     * Face culling is off, so a camera standing inside the pillar still sees its faces, and
     * additive blending makes the three overlapping layers brighten each other.
     */
    public static final RenderPipeline BEAM = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
            .withLocation(Norrovo.id("pipeline/beam"))
            .withVertexShader(Norrovo.id("core/beam"))
            .withFragmentShader(Norrovo.id("core/beam"))
            .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
            .withVertexBinding(0, DefaultVertexFormat.POSITION)
            .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
            .withCull(false)
            .withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE))
            .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
            .build());

    /**
     * Local height of the box in blocks, from y 0 up to 320. It is also sent to the shader as the
     * fourth colour component.
     */
    private static final float HEIGHT = 320;
    /**
     * Null until prepare() runs; render() returns early while it is null.
     */
    private static GpuBuffer box;

    /**
     * Each corner index i encodes its position in bits: bit 0 selects x -1/+1, bit 1 selects y
     * 0/HEIGHT and bit 2 selects z -1/+1. For example, i = 6 (binary 110) gives (-1, 320, 1).
     */
    public static void prepare() {
        if (box != null) return;
        float[][] c = new float[8][];
        for (int i = 0; i < 8; i++)
            c[i] = new float[] {(i & 1) == 0 ? -1 : 1, (i & 2) == 0 ? 0 : HEIGHT, (i & 4) == 0 ? -1 : 1};
        // Six quads of corner indices, one per face of the box.
        int[][] faces = {{0,1,3,2},{4,6,7,5},{0,4,5,1},{2,3,7,6},{0,2,6,4},{1,5,7,3}};
        // Each quad is split into the triangles (f0,f1,f2) and (f0,f2,f3), giving 6 faces × 6
        // vertices = 36 vertices of three 4-byte floats, 432 bytes in all.
        ByteBuffer buf = MemoryUtil.memAlloc(36 * 12).order(ByteOrder.nativeOrder());
        for (int[] f : faces)
            for (int idx : new int[] {f[0], f[1], f[2], f[0], f[2], f[3]})
                buf.putFloat(c[idx][0]).putFloat(c[idx][1]).putFloat(c[idx][2]);
        // Flip so the upload reads from position 0 up to the bytes written.
        buf.flip();
        box = RenderSystem.getDevice().createBuffer(() -> "Norrovo beam", 32, buf);
        // memAlloc memory is not garbage-collected, so it is freed by hand once createBuffer has
        // returned.
        MemoryUtil.memFree(buf);
    }

    public static void render(RenderPass pass, Vec3 cam) {
        Minecraft mc = Minecraft.getInstance();
        if (box == null || mc.level == null) return;
        // Set when any rendered whale has corruption below 0.5, the same threshold
        // CreatureRenderer uses to show the saddle.
        boolean freed = false;
        for (Entity e : mc.level.entitiesForRendering())
            if (e instanceof SkyWhale w && w.corruption() < 0.5f) {
                freed = true;
            }
        Vector4f color = freed ? new Vector4f(0.35f, 0.85f, 1.0f, 1) : new Vector4f(1.0f, 0.78f, 0.42f, 1);
        // The freed cyan is dimmed harder: freed gives (0.35·0.35, 0.85·0.35, 1.0·0.35) ≈ (0.12,
        // 0.30, 0.35), while amber × 0.75 ≈ (0.75, 0.59, 0.32).
        float strength = freed ? 0.35f : 0.75f;
        color.mul(strength, strength, strength, 1);
        color.w = HEIGHT;

        // Camera-relative centre of the bell block, raised 1.2 above its base. The offsets are
        // taken in double before the cast, so large world coordinates keep their precision.
        double x = Ruins.BELL.getX() + 0.5 - cam.x;
        double y = Ruins.BELL.getY() + 1.2 - cam.y;
        double z = Ruins.BELL.getZ() + 0.5 - cam.z;

        RenderSystem.bindDefaultUniforms(pass);
        pass.setPipeline(RenderSystem.getCompiledPipeline(BEAM));
        // core, halo, wide soft glow
        for (float[] layer : new float[][] {{0.55f, 1.0f}, {1.6f, 0.45f}, {3.6f, 0.18f}}) {
            // layer[0] widens only x and z. The box is 2 wide, so the core is 1.1 blocks across
            // and the glow 7.2; layer[1] scales the brightness (1.0, 0.45, 0.18).
            Matrix4f m = new Matrix4f().translation((float) x, (float) y, (float) z).scale(layer[0], 1, layer[0]);
            Vector4f c = new Vector4f(color.x * layer[1], color.y * layer[1], color.z * layer[1], HEIGHT);
            GpuBufferSlice slice = RenderSystem.getDynamicUniforms()
                    .writeTransform(m, c, new Vector3f(1, 0, 0), new Matrix4f());
            pass.setUniform("DynamicTransforms", slice);
            pass.setVertexBuffer(0, box.slice());
            // 36 vertices and one instance, the whole box uploaded by prepare().
            pass.draw(36, 1, 0, 0);
        }
    }
}
