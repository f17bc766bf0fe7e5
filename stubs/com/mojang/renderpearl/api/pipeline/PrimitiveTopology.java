// Stand-in for the primitive topology a pipeline draws.
package com.mojang.renderpearl.api.pipeline;

public enum PrimitiveTopology { TRIANGLES }
