/*
 * Boots the mod and checks by registry lookup that its blocks, items, particles, sounds, creative
 * tab, entity attributes, chunk generator, network payloads and data attachments are in place. It
 * then ticks the server to see that the whale director and quests run. Finally it stops the server
 * and checks that the director forgets its whale.
 */
package dev.norrovo;

import static org.junit.jupiter.api.Assertions.*;

import dev.norrovo.boss.WhaleDirector;
import dev.norrovo.net.DuskNet;
import dev.norrovo.quest.Quests;
import dev.norrovo.registry.*;
import dev.norrovo.world.DuskDimension;
import dev.norrovo.world.IslandChunkGenerator;
import dev.norrovo.world.Ruins;

import java.util.List;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.*;
import org.junit.jupiter.api.Test;

/** Job 1: what Norrovo.onInitialize registers and hooks, as the launcher starts it. */
class NorrovoTest {
    @Test
    void bootRegistersContentAndHooks() {
        // The player joins at the arrival point, so the Dusk level is loaded and ticked.
        Host.start(DuskDimension.LEVEL, Ruins.ARRIVAL.getX() + 0.5, Ruins.ARRIVAL.getY(), Ruins.ARRIVAL.getZ() + 0.5);
        ServerLevel dusk = Host.level(DuskDimension.LEVEL);

        assertSame(DuskBlocks.DUSKSTONE, BuiltInRegistries.BLOCK.getValue(Norrovo.id("duskstone")));
        assertSame(DuskItems.DUSK_LENS, BuiltInRegistries.ITEM.getValue(Norrovo.id("dusk_lens")));
        assertEquals(Norrovo.id("wind"), BuiltInRegistries.PARTICLE_TYPE.getKey(DuskParticles.WIND));
        // Every norrovo sound id in the registry is counted against ALL_IDS, so a sound left out
        // or registered twice under another id changes the count.
        assertEquals(DuskSounds.ALL_IDS.size(), BuiltInRegistries.SOUND_EVENT.keySet().stream().filter(i -> i.getNamespace().equals("norrovo")).count());

        // Creative tab: every block item in block order, then the items, the spawn eggs last.
        DuskItems.TAB.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        // getDisplayItems reads what buildContents just filled, so the two calls must stay in this
        // order.
        List<ItemStack> tab = DuskItems.TAB.getDisplayItems();
        int blocks = DuskBlocks.WITH_ITEMS.size();
        // The tab holds exactly the block items plus ALL. For example, 30 block items and 12 items
        // give 42 stacks, so ALL must not repeat the block items.
        assertEquals(blocks + DuskItems.ALL.size(), tab.size());
        for (int i = 0; i < blocks; i++)
            assertSame(DuskBlocks.WITH_ITEMS.get(i), ((BlockItem) tab.get(i).getItem()).getBlock());
        // The first stack after the blocks is the glimmer shard, and the last three stacks are
        // spawn eggs.
        assertSame(DuskItems.GLIMMER_SHARD, tab.get(blocks).getItem());
        assertTrue(tab.subList(tab.size() - 3, tab.size()).stream().allMatch(s -> s.getItem() instanceof SpawnEggItem));

        // Entity types with their default attributes, spawnable in the Dusk.
        for (var type : List.of(DuskEntities.SKY_WHALE, DuskEntities.MALGRIN, DuskEntities.GLOAMLING,
                DuskEntities.DUSKRAY, DuskEntities.SHARDBACK))
            assertTrue(DefaultAttributes.hasSupplier(type), type.toString());
        // A created whale reports 1000 max health, so its attribute supplier is actually applied.
        assertEquals(1000f, DuskEntities.SKY_WHALE.create(dusk, EntitySpawnReason.MOB_SUMMONED).getMaxHealth());

        // The generator codec built the Dusk level from the mod's data.
        assertSame(IslandChunkGenerator.CODEC, BuiltInRegistries.CHUNK_GENERATOR.getValue(Norrovo.id("islands")));
        // The Dusk level's generator is an IslandChunkGenerator, so the dimension data resolved
        // the registered codec.
        assertInstanceOf(IslandChunkGenerator.class, dusk.getGenerator());

        // Each clientbound play payload type must be registered for sending; an unregistered type
        // would return null here.
        for (CustomPacketPayload.Type<?> t : List.of(DuskNet.Dialogue.TYPE, DuskNet.Cutscene.TYPE, DuskNet.Telegraph.TYPE,
                DuskNet.Shake.TYPE, DuskNet.Hint.TYPE, DuskNet.Flash.TYPE))
            assertNotNull(PayloadTypeRegistry.clientboundPlay().get(t), t.toString());
        // Each attachment key looks up to the same object the code holds.
        assertSame(Quests.STATE, AttachmentRegistry.get(Norrovo.id("quest")));
        assertSame(DuskDimension.RETURN_POINT, AttachmentRegistry.get(Norrovo.id("return_point")));
        assertSame(WhaleDirector.FREED, AttachmentRegistry.get(Norrovo.id("whale_freed")));

        // The tick hook runs the director (one whale) and the quests; the stop hook resets the director.
        Host.tick(20);
        // After 20 ticks the director has made its whale, and the joined player is at the shrine
        // stage.
        assertNotNull(WhaleDirector.whale(dusk));
        assertEquals(Quests.SHRINE, Quests.stage(Host.player));
        // Stopping the server runs the stop hook, which clears the director, so the same level now
        // yields no whale.
        Host.server.stop();
        assertNull(WhaleDirector.whale(dusk));
    }
}
