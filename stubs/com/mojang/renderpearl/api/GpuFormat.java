// Stand-in for the GPU API's attribute/texel formats, each with its byte size.
package com.mojang.renderpearl.api;

public enum GpuFormat {
    RGB32_FLOAT(12), RG32_FLOAT(8), RGBA8_UNORM(4), RGBA8_SNORM(4);

    public final int size;

    GpuFormat(int size) { this.size = size; }
}
