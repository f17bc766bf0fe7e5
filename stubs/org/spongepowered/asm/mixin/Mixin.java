// Stand-in for Mixin's @Mixin: names the classes a mixin targets (not woven here).
package org.spongepowered.asm.mixin;

public @interface Mixin {
    /**
     * This has no default here, unlike Mixin, where it defaults to empty.
     */
    Class<?>[] value();
}
