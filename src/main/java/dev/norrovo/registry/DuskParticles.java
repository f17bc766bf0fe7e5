/*
 * Registers ten simple particle types with the built-in particle registry, each through reg, while
 * the class initializes. The types carry no extra data beyond their id and the limiter flag.
 */
package dev.norrovo.registry;

import dev.norrovo.Norrovo;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;

/** Particle registry for Norrovo. */
public final class DuskParticles {
    private DuskParticles() {}

    /**
     * overrideLimiter goes straight into Fabric's simple type factory; corruption, wind, warning
     * and spark set it true, and the other six set it false.
     */
    private static SimpleParticleType reg(final String path, final boolean overrideLimiter) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Norrovo.id(path),
                FabricParticleTypes.simple(overrideLimiter));
    }

    public static final SimpleParticleType SUN_MOTE = reg("sun_mote", false);
    public static final SimpleParticleType SPRAY = reg("spray", false);
    public static final SimpleParticleType MIST = reg("mist", false);
    public static final SimpleParticleType GLITTER = reg("glitter", false);
    public static final SimpleParticleType FIREFLY = reg("firefly", false);
    public static final SimpleParticleType CORRUPTION = reg("corruption", true);
    public static final SimpleParticleType WIND = reg("wind", true);
    public static final SimpleParticleType PETAL = reg("petal", false);
    public static final SimpleParticleType WARNING = reg("warning", true);
    public static final SimpleParticleType SPARK = reg("spark", true);

    public static void init() {
        // touching the class triggers registration
    }
}
