// Stand-in for a pipeline bind group layout: the uniform name a draw must have bound.
package com.mojang.renderpearl.api.pipeline;

public record BindGroupLayout(String uniform) {}
