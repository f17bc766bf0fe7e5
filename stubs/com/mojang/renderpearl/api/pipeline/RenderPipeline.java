// Stand-in for a render pipeline description (shaders, bindings, states) and its builder.
package com.mojang.renderpearl.api.pipeline;

import com.mojang.renderpearl.api.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.Identifier;

public final class RenderPipeline {
    /** A named shared part of several pipelines (e.g. the Globals uniform). */
    public record Snippet(String name) {}

    public final List<Snippet> snippets;
    public final Identifier location, vertexShader, fragmentShader;
    public final List<BindGroupLayout> bindGroupLayouts;
    public final Map<Integer, VertexFormat> vertexBindings;
    public final PrimitiveTopology topology;
    public final boolean cull;
    public final ColorTargetState colorTargetState;
    public final DepthStencilState depthStencilState;

    private RenderPipeline(Builder b) {
        if (b.location == null || b.vertexShader == null || b.fragmentShader == null)
            throw new IllegalStateException("Pipeline needs a location and both shaders");
        snippets = List.copyOf(b.snippets);
        location = b.location;
        vertexShader = b.vertexShader;
        fragmentShader = b.fragmentShader;
        bindGroupLayouts = List.copyOf(b.layouts);
        vertexBindings = Map.copyOf(b.bindings);
        topology = b.topology;
        cull = b.cull;
        colorTargetState = b.color;
        depthStencilState = b.depth;
    }

    @Override
    public String toString() { return "RenderPipeline[" + location + "]"; }

    public static Builder builder(Snippet... snippets) { return new Builder(List.of(snippets)); }

    public static final class Builder {
        private final List<Snippet> snippets;
        private Identifier location, vertexShader, fragmentShader;
        private final List<BindGroupLayout> layouts = new ArrayList<>();
        private final Map<Integer, VertexFormat> bindings = new LinkedHashMap<>();
        private PrimitiveTopology topology = PrimitiveTopology.TRIANGLES;
        private boolean cull = true;
        private ColorTargetState color = ColorTargetState.DEFAULT;
        private DepthStencilState depth = DepthStencilState.DEFAULT;

        private Builder(List<Snippet> snippets) { this.snippets = snippets; }

        public Builder withLocation(Identifier id) { location = id; return this; }
        public Builder withVertexShader(Identifier id) { vertexShader = id; return this; }
        public Builder withFragmentShader(Identifier id) { fragmentShader = id; return this; }
        public Builder withBindGroupLayout(BindGroupLayout l) { layouts.add(l); return this; }
        public Builder withVertexBinding(int slot, VertexFormat f) { bindings.put(slot, f); return this; }
        public Builder withPrimitiveTopology(PrimitiveTopology t) { topology = t; return this; }
        public Builder withCull(boolean c) { cull = c; return this; }
        public Builder withColorTargetState(ColorTargetState s) { color = s; return this; }
        public Builder withDepthStencilState(DepthStencilState s) { depth = s; return this; }
        public RenderPipeline build() { return new RenderPipeline(this); }
    }
}
