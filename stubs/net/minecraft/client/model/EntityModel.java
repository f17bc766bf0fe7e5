// Stand-in for an entity model: a baked ModelPart tree posed from a render state.
package net.minecraft.client.model;

import java.util.function.Function;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public abstract class EntityModel<S extends EntityRenderState> {
    protected final ModelPart root;
    private final Function<Identifier, RenderType> renderType;

    protected EntityModel(ModelPart root, Function<Identifier, RenderType> renderType) {
        this.root = root;
        this.renderType = renderType;
    }

    public ModelPart root() { return root; }

    public RenderType renderType(Identifier texture) { return renderType.apply(texture); }

    /** Resets every part to its baked pose; subclasses then animate. */
    public void setupAnim(S state) { root.getAllParts().forEach(ModelPart::resetPose); }
}
