// Stand-in for Mixin's @Accessor: a generated getter or setter of a target field.
package org.spongepowered.asm.mixin.gen;

public @interface Accessor {
    String value() default "";
}
