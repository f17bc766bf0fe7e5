// Stand-in for Blaze3D's std140 writer: puts each value at its std140-aligned offset in a ByteBuffer.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import org.joml.Matrix4fc;
import org.lwjgl.system.MemoryStack;

public final class Std140Builder {
    private final ByteBuffer buf;

    private Std140Builder(ByteBuffer buf) { this.buf = buf; }

    /** A zeroed native-order buffer of size bytes on the stack. */
    public static Std140Builder onStack(MemoryStack stack, int size) { return new Std140Builder(stack.calloc(size)); }

    private ByteBuffer at(int align) {
        buf.position((buf.position() + align - 1) & -align);
        return buf;
    }

    public Std140Builder putFloat(float v) { at(4).putFloat(v); return this; }
    public Std140Builder putInt(int v) { at(4).putInt(v); return this; }
    public Std140Builder putVec2(float x, float y) { at(8).putFloat(x).putFloat(y); return this; }
    public Std140Builder putVec3(float x, float y, float z) { at(16).putFloat(x).putFloat(y).putFloat(z); return this; }
    public Std140Builder putIVec3(int x, int y, int z) { at(16).putInt(x).putInt(y).putInt(z); return this; }
    public Std140Builder putVec4(float x, float y, float z, float w) { at(16).putFloat(x).putFloat(y).putFloat(z).putFloat(w); return this; }

    /** Column-major, 64 bytes. */
    public Std140Builder putMat4f(Matrix4fc m) {
        int p = at(16).position();
        if (p + 64 > buf.limit()) throw new java.nio.BufferOverflowException();
        m.get(p, buf);
        buf.position(p + 64);
        return this;
    }

    /** The bytes written so far: position 0, limit at the end of the last value. */
    public ByteBuffer get() { return buf.duplicate().order(buf.order()).flip(); }
}
