package dev.norrovo.client.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPass;

import dev.norrovo.client.render.BeamRenderer;
import dev.norrovo.client.render.CreatureRenderer;
import dev.norrovo.client.render.DuskAtmosphere;
import dev.norrovo.client.render.DuskSkyRenderer;

import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the cloud sea, the voxel creatures and the bell's beam into the level's main target once
 * the level is rendered, in one pass that keeps the target's colour and depth.
 */
@Mixin(LevelRenderer.class)
public class LevelRendererMixin {

    /**
     * TAIL runs after the vanilla level has been drawn into the main target.
     */
    @Inject(method = "renderLevel", at = @At("TAIL"))
    private void norrovo$drawDusk(CallbackInfo ci) {
        // Only while the atmosphere is active; GameRendererMixin prepares the renderers then.
        if (!DuskAtmosphere.active) return;
        Minecraft mc = Minecraft.getInstance();
        RenderTarget target = mc.getMainRenderTarget();
        // Empty clear values leave colour and depth as the level left them, so these draws land on
        // top of the world and can be hidden by it. Closing the pass at the end of the try ends it
        // before later rendering.
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder()
                .createRenderPass(() -> "Norrovo level", target.getColorTextureView(), Optional.empty(),
                        target.getDepthTextureView(), OptionalDouble.empty())) {
            // All three draw into the same pass, in this order.
            DuskSkyRenderer.renderCloudSea(pass);
            CreatureRenderer.render(pass);
            BeamRenderer.render(pass, mc.gameRenderer.mainCamera().position());
        }
    }
}
