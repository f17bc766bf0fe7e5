// Stand-in for Minecraft's old-chunk blender, passed through generation (nothing to blend here).
package net.minecraft.world.level.levelgen.blending;

public final class Blender {
    private static final Blender EMPTY = new Blender();

    private Blender() {}

    public static Blender empty() { return EMPTY; }
}
