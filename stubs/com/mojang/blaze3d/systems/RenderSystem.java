// Stand-in for Blaze3D's RenderSystem: the one recording GPU device, the Globals binding and the dynamic uniforms.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.GpuDevice;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import net.minecraft.client.renderer.DynamicUniforms;
import net.minecraft.client.renderer.RenderPipelines;

public final class RenderSystem {
    private RenderSystem() {}

    private static final GpuDevice DEVICE = new GpuDevice();
    private static final DynamicUniforms DYNAMIC = new DynamicUniforms();
    private static GpuBuffer globals;

    public static GpuDevice getDevice() { return DEVICE; }

    public static DynamicUniforms getDynamicUniforms() { return DYNAMIC; }

    public static void setGlobalSettingsUniform(GpuBuffer buffer) { globals = buffer; }

    /** Binds the Globals uniform, when one has been set. */
    public static void bindDefaultUniforms(RenderPass pass) {
        if (globals != null) pass.setUniform("Globals", globals.slice());
    }

    /** Only pipelines registered in RenderPipelines can be compiled. */
    public static RenderPipeline getCompiledPipeline(RenderPipeline pipeline) {
        if (!RenderPipelines.ALL.contains(pipeline)) throw new IllegalStateException("Unregistered pipeline " + pipeline);
        return pipeline;
    }
}
