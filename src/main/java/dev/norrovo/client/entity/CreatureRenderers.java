/*
 * Wires the mod's entities into client rendering. register() first pairs each model layer location
 * with its layer function from CreatureModels, then assigns a renderer factory to each entity
 * type. Two entity types get NoopRenderer, the crystal shard is drawn as a thrown item, and three
 * creatures get MobRenderer subclasses. Each creature renderer bakes its layer into a model, adds
 * a glowing eyes layer and makes its own state type. The Duskray and Shardback renderers also copy
 * an interpolated animation value from the entity into that state, which their model's setupAnim
 * reads.
 */
package dev.norrovo.client.entity;

import dev.norrovo.Norrovo;
import dev.norrovo.entity.Duskray;
import dev.norrovo.entity.Gloamling;
import dev.norrovo.entity.Shardback;
import dev.norrovo.registry.DuskEntities;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/** Model layer and renderer registrations for the mod's entities. */
public final class CreatureRenderers {
    private CreatureRenderers() {}

    /**
     * Each creature pairs a base texture with a glow texture; the glow texture is only used by
     * that creature's eyes layer.
     */
    static final Identifier DUSKRAY_TEX = Norrovo.id("textures/entity/duskray.png");
    static final Identifier DUSKRAY_GLOW = Norrovo.id("textures/entity/duskray_glow.png");
    static final Identifier SHARDBACK_TEX = Norrovo.id("textures/entity/shardback.png");
    static final Identifier SHARDBACK_GLOW = Norrovo.id("textures/entity/shardback_glow.png");
    static final Identifier GLOAMLING_TEX = Norrovo.id("textures/entity/gloamling.png");
    static final Identifier GLOAMLING_GLOW = Norrovo.id("textures/entity/gloamling_glow.png");

    public static void register() {
        ModelLayerRegistry.registerModelLayer(CreatureModels.DUSKRAY, CreatureModels::duskray);
        ModelLayerRegistry.registerModelLayer(CreatureModels.SHARDBACK, CreatureModels::shardback);
        ModelLayerRegistry.registerModelLayer(CreatureModels.GLOAMLING, CreatureModels::gloamling);

        EntityRendererRegistry.register(DuskEntities.SKY_WHALE, NoopRenderer::new);
        EntityRendererRegistry.register(DuskEntities.MALGRIN, NoopRenderer::new);
        // Drawn as its item, at scale 1.2 with the full-bright flag set.
        EntityRendererRegistry.register(DuskEntities.CRYSTAL_SHARD, ctx -> new ThrownItemRenderer(ctx, 1.2f, true));
        EntityRendererRegistry.register(DuskEntities.DUSKRAY, DuskrayRenderer::new);
        EntityRendererRegistry.register(DuskEntities.SHARDBACK, ShardbackRenderer::new);
        EntityRendererRegistry.register(DuskEntities.GLOAMLING, GloamlingRenderer::new);
    }

    static class DuskrayRenderer extends MobRenderer<Duskray, CreatureModels.DuskrayState, CreatureModels.DuskrayModel> {
        DuskrayRenderer(EntityRendererProvider.Context ctx) {
            // The renderer bakes the layer registered above under the same location; 0.4 is the
            // shadow radius.
            super(ctx, new CreatureModels.DuskrayModel(ctx.bakeLayer(CreatureModels.DUSKRAY)), 0.4f);
            // The eyes render type draws the glow texture without scene lighting, so those pixels
            // stay bright in darkness.
            addLayer(new EyesLayer<>(this) {
                @Override public RenderType renderType() { return RenderTypes.eyes(DUSKRAY_GLOW); }
            });
        }

        @Override
        public Identifier getTextureLocation(CreatureModels.DuskrayState s) { return DUSKRAY_TEX; }

        /**
         * A fresh instance of the Duskray subclass, so extractRenderState has a flap field to
         * write.
         */
        @Override
        public CreatureModels.DuskrayState createRenderState() { return new CreatureModels.DuskrayState(); }

        @Override
        public void extractRenderState(Duskray e, CreatureModels.DuskrayState s, float partial) {
            super.extractRenderState(e, s, partial);
            // Blends the previous-tick and current flap by the partial tick so the wingbeat moves
            // smoothly between ticks. For example, flapO 1.0, flap 1.4 and partial 0.5 give 1.2.
            s.flap = Mth.lerp(partial, e.flapO, e.flap);
        }
    }

    static class ShardbackRenderer extends MobRenderer<Shardback, CreatureModels.ShardbackState, CreatureModels.ShardbackModel> {
        ShardbackRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, new CreatureModels.ShardbackModel(ctx.bakeLayer(CreatureModels.SHARDBACK)), 0.4f);
            addLayer(new EyesLayer<>(this) {
                @Override public RenderType renderType() { return RenderTypes.eyes(SHARDBACK_GLOW); }
            });
        }

        @Override
        public Identifier getTextureLocation(CreatureModels.ShardbackState s) { return SHARDBACK_TEX; }

        @Override
        public CreatureModels.ShardbackState createRenderState() { return new CreatureModels.ShardbackState(); }

        @Override
        public void extractRenderState(Shardback e, CreatureModels.ShardbackState s, float partial) {
            super.extractRenderState(e, s, partial);
            // Same blend for curl, which ShardbackModel uses to fold the legs, lower the body and
            // fade the walk swing.
            s.curl = Mth.lerp(partial, e.curlAmountO, e.curlAmount);
        }
    }

    static class GloamlingRenderer extends MobRenderer<Gloamling, CreatureModels.GloamlingState, CreatureModels.GloamlingModel> {
        GloamlingRenderer(EntityRendererProvider.Context ctx) {
            // A smaller shadow radius, 0.35, for the smaller creature.
            super(ctx, new CreatureModels.GloamlingModel(ctx.bakeLayer(CreatureModels.GLOAMLING)), 0.35f);
            addLayer(new EyesLayer<>(this) {
                @Override public RenderType renderType() { return RenderTypes.eyes(GLOAMLING_GLOW); }
            });
        }

        @Override
        public Identifier getTextureLocation(CreatureModels.GloamlingState s) { return GLOAMLING_TEX; }

        /**
         * There is no extractRenderState override here; GloamlingModel reads only base state
         * fields such as the walk values and yRot.
         */
        @Override
        public CreatureModels.GloamlingState createRenderState() { return new CreatureModels.GloamlingState(); }
    }
}
