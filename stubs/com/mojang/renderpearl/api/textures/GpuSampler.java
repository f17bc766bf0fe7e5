// Stand-in for a GPU texture sampler (a named handle).
package com.mojang.renderpearl.api.textures;

public record GpuSampler(String label) {}
