// Stand-in for a render target: a colour and a depth texture view to render into.
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.textures.GpuTextureView;

public class RenderTarget {
    private final GpuTextureView color, depth;

    public RenderTarget(String label) {
        color = new GpuTextureView(label + " color");
        depth = new GpuTextureView(label + " depth");
    }

    public GpuTextureView getColorTextureView() { return color; }
    public GpuTextureView getDepthTextureView() { return depth; }
}
