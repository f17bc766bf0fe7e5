// Stand-in for Mixin's @Redirect: replaces a call inside the target method with the annotated method.
package org.spongepowered.asm.mixin.injection;

public @interface Redirect {
    String[] method();

    At at();
}
