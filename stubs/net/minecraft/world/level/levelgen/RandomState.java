// Stand-in for Minecraft's per-level noise state, passed through generation (the mod's generator needs none).
package net.minecraft.world.level.levelgen;

/**
 * Empty here, unlike Minecraft's, which holds the level's noise router and samplers.
 */
public final class RandomState {
}
