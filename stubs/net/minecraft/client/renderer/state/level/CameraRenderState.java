// Stand-in for the camera's per-frame render state.
package net.minecraft.client.renderer.state.level;

import org.joml.Matrix4f;

public class CameraRenderState {
    public final Matrix4f viewRotationMatrix = new Matrix4f();
}
