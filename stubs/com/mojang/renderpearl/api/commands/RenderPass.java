// Stand-in for a GPU render pass: checks the bindings of each draw and records it (draws nothing).
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import com.mojang.renderpearl.api.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;

public class RenderPass implements AutoCloseable {
    public record TextureBinding(GpuTextureView view, GpuSampler sampler) {}

    /** One draw call with the state bound at that moment (uniform values are GpuBufferSlice or TextureBinding). */
    public record Draw(RenderPipeline pipeline, Map<String, Object> uniforms, Map<Integer, GpuBufferSlice> vertexBuffers,
                       int vertexCount, int instanceCount, int firstVertex, int firstInstance) {}

    public final String label;
    public final GpuTextureView colorTarget, depthTarget;
    public final Optional<Integer> clearColor;
    public final OptionalDouble clearDepth;
    public final List<Draw> draws = new ArrayList<>();
    public boolean closed;
    private RenderPipeline pipeline;
    private final Map<String, Object> uniforms = new HashMap<>();
    private final Map<Integer, GpuBufferSlice> vertexBuffers = new HashMap<>();

    public RenderPass(String label, GpuTextureView colorTarget, Optional<Integer> clearColor, GpuTextureView depthTarget, OptionalDouble clearDepth) {
        this.label = label;
        this.colorTarget = colorTarget;
        this.clearColor = clearColor;
        this.depthTarget = depthTarget;
        this.clearDepth = clearDepth;
    }

    private void open() { if (closed) throw new IllegalStateException("Render pass " + label + " is closed"); }

    public void setPipeline(RenderPipeline pipeline) { open(); this.pipeline = pipeline; }

    public void setUniform(String name, GpuBufferSlice slice) { open(); uniforms.put(name, slice); }

    public void setUniform(String name, GpuTextureView view, GpuSampler sampler) { open(); uniforms.put(name, new TextureBinding(view, sampler)); }

    public void setVertexBuffer(int slot, GpuBufferSlice slice) { open(); vertexBuffers.put(slot, slice); }

    public void draw(int vertexCount, int instanceCount, int firstVertex, int firstInstance) {
        open();
        if (pipeline == null) throw new IllegalStateException("No pipeline set in " + label);
        for (BindGroupLayout l : pipeline.bindGroupLayouts)
            if (!uniforms.containsKey(l.uniform())) throw new IllegalStateException("Missing uniform " + l.uniform() + " for " + pipeline.location);
        for (Map.Entry<Integer, VertexFormat> e : pipeline.vertexBindings.entrySet()) {
            GpuBufferSlice vb = vertexBuffers.get(e.getKey());
            if (vb == null || vb.buffer().isClosed()) throw new IllegalStateException("No live vertex buffer at " + e.getKey() + " for " + pipeline.location);
            if ((long) (firstVertex + vertexCount) * e.getValue().getVertexSize() > vb.length())
                throw new IllegalStateException(vertexCount + " vertices overrun a " + vb.length() + "-byte vertex buffer");
        }
        for (Object u : uniforms.values())
            if (u instanceof GpuBufferSlice s && s.buffer().isClosed()) throw new IllegalStateException("Uniform buffer " + s.buffer().label + " is closed");
        draws.add(new Draw(pipeline, Map.copyOf(uniforms), Map.copyOf(vertexBuffers), vertexCount, instanceCount, firstVertex, firstInstance));
    }

    @Override
    public void close() { closed = true; }
}
