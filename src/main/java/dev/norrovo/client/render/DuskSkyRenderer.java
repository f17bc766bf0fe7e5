package dev.norrovo.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.util.Optional;
import java.util.OptionalDouble;

/**
 * Draws the Isle sky and cloud sea as single fullscreen triangles; the
 * shading lives in the fragment shaders.
 */
public final class DuskSkyRenderer {
    private DuskSkyRenderer() {
    }

    public static void renderSky(RenderTarget target) {
        // The empty clear values keep the target's existing colour and depth.
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder()
                .createRenderPass(() -> "Norrovo sky", target.getColorTextureView(), Optional.empty(),
                        target.getDepthTextureView(), OptionalDouble.empty())) {
            RenderSystem.bindDefaultUniforms(pass);
            pass.setPipeline(RenderSystem.getCompiledPipeline(DuskPipelines.SKY));
            // Three vertices with no vertex buffer. The fullscreen vertex shader builds the
            // covering triangle from the vertex index.
            pass.draw(3, 1, 0, 0);
        }
    }

    /** Draws into a pass the caller owns. */
    public static void renderCloudSea(RenderPass pass) {
        // The caller opens and closes this pass. It is not closed here.
        RenderSystem.bindDefaultUniforms(pass);
        pass.setPipeline(RenderSystem.getCompiledPipeline(DuskPipelines.CLOUD_SEA));
        pass.draw(3, 1, 0, 0);
    }
}
