// Stand-in for the per-draw DynamicTransforms uniform writer: each write is a new std140 GPU buffer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.joml.Vector4fc;
import org.lwjgl.system.MemoryStack;

public final class DynamicUniforms {
    /** mat4 model-view, vec4 colour modulator, vec3 model offset (padded), mat4 texture matrix. */
    public static final int SIZE = 160;

    public GpuBufferSlice writeTransform(Matrix4fc modelView, Vector4fc color, Vector3fc offset, Matrix4fc texture) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            return RenderSystem.getDevice().createBuffer(() -> "DynamicTransforms", 0x80, Std140Builder.onStack(stack, SIZE)
                    .putMat4f(modelView)
                    .putVec4(color.x(), color.y(), color.z(), color.w())
                    .putVec3(offset.x(), offset.y(), offset.z())
                    .putMat4f(texture)
                    .get()).slice();
        }
    }
}
