package dev.norrovo.client.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import dev.norrovo.client.render.DuskAtmosphere;
import dev.norrovo.client.render.DuskSkyRenderer;

import net.minecraft.client.renderer.SkyRenderer;
import net.minecraft.client.renderer.state.level.SkyRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While the atmosphere is active the custom dusk sky replaces the vanilla
 * sky entirely; {@link SkyRenderer#render} is cancelled and the dusk sky is
 * drawn into the renderer's {@link RenderTarget} instead.
 */
@Mixin(SkyRenderer.class)
public class SkyRendererMixin {

    @Shadow
    @Final
    private RenderTarget renderTarget;

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void norrovo$sky(GpuBufferSlice skyFog, SkyRenderState state, CallbackInfo ci) {
        if (DuskAtmosphere.active) {
            // Draws into the same target vanilla would have used, so later passes still find the
            // sky there.
            DuskSkyRenderer.renderSky(this.renderTarget);
            ci.cancel();
        }
    }
}
