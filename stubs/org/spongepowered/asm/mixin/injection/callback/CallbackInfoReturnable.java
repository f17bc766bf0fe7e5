// Stand-in for Mixin's returnable callback info: the target's return value, which a callback may replace.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<R> extends CallbackInfo {
    private R returnValue;

    public CallbackInfoReturnable(String name, boolean cancellable) { super(name, cancellable); }

    public CallbackInfoReturnable(String name, boolean cancellable, R returnValue) {
        super(name, cancellable);
        this.returnValue = returnValue;
    }

    /** Sets the value the target returns; this cancels the target (needs cancellable). */
    public void setReturnValue(R value) {
        cancel();
        returnValue = value;
    }

    public R getReturnValue() { return returnValue; }
}
