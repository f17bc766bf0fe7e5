// Stand-in for Minecraft's structure manager, passed through generation (no structures here).
package net.minecraft.world.level;

public final class StructureManager {
}
