// Stand-in for Blaze3D's built-in vertex formats.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.vertex.VertexFormat;

public final class DefaultVertexFormat {
    private DefaultVertexFormat() {}

    /**
     * Only POSITION is defined here; Minecraft's class also defines formats such as
     * POSITION_COLOR.
     */
    public static final VertexFormat POSITION = VertexFormat.builder(0).addAttribute("Position", GpuFormat.RGB32_FLOAT).build();
}
