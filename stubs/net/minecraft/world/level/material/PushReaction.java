// Stand-in for Minecraft's reaction of a block to pistons.
package net.minecraft.world.level.material;

/**
 * These values differ from Minecraft's NORMAL, DESTROY, BLOCK, IGNORE and PUSH_ONLY.
 */
public enum PushReaction { NORMAL, POPPED, IMMOVEABLE }
