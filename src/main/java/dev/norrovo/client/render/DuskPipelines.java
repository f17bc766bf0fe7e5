/*
 * Registers two fullscreen pipelines that share the globals snippet and one fullscreen vertex
 * shader. They differ in fragment shader, blending and depth state. SKY always passes the depth
 * test and writes no depth. CLOUD_SEA blends translucently, tests greater-or-equal, and writes
 * depth.
 */
package dev.norrovo.client.render;

import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.norrovo.Norrovo;

import net.minecraft.client.renderer.RenderPipelines;

/**
 * The Isle's render pipelines.
 */
public final class DuskPipelines {
    /**
     * The class is never instantiated; it only holds the constants. They are registered when the
     * class loads, so any first touch (init, or reading SKY or CLOUD_SEA) triggers registration
     * before the pipelines are compiled.
     */
    private DuskPipelines() {
    }

    /** Fullscreen sky; always passes the depth test and writes no depth. */
    public static final RenderPipeline SKY = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
            .withLocation(Norrovo.id("pipeline/sky"))
            .withVertexShader(Norrovo.id("core/fullscreen"))
            .withFragmentShader(Norrovo.id("core/sky"))
            .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
            .withColorTargetState(ColorTargetState.DEFAULT)
            .withDepthStencilState(new DepthStencilState(CompareOp.ALWAYS_PASS, false))
            .build());

    /** Fullscreen translucent cloud sea, depth-tested and depth-writing. */
    public static final RenderPipeline CLOUD_SEA = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
            .withLocation(Norrovo.id("pipeline/cloud_sea"))
            .withVertexShader(Norrovo.id("core/fullscreen"))
            .withFragmentShader(Norrovo.id("core/cloud_sea"))
            .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, true))
            .build());

    /** Touch the holder so registration runs. */
    public static void init() {
    }
}
