// Stand-in for the state an entity renderer extracts from an entity each frame.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public float ageInTicks;
}
