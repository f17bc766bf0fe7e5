// Stand-in for a vertex layout: named attributes packed in order, with their offsets and stride.
package com.mojang.renderpearl.api.vertex;

import com.mojang.renderpearl.api.GpuFormat;
import java.util.ArrayList;
import java.util.List;

public final class VertexFormat {
    public record Attribute(String name, GpuFormat format, int offset) {}

    public final int binding;
    public final List<Attribute> attributes;
    private final int size;

    private VertexFormat(int binding, List<Attribute> attributes, int size) {
        this.binding = binding;
        this.attributes = List.copyOf(attributes);
        this.size = size;
    }

    public int getVertexSize() { return size; }

    public static Builder builder(int binding) { return new Builder(binding); }

    public static final class Builder {
        private final int binding;
        private final List<Attribute> attributes = new ArrayList<>();
        private int offset;

        private Builder(int binding) { this.binding = binding; }

        public Builder addAttribute(String name, GpuFormat format) {
            attributes.add(new Attribute(name, format, offset));
            offset += format.size;
            return this;
        }

        public VertexFormat build() { return new VertexFormat(binding, attributes, offset); }
    }
}
