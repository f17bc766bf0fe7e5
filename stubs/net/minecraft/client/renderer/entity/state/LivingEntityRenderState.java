// Stand-in for the render state of a living entity: walk animation and head rotation.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float walkAnimationPos, walkAnimationSpeed;
    /** Head pitch, and head yaw relative to the body, in degrees. */
    public float xRot, yRot;
}
