/*
 * Sets up the mod when it loads: it registers sounds, particles, blocks, items, the island chunk
 * generator codec, entities, networking and quests, and forces some classes to load. It then adds
 * one end-of-tick hook that runs the boss director, fall rescue, spawner and quests in that order
 * on every server tick. It also calls the director's reset when a server stops.
 */
package dev.norrovo;

import dev.norrovo.boss.WhaleDirector;
import dev.norrovo.net.DuskNet;
import dev.norrovo.quest.Quests;
import dev.norrovo.registry.DuskBlocks;
import dev.norrovo.registry.DuskEntities;
import dev.norrovo.registry.DuskItems;
import dev.norrovo.registry.DuskParticles;
import dev.norrovo.registry.DuskSounds;
import dev.norrovo.world.DuskDimension;
import dev.norrovo.world.IslandChunkGenerator;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Norrovo implements ModInitializer {
	public static final String MOD_ID = "norrovo";
	public static final Logger LOG = LoggerFactory.getLogger("Norrovo");

	/**
	 * Puts the path in the "norrovo" namespace, so id("islands") gives norrovo:islands.
	 */
	public static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath(MOD_ID, path);
	}

	@Override
	public void onInitialize() {
		DuskSounds.init();
		DuskParticles.init();
		DuskBlocks.init();
		DuskItems.init();
		// The generator codec is registered under "norrovo:islands" before any world data can
		// name it.
		Registry.register(BuiltInRegistries.CHUNK_GENERATOR, id("islands"), IslandChunkGenerator.CODEC);
		DuskEntities.init();
		DuskNet.init();
		// Touch static fields so these classes are initialized now.
		DuskDimension.RETURN_POINT.toString();
		WhaleDirector.FREED.toString();
		Quests.init();

		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// FallRescue acts on every tick. DuskSpawner returns at once unless the tick count is
			// a multiple of 100. Both skip their work when the Dusk level is absent.
			WhaleDirector.tick(server);
			FallRescue.tick(server);
			DuskSpawner.tick(server);
			Quests.tick(server);
		});
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> WhaleDirector.reset());
		LOG.info("Norrovo: the islands are waiting");
	}
}
