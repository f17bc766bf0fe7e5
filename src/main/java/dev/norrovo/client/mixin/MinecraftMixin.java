package dev.norrovo.client.mixin;

import dev.norrovo.client.audio.DuskMusic;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.Music;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Forced music. While {@link DuskMusic} holds a specific track,
 * {@link Minecraft#getSituationalMusic} returns it instead of the vanilla
 * choice.
 */
@Mixin(Minecraft.class)
public class MinecraftMixin {

    @Inject(method = "getSituationalMusic", at = @At("HEAD"), cancellable = true)
    private void norrovo$music(CallbackInfoReturnable<Music> cir) {
        // A null result falls through to the vanilla music choice.
        Music m = DuskMusic.situational();
        if (m != null) cir.setReturnValue(m);
    }
}
