// Stand-in for a view of a GPU texture (a named handle; no pixels).
package com.mojang.renderpearl.api.textures;

public record GpuTextureView(String label) {}
