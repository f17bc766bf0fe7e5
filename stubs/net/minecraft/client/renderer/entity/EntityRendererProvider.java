// Stand-in for a factory of entity renderers, given a context that bakes model layers.
package net.minecraft.client.renderer.entity;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    class Context {
        /** Bakes the layer registered in ModelLayerRegistry into a fresh ModelPart tree. */
        public ModelPart bakeLayer(ModelLayerLocation location) {
            ModelLayerRegistry.TexturedLayerDefinitionProvider p = ModelLayerRegistry.LAYERS.get(location);
            if (p == null) throw new IllegalArgumentException("No model layer " + location);
            return p.createModelData().bakeRoot();
        }
    }
}
