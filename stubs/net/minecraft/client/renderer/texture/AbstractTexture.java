// Stand-in for a loaded texture: its GPU view and sampler handles.
package net.minecraft.client.renderer.texture;

import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public class AbstractTexture {
    private final GpuTextureView view;
    private final GpuSampler sampler;

    public AbstractTexture(String label) {
        view = new GpuTextureView(label);
        sampler = new GpuSampler(label);
    }

    public GpuTextureView getTextureView() { return view; }
    public GpuSampler getSampler() { return sampler; }
}
