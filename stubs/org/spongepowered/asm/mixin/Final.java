// Stand-in for Mixin's @Final: marks a shadowed field that is final on the target.
package org.spongepowered.asm.mixin;

public @interface Final {}
