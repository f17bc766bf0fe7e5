// Stand-in for Minecraft's collector of effects applied by blocks an entity is inside.
package net.minecraft.world.entity;

public interface InsideBlockEffectApplier {}
