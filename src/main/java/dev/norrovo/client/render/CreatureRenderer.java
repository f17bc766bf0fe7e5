/*
 * Renders sky whales, the Malgrin riding a whale, and telegraph rings attached to whales, all
 * through one textured voxel pipeline. prepare() must have built the meshes, or render() draws
 * nothing. render() collects whales and Malgrins from the client level and binds the pipeline and
 * atlas once. It then draws each part by chaining matrix transforms onto whaleMatrix and passing
 * per-draw shader parameters through drawMesh. Malgrins are placed on their whale's matrix, and
 * rings come from the shared TELEGRAPHS list in whale-local coordinates; drawTelegraphs removes
 * entries from that list once they have expired.
 */
package dev.norrovo.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.norrovo.Norrovo;
import dev.norrovo.client.hud.DialogueHud;
import dev.norrovo.client.render.voxel.MalgrinModel;
import dev.norrovo.client.render.voxel.Mats;
import dev.norrovo.client.render.voxel.VoxelMesh;
import dev.norrovo.client.render.voxel.WhaleModel;
import dev.norrovo.entity.Malgrin;
import dev.norrovo.entity.SkyWhale;
import dev.norrovo.entity.WhaleBody;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Draws the sky whales and the Malgrin from voxel part meshes through the voxel pipeline, as a chain of
 *  translate/rotate matrices per part. Also draws the telegraph rings. */
public final class CreatureRenderer {

    private CreatureRenderer() {}

