// Stand-in for Minecraft's density sampling context, passed to the debug-screen hook.
package net.minecraft.world.level.levelgen.densityfunction;

public interface SamplerContext {
}
