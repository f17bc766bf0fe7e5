package dev.norrovo.client.mixin;

import dev.norrovo.Norrovo;
import dev.norrovo.client.Cutscenes;
import dev.norrovo.client.render.BeamRenderer;
import dev.norrovo.client.render.CreatureRenderer;
import dev.norrovo.client.render.DuskAtmosphere;
import dev.norrovo.client.render.DuskGlobals;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Render ticking + the atmosphere post pass.
 *
 *  - GameRenderer.update — once per client frame. Updates the atmosphere and,
 *    while it is active, adds our post-processing id to this frame's effect
 *    queue.
 *  - GameRenderer.renderItemInHand — hides the first-person hand during
 *    cutscenes and debug shots.
 *  - GameRenderer.renderLevel — captures the projection matrix via the
 *    @ModifyArg on ProjectionMatrixBuffer.getBuffer.
 */
@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {

    @Unique
    private static final Identifier DUSK_POST = Norrovo.id("dusk");

    @Unique
    private long norrovo$lastNanos = System.nanoTime();

    @Shadow
    @Final
    private List<Identifier> requestedPostEffects;

    @Inject(method = "update", at = @At("TAIL"))
    private void norrovo$update(DeltaTracker deltaTracker, CallbackInfo ci) {
        long now = System.nanoTime();
        // Capped at 0.25 s so a stall or the first frame cannot push the atmosphere forward in one
        // big step.
        float dt = Math.min(0.25F, (now - this.norrovo$lastNanos) / 1.0E9F);
        this.norrovo$lastNanos = now;

        DuskAtmosphere.update(deltaTracker.getGameTimeDeltaPartialTick(false), dt);
        // Queue the atmosphere post pass every active frame.
        if (DuskAtmosphere.active) {
            // The list is filled per frame, so the id has to be added on every active frame or the
            // pass drops out.
            this.requestedPostEffects.add(DUSK_POST);
            // New frame for the creature and beam renderers.
            CreatureRenderer.prepare();
            BeamRenderer.prepare();
        }
    }

    @Inject(method = "renderItemInHand", at = @At("HEAD"), cancellable = true)
    private void norrovo$noHandInCutscenes(CallbackInfo ci) {
        // Cancelling at HEAD skips the whole hand pass, including held items.
        if (Cutscenes.active() || Cutscenes.debugShot != null) ci.cancel();
    }

    /**
     * Publish this frame's projection matrix + view rotation. Captured at the
     * ProjectionMatrixBuffer call inside {@code renderLevel}.
     */
    @ModifyArg(method = "renderLevel",
               at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/ProjectionMatrixBuffer;getBuffer(Lorg/joml/Matrix4f;)Lcom/mojang/renderpearl/api/buffers/GpuBufferSlice;"))
    private Matrix4f norrovo$captureProjection(Matrix4f projection) {
        GameRenderer self = (GameRenderer) (Object) this;
        // Reads the view rotation from the render state at the moment the projection is uploaded,
        // so both matrices belong to the same frame.
        DuskGlobals.setLevelMatrices(projection, self.gameRenderState().levelRenderState.cameraRenderState.viewRotationMatrix);
        // The argument is passed through unchanged; this hook only observes it.
        return projection;
    }
}
