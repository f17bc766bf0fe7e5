// Stand-in for Minecraft's slab placement: top, bottom or a full double slab.
package net.minecraft.world.level.block.state.properties;

public enum SlabType { TOP, BOTTOM, DOUBLE }
