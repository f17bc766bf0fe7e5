// Stand-in for an entity renderer: makes and fills the render state of an entity (draws nothing).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected final EntityRendererProvider.Context context;

    protected EntityRenderer(EntityRendererProvider.Context context) { this.context = context; }

    public abstract S createRenderState();

    /** A new state filled from the entity at this partial tick. */
    public final S createRenderState(T entity, float partial) {
        S s = createRenderState();
        extractRenderState(entity, s, partial);
        return s;
    }

    /**
     * Fills only the age here; Minecraft's also fills position and more.
     */
    public void extractRenderState(T entity, S state, float partial) {
        state.ageInTicks = entity.tickCount + partial;
    }
}
