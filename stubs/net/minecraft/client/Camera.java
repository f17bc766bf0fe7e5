// Stand-in for Minecraft's camera: placed at the local player's eyes each frame.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;

    public Vec3 position() { return position; }

    public void alignWithEntity(float partialTicks) {
        var p = Minecraft.getInstance().player;
        if (p != null) setPosition(p.getPosition(partialTicks).add(p.getEyePosition().subtract(p.position())));
    }

    protected void setPosition(Vec3 pos) { position = pos; }
}
