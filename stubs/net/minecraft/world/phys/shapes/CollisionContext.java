// Stand-in for Minecraft's collision context: who asks for a block's shape (here, no one in particular).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
