package dev.norrovo.client.render;

import static dev.norrovo.registry.DuskEntities.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import dev.norrovo.Host;
import dev.norrovo.boss.WhaleDirector;
import dev.norrovo.client.render.voxel.MalgrinModel;
import dev.norrovo.client.render.voxel.Mats;
import dev.norrovo.client.render.voxel.VoxelMesh;
import dev.norrovo.client.render.voxel.WhaleModel;
import dev.norrovo.entity.*;
import dev.norrovo.net.DuskNet;
import dev.norrovo.world.DuskDimension;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.stream.IntStream;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.*;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.entity.EntitySpawnReason;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class CreatureRendererTest {
    static final Minecraft MC = Minecraft.getInstance();

    /** Draws as LevelRendererMixin does; returns the pass. */
    static RenderPass drawLevel() {
        var t = MC.getMainRenderTarget();
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "Norrovo level",
                t.getColorTextureView(), Optional.empty(), t.getDepthTextureView(), OptionalDouble.empty())) {
            // Same draw order as LevelRendererMixin: cloud sea, then creatures, then the beam.
            DuskSkyRenderer.renderCloudSea(pass);
            CreatureRenderer.render(pass);
            BeamRenderer.render(pass, MC.gameRenderer.mainCamera().position());
            return pass;
        }
    }

    static long voxels(RenderPass pass) {
        return pass.draws.stream().filter(d -> d.pipeline() == CreatureRenderer.VOXEL).count();
    }

    static Matrix4f model(RenderPass.Draw d) { // ModelViewMat, first in DynamicTransforms
        var b = ((GpuBufferSlice) d.uniforms().get("DynamicTransforms")).buffer().contents();
        float[] m = new float[16];
        // Reads 16 floats at 4 bytes each, column-major, which is the order Matrix4f.set(float[])
        // takes.
        for (int i = 0; i < 16; i++) m[i] = b.getFloat(i * 4);
        return new Matrix4f().set(m);
    }

    static float beamRed(RenderPass pass) { // the core layer's colour
        var d = pass.draws.stream().filter(x -> x.pipeline() == BeamRenderer.BEAM).toList();
        assertEquals(3, d.size());
        // Byte 64 is the first float after the 64-byte ModelViewMat, which is the colour's red.
        return ((GpuBufferSlice) d.get(0).uniforms().get("DynamicTransforms")).buffer().contents().getFloat(64);
    }

    @Test // job 17: whale, Malgrin and rings from the voxel meshes, the cloud sea, and the bell's beam
    void voxelCreaturesRingsAndBeam() {
        WhaleDirector.reset();
        CreatureRenderer.TELEGRAPHS.clear();
        var p = Host.start(DuskDimension.LEVEL, 3.5, 121, 5.5);
        Host.tick(30);
        CreatureRenderer.prepare(); // as GameRendererMixin, each active frame
        BeamRenderer.prepare();
        assertTrue(WhaleModel.body.vertexCount > 0 && MalgrinModel.body.vertexCount % 6 == 0);
        RenderPass pass = drawLevel();
        // whale: body, fins, flukes; Malgrin: body, jaw, 8 eyes, great eye, 4 arms of 10 segments
        assertEquals(4 + 51, voxels(pass));
        assertEquals(0.75f, beamRed(pass), 1e-6); // amber while the whale is corrupted
        // the flukes lean with the tail root's tangent: body, two fins, then the flukes
        var vox = pass.draws.stream().filter(d -> d.pipeline() == CreatureRenderer.VOXEL).map(CreatureRendererTest::model).toList();
        // The body's inverse times the flukes' matrix leaves the flukes' transform relative to the
        // body. atan2(m01, m00) is its turn about z.
        Matrix4f lean = vox.get(0).invert(new Matrix4f()).mul(vox.get(3));
        // The wave's slope at the flukes' root moves with DuskAtmosphere.seconds, so it is
        // computed from the same clock.
        double slope = 0.9 * 0.16 * Math.cos(-24.5f * 0.16 - DuskAtmosphere.seconds * 1.4) * 1.6;
        assertEquals(Math.atan(slope), Math.atan2(lean.m01(), lean.m00()), 1e-4);
        // the first (odd-radius) tentacle segments show glow studs on their +z side face
        int seg = MalgrinModel.SEGMENTS[0].vertexCount;
        var studs = pass.draws.stream().filter(d -> d.vertexCount() == seg).map(d -> {
            var b = d.vertexBuffers().get(0).buffer().contents();
            return IntStream.range(0, seg).filter(v -> b.get(v * VoxelMesh.STRIDE + 21) == Mats.TENTACLE_GLOW - 1
                    && b.get(v * VoxelMesh.STRIDE + 26) == 127).count();
        }).toList();
        // Exactly 8 draws share the first segment's vertex count, and each of them must carry
        // studs.
        assertTrue(studs.size() == 8 && !studs.contains(0L), "studs " + studs);

        SkyWhale w = WhaleDirector.whale(Host.level(DuskDimension.LEVEL));
        DuskNet.send(p, new DuskNet.Telegraph(w.getId(), 0, 5, 0, 2.6f, 10));
        // A telegraph adds two rings to the 55 base draws.
        assertEquals(57, voxels(drawLevel())); // outer and inner ring
        Host.tick(11);
        // After its 10 ticks run out, the ring is gone from the draws.
        assertEquals(55, voxels(drawLevel()));
        assertTrue(CreatureRenderer.TELEGRAPHS.isEmpty()); // expired rings are dropped

        // At a corruption of 0.2 the whale draws as freed: a saddle is added and the beam's colour
        // changes.
        w.setCorruption(0.2f);
        Host.tick(1);
        RenderPass freed = drawLevel();
        assertEquals(56, voxels(freed)); // the saddle appears
        assertEquals(0.1225f, beamRed(freed), 1e-6); // and the beam turns blue
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<RenderType> pose(EntityRenderer r, net.minecraft.world.entity.Entity e, float partial) {
        return ((LivingEntityRenderer) r).submit((net.minecraft.client.renderer.entity.state.LivingEntityRenderState) r.createRenderState(e, partial));
    }

    @Test // model layers and renderers: flap and curl eased by the partial tick, glow layers, shard and no-op renderers
    void modelLayersAndRenderers() {
        Host.start(DuskDimension.LEVEL, 3.5, 121, 5.5);
        Host.tick(1);
        Duskray ray = DUSKRAY.create(MC.level, EntitySpawnReason.LOAD);
        ray.flapO = 0;
        ray.flap = 2;
        var rr = (LivingEntityRenderer<?, ?, ?>) EntityRendererRegistry.create(DUSKRAY);
        List<RenderType> types = pose(rr, ray, 0.5f);
        assertEquals(List.of("entity_cutout", "eyes"), types.stream().map(RenderType::name).toList());
        assertEquals("textures/entity/duskray_glow.png", types.get(1).texture().getPath());
        var body = rr.getModel().root().getChild("body");
        // The flap eases from 0 to 2 at partial 0.5, giving 1, so the wing's zRot is sin(1) ×
        // 0.42.
        assertEquals((float) Math.sin(1) * 0.42f, body.getChild("left_wing").zRot, 1e-5); // flap 1 at half a tick

        Shardback sb = SHARDBACK.create(MC.level, EntitySpawnReason.LOAD);
        sb.curlAmountO = sb.curlAmount = 1;
        // Half a block since the last tick reads as walking, yet a full curl still suppresses the
        // stride.
        sb.xo = sb.getX() - 0.5; // walking
        var sr = (LivingEntityRenderer<?, ?, ?>) EntityRendererRegistry.create(SHARDBACK);
        pose(sr, sb, 1f);
        var sbody = sr.getModel().root().getChild("body");
        assertEquals(-1.6f, sbody.getChild("leg0").zRot, 1e-6); // legs folded in
        assertEquals(0f, sbody.getChild("leg1").xRot, 1e-6); // no stride while curled

        var shard = (ThrownItemRenderer<?>) EntityRendererRegistry.create(CRYSTAL_SHARD);
        assertTrue(shard.scale == 1.2f && shard.fullBright);
        assertInstanceOf(NoopRenderer.class, EntityRendererRegistry.create(SKY_WHALE));
        assertInstanceOf(NoopRenderer.class, EntityRendererRegistry.create(MALGRIN));
    }
}
