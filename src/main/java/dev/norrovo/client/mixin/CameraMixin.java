/*
 * Reshapes the camera after vanilla places it each frame. alignWithEntity first lets an active
 * cutscene replace the position, rotation and FOV. It then adds shake jitter and a deck roll on
 * top. calculateFov later reads the cutscene FOV stored here and adds a widening driven by the
 * atmosphere's fall value, so that hook depends on alignWithEntity having run earlier in the same
 * frame.
 */
package dev.norrovo.client.mixin;

import dev.norrovo.client.Cutscenes;
import dev.norrovo.client.DuskClient;
import dev.norrovo.client.render.DuskAtmosphere;

import net.minecraft.client.Camera;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adjusts the camera used to render the world: cutscene shots, deck roll,
 * shake and FOV.
 */
@Mixin(Camera.class)
public abstract class CameraMixin {

    @Shadow
    private Vec3 position;

    @Shadow
    private float xRot;

    @Shadow
    private float yRot;

    @Shadow
    @Final
    private Quaternionf rotation;

    @Shadow
    @Final
    private Vector3f forwards;

    @Shadow
    @Final
    private Vector3f up;

    @Shadow
    @Final
    private Vector3f left;

    @Shadow
    @Final
    private static Vector3fc FORWARDS;

    @Shadow
    @Final
    private static Vector3fc UP;

    @Shadow
    @Final
    private static Vector3fc LEFT;

    @Shadow
    private int matrixPropertiesDirty;

    // A cutscene's FOV override for this frame (-1 = none) — applied in
    // calculateFov.
    @Unique
    private float norrovo$cutsceneFov = -1f;

    // Shadowed Camera methods
    @Shadow protected abstract void setRotation(float yaw, float pitch);
    @Shadow protected abstract void setPosition(Vec3 pos);

    @Inject(method = "alignWithEntity", at = @At("RETURN"))
    private void norrovo$afterAlign(float partialTicks, CallbackInfo ci) {
        // Cutscene camera override — runs after the base placement.
        Cutscenes.Shot cut = Cutscenes.camera(partialTicks, position, yRot, xRot, 70f);
        // Reset every frame so a cutscene's FOV does not linger after the cutscene stops returning
        // a shot.
        norrovo$cutsceneFov = -1f;
        if (cut != null) {
            setPosition(cut.pos());
            setRotation(cut.yaw(), cut.pitch());
            norrovo$cutsceneFov = cut.fov();
        }
        // Camera effects: deck roll + shake.
        float roll = 0f;
        // Roll only applies outside cutscenes. It is interpolated between the previous and current
        // tick values so it moves smoothly between ticks.
        if (cut == null && DuskClient.onDeck) roll = Mth.lerp(partialTicks, DuskClient.deckRollO, DuskClient.deckRoll);
        float s = DuskClient.shake;
        if (s > 0.001f || Math.abs(roll) > 0.01f) {
            double t = System.nanoTime() / 1_000_000_000.0;
            // Each jitter axis sums two sines at unrelated frequencies with weights 0.6 and 0.4,
            // so the peak is 2.2 × shake degrees. For example, shake 0.5 gives up to 1.1°.
            float sy = (float) (Math.sin(t * 37.0) * 0.6 + Math.sin(t * 21.0) * 0.4) * s * 2.2f;
            float sp = (float) (Math.sin(t * 29.0 + 1.3) * 0.6 + Math.sin(t * 17.0) * 0.4) * s * 2.2f;
            // Shake goes through setRotation, which rebuilds the quaternion from yaw and pitch.
            // Roll must therefore be applied after it or it would be overwritten.
            if (s > 0.001f) this.setRotation(this.yRot + sy, this.xRot + sp);
            if (Math.abs(roll) > 0.01f) {
                // Rolls the existing orientation about its view axis at 85% of the deck roll. For
                // example, 10° of roll becomes 8.5°.
                this.rotation.rotateZ(roll * Mth.DEG_TO_RAD * 0.85f);
                // The direction vectors are recomputed from the base axes because rotating the
                // quaternion directly does not update them the way setRotation does.
                FORWARDS.rotate(this.rotation, this.forwards);
                UP.rotate(this.rotation, this.up);
                LEFT.rotate(this.rotation, this.left);
                // Marks the camera's derived matrix state dirty (bits 1 and 2) so it is rebuilt
                // with the rolled orientation.
                this.matrixPropertiesDirty |= 3;
            }
        }
    }

    @Inject(method = "calculateFov", at = @At("RETURN"), cancellable = true)
    private void norrovo$fov(float partialTicks, CallbackInfoReturnable<Float> cir) {
        float fov = cir.getReturnValue();
        // A positive cutscene FOV replaces the vanilla value outright. Then fall adds 18° per
        // unit, for example cutscene 50 with fall 0.5 gives 59.
        if (norrovo$cutsceneFov > 0f) fov = norrovo$cutsceneFov;
        fov += DuskAtmosphere.fall * 18f;
        cir.setReturnValue(fov);
    }
}
