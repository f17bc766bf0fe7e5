// Stand-in for Mixin's @Unique: marks a member added only by the mixin.
package org.spongepowered.asm.mixin;

public @interface Unique {}
