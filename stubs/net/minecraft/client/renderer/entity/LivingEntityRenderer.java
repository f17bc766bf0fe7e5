// Stand-in for the renderer of living entities: a model, render layers and the living render state.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected final M model;
    public final float shadowRadius;
    public final List<RenderLayer<S, M>> layers = new ArrayList<>();
    /** Per entity: last tick seen and the walk position accumulated up to it. */
    private final Map<T, float[]> walk = new WeakHashMap<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    @Override
    public M getModel() { return model; }

    public final boolean addLayer(RenderLayer<S, M> layer) { return layers.add(layer); }

    public abstract Identifier getTextureLocation(S state);

    @Override
    public void extractRenderState(T e, S s, float partial) {
        super.extractRenderState(e, s, partial);
        // Walk speed and position are worked out here from movement; Minecraft's reads them from
        // the entity's walk animation state.
        double dx = e.getX() - e.xo, dz = e.getZ() - e.zo;
        // Speed as vanilla's walk animation takes it: horizontal distance per tick times 4, capped at 1.
        float speed = Math.min(1.0f, (float) Math.sqrt(dx * dx + dz * dz) * 4.0f);
        float[] w = walk.computeIfAbsent(e, k -> new float[] {e.tickCount, 0});
        if (e.tickCount > w[0]) { w[1] += speed * (e.tickCount - w[0]); w[0] = e.tickCount; }
        s.walkAnimationSpeed = speed;
        s.walkAnimationPos = w[1] + speed * partial;
        s.xRot = e.getXRot();
        s.yRot = Mth.wrapDegrees(e.yHeadRot - e.yBodyRot);
    }

    /** Poses the model for the state and returns the render types that would be drawn: the model's, then each layer's. */
    @SuppressWarnings("unchecked")
    public List<RenderType> submit(S state) {
        ((EntityModel<S>) model).setupAnim(state);
        List<RenderType> out = new ArrayList<>();
        out.add(model.renderType(getTextureLocation(state)));
        for (RenderLayer<S, M> l : layers) if (l instanceof EyesLayer<?, ?> eyes) out.add(eyes.renderType());
        return out;
    }
}
