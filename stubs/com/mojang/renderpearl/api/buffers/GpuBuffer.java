// Stand-in for a GPU buffer: holds the bytes written to it so they can be read back.
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GpuBuffer implements AutoCloseable {
    public final String label;
    public final int usage;
    private final ByteBuffer data;
    private boolean closed;

    public GpuBuffer(String label, int usage, int size) {
        this.label = label;
        this.usage = usage;
        this.data = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }

    public int size() { return data.capacity(); }

    /** Copies src's remaining bytes (position untouched) to offset. */
    public void write(long offset, ByteBuffer src) {
        if (closed) throw new IllegalStateException("Buffer " + label + " is closed");
        if (offset < 0 || offset + src.remaining() > size())
            throw new IllegalArgumentException("Write of " + src.remaining() + " bytes at " + offset + " overflows " + label + " (" + size() + " bytes)");
        ByteBuffer d = data.duplicate();
        d.position((int) offset);
        d.put(src.duplicate());
    }

    /** A read-only native-order view of all bytes (position 0, limit size). */
    public ByteBuffer contents() { return data.asReadOnlyBuffer().order(ByteOrder.nativeOrder()).clear(); }

    public GpuBufferSlice slice() { return new GpuBufferSlice(this, 0, size()); }

    public boolean isClosed() { return closed; }

    @Override
    public void close() { closed = true; }
}
