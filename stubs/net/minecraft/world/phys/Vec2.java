// Stand-in for Minecraft's immutable float pair (x, y), e.g. a move input vector.
package net.minecraft.world.phys;

/**
 * Empty here; Minecraft's has float fields x and y.
 */
public class Vec2 {
}
