// Stand-in for Mixin's @ModifyArg: replaces one argument of a call inside the target method.
package org.spongepowered.asm.mixin.injection;

public @interface ModifyArg {
    String[] method();

    At at();

    int index() default -1;
}
