/*
 * Builds the part trees for three creatures and the models that pose them each frame. Each layer
 * function lays out boxes under a single "body" part and sets the texture size; the matching model
 * constructor fetches those parts by the same child names, so a name must change in both places at
 * once. The layer locations key the layer functions when they are registered and baked. Each
 * setupAnim reads only its render state, and writes rotations and the body's height into the
 * parts: a flap phase for the Duskray, walk values plus a curl blend for the Shardback, and walk
 * values alone for the Gloamling.
 */
package dev.norrovo.client.entity;

import dev.norrovo.Norrovo;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Mth;

/** Models for the Duskray, Shardback and Gloamling. */
public final class CreatureModels {
    private CreatureModels() {}

    public static final ModelLayerLocation DUSKRAY =
            new ModelLayerLocation(Norrovo.id("duskray"), "main");
    public static final ModelLayerLocation SHARDBACK =
            new ModelLayerLocation(Norrovo.id("shardback"), "main");
    public static final ModelLayerLocation GLOAMLING =
            new ModelLayerLocation(Norrovo.id("gloamling"), "main");

    /* ---- Duskray: flat body, two-segment wings and a long tail ---- */

    public static class DuskrayState extends LivingEntityRenderState {
        /**
         * Phase angle in radians, fed to sin in setupAnim, so every increase of 2π is one full
         * wingbeat.
         */
        public float flap;
    }

