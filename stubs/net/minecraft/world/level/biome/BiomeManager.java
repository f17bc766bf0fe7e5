// Stand-in for Minecraft's biome lookup helper, passed through generation.
package net.minecraft.world.level.biome;

public final class BiomeManager {
}
