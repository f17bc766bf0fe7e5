// Stand-in for Minecraft's single-biome source.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

/**
 * Extends nothing here, unlike Minecraft's BiomeSource subclass.
 */
public final class FixedBiomeSource {
    private final Holder<Biome> biome;

    public FixedBiomeSource(Holder<Biome> biome) { this.biome = biome; }

    public Holder<Biome> biome() { return biome; }
}
