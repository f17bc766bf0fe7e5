// Stand-in for Fabric's entity renderer registry: keeps each type's provider and makes its renderer.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRendererRegistry {
    private EntityRendererRegistry() {}

    public static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    public static <E extends Entity> void register(EntityType<? extends E> type, EntityRendererProvider<E> provider) {
        PROVIDERS.put(type, provider);
    }

    /** Makes the renderer for the type with a fresh context (model layers baked from ModelLayerRegistry). */
    @SuppressWarnings("unchecked")
    public static <E extends Entity> EntityRenderer<E, ?> create(EntityType<E> type) {
        EntityRendererProvider<E> p = (EntityRendererProvider<E>) PROVIDERS.get(type);
        if (p == null) throw new IllegalArgumentException("No renderer registered for " + type);
        return p.create(new EntityRendererProvider.Context());
    }
}
