// Stand-in for the GPU command encoder: opens recorded render passes and writes bytes into buffers.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.GpuDevice;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;

public final class CommandEncoder {
    private final GpuDevice device;

    public CommandEncoder(GpuDevice device) { this.device = device; }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, Optional<Integer> clearColor,
                                       GpuTextureView depth, OptionalDouble clearDepth) {
        RenderPass pass = new RenderPass(label.get(), color, clearColor, depth, clearDepth);
        device.passes.add(pass);
        return pass;
    }

    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
        if (data.remaining() > slice.length())
            throw new IllegalArgumentException(data.remaining() + " bytes do not fit a slice of " + slice.length());
        slice.buffer().write(slice.offset(), data);
        device.bufferWrites++;
    }
}
