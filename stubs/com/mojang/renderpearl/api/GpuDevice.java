// Stand-in for the GPU device: makes buffers and command encoders and records what was made (draws nothing).
package com.mojang.renderpearl.api;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public final class GpuDevice {
    /** Every buffer created, every render pass opened, and the count of buffer writes, in order. */
    public final List<GpuBuffer> buffers = new ArrayList<>();
    public final List<RenderPass> passes = new ArrayList<>();
    public int bufferWrites;

    public GpuBuffer createBuffer(Supplier<String> label, int usage, int size) {
        GpuBuffer b = new GpuBuffer(label.get(), usage, size);
        buffers.add(b);
        return b;
    }

    /** Copies data's remaining bytes; the caller may free data afterwards. */
    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        GpuBuffer b = createBuffer(label, usage, data.remaining());
        b.write(0, data);
        return b;
    }

    public CommandEncoder createCommandEncoder() { return new CommandEncoder(this); }
}
