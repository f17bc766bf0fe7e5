/*
 * Fabric client entry point: sets up render pipelines, creature renderers, the DuskClient
 * receivers and tick, and the HUD. It then binds each of ten particle types to a DuskParticle
 * provider of the matching kind.
 */
package dev.norrovo.client;

import dev.norrovo.client.entity.CreatureRenderers;
import dev.norrovo.client.hud.DuskHud;
import dev.norrovo.client.particle.DuskParticle;
import dev.norrovo.client.render.CreatureRenderer;
import dev.norrovo.client.render.DuskPipelines;
import dev.norrovo.registry.DuskParticles;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.core.particles.SimpleParticleType;

public class NorrovoClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        DuskPipelines.init();
        CreatureRenderer.init();
        CreatureRenderers.register();
        DuskClient.init();
        DuskHud.register();

        particle(DuskParticles.SUN_MOTE, DuskParticle.Kind.SUN_MOTE);
        particle(DuskParticles.SPRAY, DuskParticle.Kind.SPRAY);
        particle(DuskParticles.MIST, DuskParticle.Kind.MIST);
        particle(DuskParticles.GLITTER, DuskParticle.Kind.GLITTER);
        particle(DuskParticles.FIREFLY, DuskParticle.Kind.FIREFLY);
        particle(DuskParticles.CORRUPTION, DuskParticle.Kind.CORRUPTION);
        particle(DuskParticles.WIND, DuskParticle.Kind.WIND);
        particle(DuskParticles.PETAL, DuskParticle.Kind.PETAL);
        particle(DuskParticles.WARNING, DuskParticle.Kind.WARNING);
        particle(DuskParticles.SPARK, DuskParticle.Kind.SPARK);
    }

    private static void particle(SimpleParticleType type, DuskParticle.Kind kind) {
        // Every type shares the DuskParticle.provider factory, which receives the sprite set for
        // that type; only the kind differs between them.
        ParticleProviderRegistry.getInstance().register(type, sprites -> DuskParticle.provider(kind, sprites));
    }
}
