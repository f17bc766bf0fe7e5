// Stand-in for Mixin's callback info: lets an injected callback cancel the target method.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private boolean cancelled;

    /**
     * Never throws here; Mixin's throws when the injector is not cancellable.
     */
    public void cancel() { cancelled = true; }
}