    /**
     * Uses the same dynamic-transform layout as the beam plus one sampler, with default depth and
     * colour state and no culling, so the open-sided voxel parts show from both sides.
     */
    public static final RenderPipeline VOXEL = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
            .withLocation(Norrovo.id("pipeline/voxel"))
            .withVertexShader(Norrovo.id("core/voxel"))
            .withFragmentShader(Norrovo.id("core/voxel"))
            .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withVertexBinding(0, VoxelMesh.FORMAT)
            .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
            .withCull(false)
            .withColorTargetState(ColorTargetState.DEFAULT)
            .withDepthStencilState(DepthStencilState.DEFAULT)
            .build());

    private static final Identifier ATLAS = Norrovo.id("textures/entity/voxel_atlas.png");

    /**
     * Guards prepare() so the meshes are built only once.
     */
    private static boolean built;

    /** A queued ring on a whale, shown until the game time passes {@code end}. */
    public record Telegraph(int whaleId, float lx, float ly, float lz, float radius, long start, long end) {}

    /**
     * Shared mutable list; drawTelegraphs removes each ring once the game time passes its end
     * tick.
     */
    public static final List<Telegraph> TELEGRAPHS = new ArrayList<>();

    public static void init() {}

    /**
     * The atlas lookup runs before the built check, so it happens on every call, not only on the
     * first.
     */
    public static void prepare() {
        Minecraft.getInstance().getTextureManager().getTexture(ATLAS);
        if (built) return;
        built = true;
        WhaleModel.build();
        MalgrinModel.build();
        unitRing = VoxelMesh.build("telegraph ring", (x, y, z) -> {
            if (y != 0) return 0;
            // Distance from the voxel centre, normalised by 40. Voxels with 0.88 < d ≤ 1 form the
            // band. For x = 37, z = 0, d = 37.5/40 ≈ 0.94, which is kept; for x = 30, d ≈ 0.76,
            // which is empty.
            float d = (float) Math.sqrt((x + 0.5f) * (x + 0.5f) + (z + 0.5f) * (z + 0.5f)) / 40f;
            return d <= 1 && d > 0.88f ? Mats.RING : 0;
        }, -41, 0, -41, 41, 1, 41, 0.025f, 0, 0, 0);
    }

    /**
     * Null until prepare(); drawMesh skips null meshes, so rings are then simply not drawn.
     */
    private static VoxelMesh unitRing;

    public static void render(RenderPass pass) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;
        List<SkyWhale> whales = new ArrayList<>();
        List<Malgrin> malgrins = new ArrayList<>();
        for (Entity e : level.entitiesForRendering()) {
            if (e instanceof SkyWhale w) whales.add(w);
            else if (e instanceof Malgrin m) malgrins.add(m);
        }
        // With no whales and no telegraphs nothing is drawn, not even Malgrins, which in any case
        // need a whale to attach to.
        if (whales.isEmpty() && TELEGRAPHS.isEmpty()) return;
        if (!built) return;

        // The partial tick interpolates positions and rotations between the last two game ticks.
        // Time-driven animation uses DuskAtmosphere.seconds instead.
        float partial = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        Vec3 cam = mc.gameRenderer.mainCamera().position();
        float time = DuskAtmosphere.seconds;

        AbstractTexture atlas = mc.getTextureManager().getTexture(ATLAS);
        RenderSystem.bindDefaultUniforms(pass);
        pass.setPipeline(RenderSystem.getCompiledPipeline(VOXEL));
        // The atlas is bound once and serves every mesh drawn in this pass.
        pass.setUniform("Sampler0", atlas.getTextureView(), atlas.getSampler());

        for (SkyWhale w : whales) {
            Matrix4f m = whaleMatrix(w, partial, cam);
            float corruption = w.corruption();
            // Swim strength, passed to the shader only for the body. The flukes below use it so
            // their lean follows the same wave.
            float swim = 0.9f;
            drawMesh(pass, WhaleModel.body, m, time, swim, corruption, 0, 0, 0);

            // One shared flap angle, added on the left fin and subtracted on the right, so the
            // fins mirror each other.
            float flap = (float) Math.sin(time * 1.4 + 1.2) * 0.22f;
            // fins hinge at the flanks and flap in opposite directions
            Matrix4f fl = new Matrix4f(m).translate(12, -2.5f, 6.6f).rotateX( 0.55f + flap).rotateZ(0.25f);
            drawMesh(pass, WhaleModel.finLeft,  fl, time, 0, corruption, 1, 0, 0);
            Matrix4f fr = new Matrix4f(m).translate(12, -2.5f, -6.6f).rotateX(-0.55f - flap).rotateZ(0.25f);
            drawMesh(pass, WhaleModel.finRight, fr, time, 0, corruption, 1, 0, 0);
            // Flukes follow the body's sway: sample its displacement and slope at the tail root so they lean with it.
            float tx = -24.5f, tailWeight = 1.0f;
            // Slope is the x-derivative of disp: 0.16 × the cosine term. atan(slope) is the
            // tangent angle. At time 0, disp ≈ 0.9·0.70·1.6 ≈ 1.01 and slope ≈
            // 0.9·0.16·(−0.71)·1.6 ≈ −0.16 rad.
            float disp  = swim * (float) Math.sin(tx * 0.16 - time * 1.4) * tailWeight * 1.6f;
            float slope = swim * 0.16f * (float) Math.cos(tx * 0.16 - time * 1.4) * 1.6f;
            Matrix4f fk = new Matrix4f(m).translate(tx, WhaleBody.centerY(tx) + disp, 0).rotateZ((float) Math.atan(slope));
            drawMesh(pass, WhaleModel.flukes, fk, time, 0, corruption, 2, 0, 0);

            // The saddle appears once corruption drops below 0.5. Its corruption argument is fixed
            // at 0, so it is never tinted.
            if (corruption < 0.5f) {
                float top = WhaleBody.deckHeight((float) WhaleBody.SADDLE.x, 0);
                drawMesh(pass, WhaleModel.saddle,
                        new Matrix4f(m).translate((float) WhaleBody.SADDLE.x - 0.5f, top, -0.5f), time, 0, 0, 3, 0, 0);
            }
        }

        for (Malgrin mg : malgrins) {
            SkyWhale w = mg.whale();
            if (w == null) continue;
            drawMalgrin(pass, mg, w, partial, cam, time);
        }

        drawTelegraphs(pass, level, partial, cam, time);
    }

    /** The whale's model matrix relative to the camera, from interpolated position, yaw, pitch and roll. */
    public static Matrix4f whaleMatrix(SkyWhale w, float partial, Vec3 cam) {
        // Each coordinate is lerped in double and made camera-relative before being narrowed to
        // float.
        double x = Mth.lerp(partial, w.xo, w.getX()) - cam.x;
        double y = Mth.lerp(partial, w.yo, w.getY()) - cam.y;
        double z = Mth.lerp(partial, w.zo, w.getZ()) - cam.z;
        // rotLerp takes the short way around the ±180° wrap for yaw; pitch and roll use plain
        // lerp.
        float yaw = Mth.rotLerp(partial, w.yRotO, w.getYRot());
        float pitch = Mth.lerp(partial, w.xRotO, w.getXRot());
        float roll = Mth.lerp(partial, w.clientRollO, w.clientRoll);
        double r = Math.toRadians(yaw);
        // Forward is (−sin yaw, cos yaw): yaw 0 faces +Z, and yaw 90 faces −X. The right axis
        // (−fz, fx) is forward turned a quarter turn about Y.
        float fx = (float) -Math.sin(r);
        float fz = (float) Math.cos(r);
        float rx = -fz;
        float rz = fx;
        // local +X points along the facing direction
        Matrix4f basis = new Matrix4f(fx, 0, fz, 0,  0, 1, 0, 0,  rx, 0, rz, 0,  0, 0, 0, 1);
        // Pitch turns about the local Z axis and roll about the local X (body) axis, both after
        // yaw has been applied.
        return new Matrix4f().translation((float) x, (float) y, (float) z)
                .mul(basis)
                .rotateZ((float) Math.toRadians(-pitch))
                .rotateX((float) Math.toRadians(roll));
    }

    /**
     * Packs the shader inputs as vec4(time, swim, corruption, kind) and vec3(flash, glow, 0). Each
     * call writes a fresh dynamic-uniform slice before drawing. The kind codes passed are: body 0,
     * fins 1, flukes 2, saddle and Malgrin body 3, eyes 4, tentacles 5, rings 6.
     */
    private static void drawMesh(RenderPass pass, VoxelMesh mesh, Matrix4f model, float time, float swim,
                                 float corruption, float kind, float flash, float glow) {
        if (mesh == null) return;
        GpuBufferSlice slice = RenderSystem.getDynamicUniforms().writeTransform(
                model, new Vector4f(time, swim, corruption, kind), new Vector3f(flash, glow, 0), new Matrix4f());
        pass.setUniform("DynamicTransforms", slice);
        mesh.draw(pass);
    }

    private static void drawMalgrin(RenderPass pass, Malgrin mg, SkyWhale w, float partial, Vec3 cam, float time) {
        Matrix4f wm = whaleMatrix(w, partial, cam);
        float top = WhaleBody.deckHeight((float) WhaleBody.PARASITE_ROOT.x, 0);
        float myaw = Mth.rotLerp(partial, mg.yRotO, mg.getYRot());
        float wyaw = Mth.rotLerp(partial, w.yRotO, w.getYRot());
        // The Malgrin's yaw relative to its whale, so the facing matrix can be applied after the
        // whale's own rotation.
        double rel = Math.toRadians(myaw - wyaw);
        float lx = (float) Math.cos(rel);
        float lz = (float) Math.sin(rel);
        // Turns the model to the Malgrin's own yaw relative to the whale.
        Matrix4f facing = new Matrix4f(lz, 0, -lx, 0,  0, 1, 0, 0,  lx, 0, lz, 0,  0, 0, 0, 1);
        int phase = mg.phase();
        int st = mg.stateTicks();
        // Dormant sits at 0.25; during reveal the value ramps over 120 ticks, for example st = 60
        // gives 0.5; in any other phase it is 1.
        float rise = phase == Malgrin.DORMANT ? 0.25f : phase == Malgrin.REVEAL ? Mth.clamp((st + partial) / 120f, 0.25f, 1) : 1;
        float wither = phase == Malgrin.DYING ? Mth.clamp((st + partial) / 140f, 0, 1) : 0;
        float sway = (float) Math.sin(time * 0.9) * 0.05f;
        // Dormant gives 0.55 scale and full rise gives 1.0; fully withered shrinks that to 0.45.
        // Meanwhile the root sinks up to 4.5 blocks for a dormant Malgrin and 3 more while dying.
        float scale = (0.4f + 0.6f * rise) * (1 - wither * 0.55f);
        // The death shake fades out as wither approaches 1.
        float shake = phase == Malgrin.DYING ? (float) Math.sin(time * 40) * 0.08f * (1 - wither) : 0;
        Matrix4f base = new Matrix4f(wm)
                .translate((float) WhaleBody.PARASITE_ROOT.x, top - (1 - rise) * 6f - wither * 3f, 0)
                .mul(facing)
                .rotateZ(sway + shake)
                .rotateX(wither * 0.5f)
                .scale(scale);
        // A hurtFlash of 6 maps to 0.8, and 3 maps to 0.4.
        float flash = mg.hurtFlash() > 0 ? mg.hurtFlash() / 6f * 0.8f : 0;
        // The crown-phase glow pulses between 0.2 and 0.8.
        float glow = phase == Malgrin.PHASE_CROWN ? 0.5f + 0.3f * (float) Math.sin(time * 6) : 0;

        drawMesh(pass, MalgrinModel.body, base, time, 0, 1, 3, flash, glow);
        // Jaw idles slowly, opens for attacks, gapes while dying and moves with speech.
        float jawOpen = 0.08f + 0.06f * (float) Math.sin(time * 2.0);
        // Later assignments win, so the order of precedence is speech, then dying, then attack,
        // then the idle motion.
        if (mg.attack() != Malgrin.ATK_NONE) jawOpen = 0.35f;
        if (phase == Malgrin.DYING) jawOpen = 0.6f + 0.2f * (float) Math.sin(time * 9);
        if (DialogueHud.speakingMalgrin()) jawOpen = 0.15f + 0.25f * Math.abs((float) Math.sin(time * 14));
        drawMesh(pass, MalgrinModel.jaw, new Matrix4f(base).translate(0, MalgrinModel.JAW_HINGE_Y, MalgrinModel.JAW_HINGE_Z).rotateX(jawOpen), time, 0, 1, 3, flash, glow);

        // The loop runs over exactly eight eyes; an eye that is no longer alive is not drawn.
        for (int i = 0; i < 8; i++) {
            if (!mg.eyeAlive(i)) continue;
            Vec3 e = Malgrin.EYES[i];
            // Occasional blinks, staggered per eye.
            float blink = blink(time, i);
            Matrix4f em = new Matrix4f(base).translate((float) e.x, (float) e.y, (float) e.z - 0.05f).scale(1, blink, 1);
            // In the eyes phase each eye pulses between 0.65 and 1.35, offset by its index;
            // otherwise it holds at 0.7.
            drawMesh(pass, MalgrinModel.smallEye, em, time, 0, 1, 4, flash, phase == Malgrin.PHASE_EYES ? 1.0f + 0.35f * (float) Math.sin(time * 5 + i) : 0.7f);
        }
        // The central eye is wide open when flagged open or during its attack; in phase 1 it opens over ticks 90–110,
        // otherwise it stays nearly shut. While withering it closes gradually.
        Vec3 be = Malgrin.BIG_EYE;
        boolean open = mg.bigEyeOpen() || mg.attack() == Malgrin.ATK_BOLT;
        // During reveal the lid opens between ticks 90 and 110, for example st = 100 gives 0.5,
        // with a floor of 0.05.
        float lid = open ? 1.0f : (phase == Malgrin.REVEAL ? Mth.clamp((st - 90) / 20f, 0.05f, 1) : 0.08f);
        // Dying overrides even an open eye: the lid shrinks with wither but never goes below 0.05.
        if (phase == Malgrin.DYING) lid = Math.max(0.05f, 1 - wither);
        Matrix4f bm = new Matrix4f(base).translate((float) be.x, (float) be.y, (float) be.z - 0.35f).scale(1, lid, 1);
        drawMesh(pass, MalgrinModel.bigEye, bm, time, 0, 1, 4, flash, open ? 1.2f : 0);

        drawTentacles(pass, mg, base, time, partial, flash, wither);
    }

    /** Periodic eye blinks: a short compression once per ~3 s, staggered per eye. 1 = open. */
    private static float blink(float time, int i) {
        // The period is 1/0.33 ≈ 3.03 s. An eye is squashed to 0.15 only while cycle > 0.96, about
        // 0.12 s per cycle, and each eye's phase is shifted by 0.37.
        float cycle = (time * 0.33f + i * 0.37f) % 1.0f;
        return cycle > 0.96f ? 0.15f : 1.0f;
    }

    /** Tentacle roots, two per side; each arm is a chain of segments, wave-animated, and the first arm performs the
     *  slam attack. */
    private static final float[][] ARM_ROOTS = { // x, y, z, side
            {2.6f, 2.4f, -0.2f, 1}, {-2.6f, 2.4f, -0.2f, -1}, {1.9f, 1.4f, -1.2f, 1}, {-1.9f, 1.4f, -1.2f, -1}};

    private static void drawTentacles(RenderPass pass, Malgrin mg, Matrix4f base, float time, float partial,
                                      float flash, float wither) {
        boolean slam = mg.attack() == Malgrin.ATK_SLAM;
        // The slam progress runs from 0 to 1 over 32 ticks of the attack.
        float slamT = slam ? (mg.attackTicks() + partial) / 32f : 0;
        for (int a = 0; a < ARM_ROOTS.length; a++) {
            float[] root = ARM_ROOTS[a];
            float side = root[3]; // +1 / -1
            // m is mutated for each segment in turn, so every rotation builds on the ones before
            // it and each translate moves the next segment along the chain.
            Matrix4f m = new Matrix4f(base).translate(root[0], root[1], root[2]);
            // Swing the arm out to its side, then tilt the lower arms back.
            m.rotateZ(-side * (1.05f + 0.15f * (float) Math.sin(time * 0.8 + a)));
            // Roots at index 2 and 3 are the lower pair and tilt back; the upper pair tilts
            // slightly forward.
            m.rotateX(a >= 2 ? -0.5f : 0.15f);
            boolean striking = slam && a == 0;
            for (int s = 0; s < MalgrinModel.SEGMENTS.length; s++) {
                float wave = (float) Math.sin(time * 1.7 - s * 0.55 + a * 1.9) * 0.22f;
                float curl = side * (0.1f + s * 0.012f) + wave * side;
                if (striking) {
                    // The value rises 0→1 until slamT 0.8, then drops sharply. At slamT 0.9 it is
                    // 1 − 0.5·2.2 = −0.1, and at 1.0 it is −1.2.
                    float up = slamT < 0.8f ? slamT / 0.8f : 1 - (slamT - 0.8f) / 0.2f * 2.2f;
                    // While striking, the wave-based curl is replaced, though the wave still tilts
                    // each segment about X.
                    curl = side * (-0.06f * up + (slamT > 0.8f ? 0.25f : 0));
                }
                if (wither > 0) curl += side * wither * 0.25f; // defeated, the arms sag into a death-curl
                m.rotateZ(curl).rotateX(wave * 0.5f);
                drawMesh(pass, MalgrinModel.SEGMENTS[s], m, time, 0, 1, 5, flash, 0);
                m.translate(0, 1.15f, 0);
            }
        }
    }

    private static void drawTelegraphs(RenderPass pass, ClientLevel level, float partial, Vec3 cam, float time) {
        // Expiry compares game ticks, so a ring is still drawn during its end tick and removed on
        // the first tick after it.
        long now = level.getGameTime();
        Iterator<Telegraph> it = TELEGRAPHS.iterator();
        while (it.hasNext()) {
            Telegraph t = it.next();
            if (now > t.end) {
                it.remove();
                continue;
            }
            Entity e = level.getEntity(t.whaleId);
            // A ring whose whale is not loaded is skipped but kept, so it reappears if the whale
            // is back before the ring expires.
            if (!(e instanceof SkyWhale w)) continue;
            Matrix4f m = whaleMatrix(w, partial, cam).translate(t.lx, t.ly + 0.06f, t.lz);
            // The fraction of the ring's lifetime that has elapsed, with the partial tick added so
            // it grows smoothly between ticks.
            float progress = Mth.clamp((now - t.start + partial) / (t.end - t.start), 0, 1);
            // Outer full-radius ring, then the inner ring growing with progress; the shared ring mesh is scaled to size.
            drawMesh(pass, unitRing, new Matrix4f(m).scale(t.radius, 4, t.radius), time, 0, 0, 6, 0, 0.4f + progress);
            // The inner ring never shrinks below 0.3. It sits 0.02 above the outer ring and glows
            // at a fixed 1.2.
            float inner = Math.max(0.3f, t.radius * progress);
            drawMesh(pass, unitRing, new Matrix4f(m).translate(0, 0.02f, 0).scale(inner, 4, inner), time, 0, 0, 6, 0, 1.2f);
        }
    }
}
