// Stand-in for Mixin's returnable callback info: the target's return value, which a callback may replace.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<R> extends CallbackInfo {
    private R returnValue;

    /** Sets the value the target returns; this cancels the target. */
    public void setReturnValue(R value) {
        cancel();
        returnValue = value;
    }

    public R getReturnValue() { return returnValue; }
}