    /**
     * Each child's offset is measured from its parent's pivot, so the wing tips hang off the wings
     * and add their own rotation on top of the wing's.
     */
    public static LayerDefinition duskray() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-5.0F, -1.0F, -4.0F, 10.0F, 2.0F, 8.0F),
                PartPose.offset(0.0F, 21.0F, 0.0F));
        // Offset -4 on z puts the head's pivot on the body's front edge, since the body spans z -4
        // to 4; the two small boxes stick out a further 2 forward.
        body.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(0, 10).addBox(-3.0F, -1.0F, -3.0F, 6.0F, 2.0F, 3.0F)
                        .texOffs(18, 10).addBox(-3.0F, -0.5F, -5.0F, 1.0F, 1.0F, 2.0F)
                        .texOffs(18, 10).addBox(2.0F, -0.5F, -5.0F, 1.0F, 1.0F, 2.0F),
                PartPose.offset(0.0F, 0.0F, -4.0F));
        // The pivot at x 5 is the body's edge and the box runs from 0 to 8, so the wing hinges at
        // the body; the tip's pivot at x 8 is the wing's outer edge.
        PartDefinition lw = body.addOrReplaceChild("left_wing",
                CubeListBuilder.create().texOffs(0, 16).addBox(0.0F, -0.5F, -3.5F, 8.0F, 1.0F, 7.0F),
                PartPose.offset(5.0F, 0.0F, 0.0F));
        lw.addOrReplaceChild("left_tip",
                CubeListBuilder.create().texOffs(30, 16).addBox(0.0F, -0.5F, -2.5F, 6.0F, 1.0F, 5.0F),
                PartPose.offset(8.0F, 0.0F, 0.5F));
        // Mirror of the left wing: the pivot and the box use negative x, so the box runs from -8
        // to 0.
        PartDefinition rw = body.addOrReplaceChild("right_wing",
                CubeListBuilder.create().texOffs(0, 24).addBox(-8.0F, -0.5F, -3.5F, 8.0F, 1.0F, 7.0F),
                PartPose.offset(-5.0F, 0.0F, 0.0F));
        rw.addOrReplaceChild("right_tip",
                CubeListBuilder.create().texOffs(30, 24).addBox(-6.0F, -0.5F, -2.5F, 6.0F, 1.0F, 5.0F),
                PartPose.offset(-8.0F, 0.0F, 0.5F));
        // The pivot at z 4 is the body's rear edge, and the 11-long box trails backward from it.
        body.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(36, 0).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 11.0F),
                PartPose.offset(0.0F, 0.0F, 4.0F));
        // The texture offsets above are laid out inside a 64 by 32 texture.
        return LayerDefinition.create(mesh, 64, 32);
    }

    public static class DuskrayModel extends EntityModel<DuskrayState> {
        private final ModelPart body;
        private final ModelPart lw;
        private final ModelPart rw;
        private final ModelPart lt;
        private final ModelPart rt;
        private final ModelPart tail;

        /**
         * Every name looked up here must match a name added in duskray().
         */
        public DuskrayModel(ModelPart root) {
            super(root, RenderTypes::entityCutout);
            this.body = root.getChild("body");
            this.lw = body.getChild("left_wing");
            this.rw = body.getChild("right_wing");
            this.lt = lw.getChild("left_tip");
            this.rt = rw.getChild("right_tip");
            this.tail = body.getChild("tail");
        }

        @Override
        public void setupAnim(DuskrayState s) {
            super.setupAnim(s);
            float f = s.flap;
            // Wingbeat amplitude is 0.42 radians; the opposite signs on the two wings make them
            // rise and fall as a mirrored pair.
            float beat = Mth.sin(f) * 0.42f;
            lw.zRot = beat;
            rw.zRot = -beat;
            // The tips trail the wing by 0.8 radians. For example, at f = 0.8 the wings sit at
            // sin(0.8)·0.42 ≈ 0.30 while the tips are still at sin(0) = 0.
            lt.zRot = Mth.sin(f - 0.8f) * 0.35f;
            rt.zRot = -Mth.sin(f - 0.8f) * 0.35f;
            // The tail runs at half the flap frequency; its pitch is shifted 1 radian from its yaw
            // so the two do not peak together.
            tail.yRot = Mth.sin(f * 0.5f) * 0.25f;
            tail.xRot = Mth.sin(f * 0.5f + 1.0f) * 0.12f;
            body.xRot = s.xRot * Mth.DEG_TO_RAD;
            // The body bobs ±0.6 around the rest height 21 set in duskray(), in step with the
            // wings; at f = π/2 it is at 21.6.
            body.y = 21.0f + Mth.sin(f) * 0.6f;
        }
    }

    /* ---- Shardback: six legs and crystals on the back ---- */

    public static class ShardbackState extends LivingEntityRenderState {
        /**
         * Used in setupAnim as a 0 to 1 blend: at 1 the leg swing and the head yaw both scale to
         * zero.
         */
        public float curl;
    }

    public static LayerDefinition shardback() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-3.5F, -3.0F, -5.0F, 7.0F, 4.0F, 10.0F),
                PartPose.offset(0.0F, 20.0F, 0.0F));
        body.addOrReplaceChild("crystals",
                CubeListBuilder.create()
                        .texOffs(34, 0).addBox(-2.0F, -6.0F, -3.0F, 2.0F, 3.0F, 2.0F)
                        .texOffs(34, 0).addBox(0.5F, -8.0F, -0.5F, 2.0F, 5.0F, 2.0F)
                        .texOffs(42, 0).addBox(-2.5F, -5.0F, 1.5F, 1.0F, 2.0F, 1.0F)
                        .texOffs(42, 0).addBox(1.5F, -5.0F, 3.0F, 1.0F, 2.0F, 1.0F)
                        .texOffs(42, 0).addBox(-1.0F, -4.5F, 3.5F, 1.0F, 2.0F, 1.0F),
                PartPose.ZERO);
        body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 14).addBox(-2.0F, -2.0F, -3.0F, 4.0F, 3.0F, 3.0F)
                        .texOffs(14, 14).addBox(-2.0F, -5.0F, -4.0F, 0.0F, 3.0F, 2.0F)
                        .texOffs(14, 14).addBox(2.0F, -5.0F, -4.0F, 0.0F, 3.0F, 2.0F),
                PartPose.offset(0.0F, 0.0F, -5.0F));
        // Legs 0 to 2 sit at x 3.5 and legs 3 to 5 at x -3.5, with z stepping -3, 0, 3 by index
        // mod 3; leg 4, for example, is at (-3.5, 0).
        for (int i = 0; i < 6; i++) {
            float x = i < 3 ? 3.5f : -3.5f;
            float z = -3.0f + (i % 3) * 3.0f;
            body.addOrReplaceChild("leg" + i,
                    CubeListBuilder.create().texOffs(0, 20).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 4.0F, 1.0F),
                    PartPose.offset(x, 0.0F, z));
        }
        return LayerDefinition.create(mesh, 64, 32);
    }

    public static class ShardbackModel extends EntityModel<ShardbackState> {
        private final ModelPart body;
        private final ModelPart head;
        /**
         * Filled in order from the parts "leg0" to "leg5", so index i here is the same leg as
         * index i in shardback().
         */
        private final ModelPart[] legs = new ModelPart[6];

        public ShardbackModel(ModelPart root) {
            super(root, RenderTypes::entityCutout);
            this.body = root.getChild("body");
            this.head = body.getChild("head");
            for (int i = 0; i < 6; i++) legs[i] = body.getChild("leg" + i);
        }

        @Override
        public void setupAnim(ShardbackState s) {
            super.setupAnim(s);
            float walk = s.walkAnimationPos * 1.6f;
            // Swing strength is walkAnimationSpeed·1.5 capped at 1, then faded by curl. For
            // example, speed 0.4 and curl 0.5 give min(1, 0.6)·0.5 = 0.3.
            float amp = Math.min(1.0f, s.walkAnimationSpeed * 1.5f) * (1.0f - s.curl);
            for (int i = 0; i < 6; i++) {
                float side = i < 3 ? 1.0f : -1.0f;
                // Phase alternates by index, which already alternates across the sides, giving a
                // tripod gait. For example, legs 0, 2 and 4 share one phase and legs 1, 3 and 5 the
                // opposite one.
                float phase = i % 2 == 0 ? 0.0f : Mth.PI;
                legs[i].xRot = Mth.sin(walk + phase) * 0.6f * amp;
                // Side mirrors the roll across the two rows of legs; the roll grows from 0.5
                // radians at curl 0 to 1.6 at curl 1.
                legs[i].zRot = side * (-0.5f - s.curl * 1.1f);
            }
            // Curling folds the legs in, lowers the body and tips it forward.
            body.xRot = s.curl * 0.35f;
            // On top of the curl drop of up to 2.2, a 0.1 idle bob repeats about every 31 ticks
            // (2π / 0.2).
            body.y = 20.0f + s.curl * 2.2f + Mth.sin(s.ageInTicks * 0.2f) * 0.1f;
            head.xRot = s.curl * 0.9f + s.xRot * Mth.DEG_TO_RAD * 0.5f;
            // Yaw is clamped to ±40 degrees before it is faded by curl. For example, yRot 60 at
            // curl 0 gives 40° ≈ 0.70 radians.
            head.yRot = (1.0f - s.curl) * Mth.clamp(s.yRot, -40.0f, 40.0f) * Mth.DEG_TO_RAD;
        }
    }

    /* ---- Gloamling: small body with four sideways legs ---- */

    public static class GloamlingState extends LivingEntityRenderState {}

    public static LayerDefinition gloamling() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-3.0F, -4.0F, -3.0F, 6.0F, 4.0F, 6.0F)
                        .texOffs(0, 10).addBox(-1.5F, -3.5F, -3.5F, 3.0F, 3.0F, 1.0F)
                        .texOffs(8, 10).addBox(-1.0F, -6.0F, -1.0F, 1.0F, 2.0F, 1.0F)
                        .texOffs(8, 10).addBox(1.0F, -5.5F, 1.0F, 1.0F, 2.0F, 1.0F),
                PartPose.offset(0.0F, 21.0F, 0.0F));
        for (int i = 0; i < 4; i++) {
            // Bit 0 of i picks the side and bit 1 picks front or back, so legs 0 to 3 sit at
            // (3,2), (-3,2), (3,-2) and (-3,-2).
            float x = (i & 1) == 0 ? 3.0f : -3.0f;
            float z = (i & 2) == 0 ? 2.0f : -2.0f;
            // The box starts at 0 for the +x legs and at -6 for the -x legs, so each leg reaches
            // away from the body from its pivot.
            body.addOrReplaceChild("leg" + i,
                    CubeListBuilder.create().texOffs(0, 16).addBox((i & 1) == 0 ? 0.0f : -6.0f, -0.5F, -0.5F, 6.0F, 1.0F, 1.0F),
                    PartPose.offset(x, -1.0F, z));
        }
        return LayerDefinition.create(mesh, 32, 32);
    }

    public static class GloamlingModel extends EntityModel<GloamlingState> {
        private final ModelPart body;
        private final ModelPart[] legs = new ModelPart[4];

        public GloamlingModel(ModelPart root) {
            super(root, RenderTypes::entityCutout);
            this.body = root.getChild("body");
            for (int i = 0; i < 4; i++) legs[i] = body.getChild("leg" + i);
        }

        @Override
        public void setupAnim(GloamlingState s) {
            super.setupAnim(s);
            // Legs splay out to the sides (z rotation), stagger-stepping.
            float walk = s.walkAnimationPos * 2.2f;
            // Swing reaches full strength at walkAnimationSpeed 0.5 and is capped there.
            float amp = Math.min(1.0f, s.walkAnimationSpeed * 2.0f);
            for (int i = 0; i < 4; i++) {
                float side = (i & 1) == 0 ? 1.0f : -1.0f;
                // Each leg's phase is 1.6 radians after the previous index's. The roll rests at
                // 0.55 radians and swings ±0.35·amp around it.
                legs[i].zRot = side * (0.55f + Mth.sin(walk + i * 1.6f) * 0.35f * amp);
                // Cos of the same phase as the roll, so each leg's yaw peaks a quarter cycle away
                // from its roll.
                legs[i].yRot = Mth.cos(walk + i * 1.6f) * 0.4f * amp;
            }
            // abs(sin) is never negative, so the body only rises from 21 (model y points down),
            // peaking twice per cycle; at walk = π/2 with amp 1 it is at 20.2.
            body.y = 21.0f + Mth.abs(Mth.sin(walk)) * -0.8f * amp;
            // The body turns with 30% of the state's yaw.
            body.yRot = s.yRot * Mth.DEG_TO_RAD * 0.3f;
        }
    }
}
