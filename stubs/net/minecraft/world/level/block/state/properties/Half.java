// Stand-in for Minecraft's upper/lower half of a stair block.
package net.minecraft.world.level.block.state.properties;

public enum Half { TOP, BOTTOM }
