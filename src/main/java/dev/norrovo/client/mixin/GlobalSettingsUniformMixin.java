/*
 * Intercepts vanilla's global settings uniform update and passes every argument unchanged to
 * DuskGlobals.update, which writes the uniform in vanilla's place. The vanilla method body is
 * never reached.
 */
package dev.norrovo.client.mixin;

import dev.norrovo.client.render.DuskGlobals;

import net.minecraft.client.renderer.GlobalSettingsUniform;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces {@link GlobalSettingsUniform#update} with {@link DuskGlobals#update},
 * which writes the global settings uniform instead.
 */
@Mixin(GlobalSettingsUniform.class)
public class GlobalSettingsUniformMixin {

    @Inject(method = "update", at = @At("HEAD"), cancellable = true)
    private void norrovo$update(int screenWidth, int screenHeight, double glintAlpha,
            long gameTime, float worldPartialTicks, int menuBlurRadius, Vec3 cameraPos,
            boolean useRgss, CallbackInfo ci) {
        DuskGlobals.update(screenWidth, screenHeight, glintAlpha, gameTime,
                worldPartialTicks, menuBlurRadius, cameraPos, useRgss);
        // Cancelling at HEAD skips the whole vanilla body, so only DuskGlobals writes the uniform
        // for this call.
        ci.cancel();
    }
}
