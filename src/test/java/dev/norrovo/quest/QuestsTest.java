/*
 * Drives the quest stage machine through the host harness. The journey test feeds each trigger in
 * turn, such as items in the inventory, a lit portal, a place in the realm, a bell click, boarding
 * the whale, the boss's death and the ride timer, and reads the stage after each. The second test
 * checks that advance never moves backward and that the stage survives saving, loading an older
 * save, death and syncing to the client. The stage is read with stage(p) and stored in the STATE
 * attachment as a State pair.
 */
package dev.norrovo.quest;

import static dev.norrovo.quest.Quests.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.norrovo.Host;
import dev.norrovo.boss.WhaleDirector;
import dev.norrovo.entity.SkyWhale;
import dev.norrovo.entity.WhaleBody;
import dev.norrovo.net.DuskNet;
import dev.norrovo.registry.DuskBlocks;
import dev.norrovo.registry.DuskItems;
import dev.norrovo.registry.DuskSounds;
import dev.norrovo.world.DuskDimension;
import dev.norrovo.world.Ruins;

import java.util.Set;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.junit.jupiter.api.Test;

/** Job 4: the quest from the first geode to the end of the ride; rules: forward-only stages, saving, death, sync. */
class QuestsTest {
    /**
     * Centres the player on the block's x and z, keeps its y, and sets yaw and pitch to 0.
     */
    static void go(ServerPlayer p, ServerLevel l, BlockPos at) {
        p.teleportTo(l, at.getX() + 0.5, at.getY(), at.getZ() + 0.5, Set.of(), 0, 0, false);
    }

    /**
     * Ten ticks give the stage checks time to run before the stage is read.
     */
    static int after10(ServerPlayer p) {
        Host.tick(10);
        return stage(p);
    }

    @Test
    void journeyAdvancesEveryStage() {
        ServerPlayer p = Host.start(Level.OVERWORLD, 0.5, -60, 0.5);
        ServerLevel dusk = Host.level(DuskDimension.LEVEL);
        p.getInventory().add(new ItemStack(Items.CALCITE));
        p.getInventory().add(new ItemStack(Items.AMETHYST_SHARD));
        // Calcite and an amethyst shard together reach CRAFT; the second test shows that calcite
        // alone does not.
        assertEquals(CRAFT, after10(p));
        p.getInventory().add(new ItemStack(DuskBlocks.DUSKSTONE, 10));
        p.getInventory().add(new ItemStack(DuskItems.DUSK_LENS));
        assertEquals(BUILD, after10(p));
        // The lit-portal hook is called directly, so no frame needs to be built.
        onPortalLit(p);
        assertEquals(ENTER, stage(p));
        go(p, dusk, Ruins.ARRIVAL); // being in the realm starts the journey
        assertEquals(SHRINE, after10(p));
        go(p, dusk, Ruins.SHRINE.above());
        assertEquals(HEART, after10(p));
        p.getInventory().add(new ItemStack(DuskItems.GLIMMER_HEART));
        assertEquals(SUMMIT, after10(p));
        go(p, dusk, Ruins.BELL.offset(2, 0, 0));
        assertEquals(RING, after10(p));
        p.useItemOn(InteractionHand.MAIN_HAND, Ruins.BELL, Direction.UP);
        // Using the bell advances the stage at once, with no tick.
        assertEquals(BOARD, stage(p));

        // The called whale docks at the pier; stepping onto its deck starts the fight.
        SkyWhale whale = WhaleDirector.whale(dusk);
        // Polls for up to 2000 ticks (200 rounds of 10); the assertion after the loop catches a
        // whale that never docks.
        for (int i = 0; i < 200 && whale.mode() != SkyWhale.DOCKED; i++) Host.tick(10);
        assertEquals(SkyWhale.DOCKED, whale.mode());
        // Whale-local deck coordinates (2.5, deck height, 0.5) are mapped to a world position at
        // the whale's current pose.
        var deck = WhaleBody.toWorldNow(whale, 2.5, WhaleBody.deckHeight(2.5f, 0.5f), 0.5);
        p.teleportTo(dusk, deck.x, deck.y, deck.z, Set.of(), 0, 0, false);
        Host.tick(1);
        assertEquals(FIGHT, stage(p));

        // Malgrin's end frees the whale (the fight itself is Malgrin's job); the ride then lasts 800 ticks.
        WhaleDirector.onMalgrinDead(dusk, WhaleDirector.malgrin(dusk), whale);
        assertEquals(RIDE, stage(p));
        // After 201 ticks the player must be riding the whale.
        Host.tick(201);
        assertSame(whale, p.getVehicle());
        // Cleared here so that the ENDING cutscene found below can only have been sent in the
        // final 810 ticks.
        ClientPlayNetworking.RECEIVED.clear();
        Host.tick(780);
        // The stage is still RIDE 981 ticks after the death and must be DONE by 1011.
        assertEquals(RIDE, stage(p));
        Host.tick(30);
        assertEquals(DONE, stage(p));
        assertTrue(ClientPlayNetworking.RECEIVED.contains(new DuskNet.Cutscene(DuskNet.Cutscene.ENDING, whale.getId())));
    }

    @Test
    void stagesMoveForwardOnlyAndSurviveSaveDeathAndSync() {
        ServerPlayer p = Host.start(Level.OVERWORLD, 0.5, -60, 0.5);
        // A fresh player gets State(0, 0) from getAttachedOrCreate.
        assertEquals(new State(0, 0), p.getAttachedOrCreate(STATE));
        p.getInventory().add(new ItemStack(Items.CALCITE)); // calcite alone is not enough
        assertEquals(FIND_GEODE, after10(p));
        p.setAttached(STATE, new State(HEART, 300));
        ServerLevel.RECORDED.clear();
        // Advancing to an earlier stage (CRAFT) or to the current one (HEART) changes nothing and
        // plays no sound.
        advance(p, CRAFT);
        advance(p, HEART);
        assertEquals(new State(HEART, 300), p.getAttached(STATE));
        assertTrue(ServerLevel.RECORDED.isEmpty());
        advance(p, SUMMIT);
        // Advancing forward changes only the stage, keeps the second field at 300, and records the
        // quest chime.
        assertEquals(new State(SUMMIT, 300), p.getAttached(STATE));
        assertTrue(ServerLevel.RECORDED.get(0).contains(DuskSounds.QUEST_CHIME.location().toString()));
        set(p, SHRINE);
        assertEquals(SHRINE, stage(p));
        // p is still in the overworld, so standing at the shrine's coordinates there does not
        // reach HEART.
        go(p, p.level(), Ruins.SHRINE); // the shrine's place only counts in the realm
        assertEquals(SHRINE, after10(p));
        // The client's copy of the attachment matches the server's.
        assertEquals(new State(SHRINE, 300), Minecraft.getInstance().player.getAttached(STATE)); // synced to its client

        JsonObject saved = new JsonObject();
        p.saveWithoutId(new ValueOutput(saved));
        ServerPlayer loaded = new ServerPlayer(Host.server, p.level(), "Loaded");
        loaded.load(new ValueInput(saved));
        assertEquals(new State(SHRINE, 300), loaded.getAttached(STATE));
        // A save that holds only a stage number loads with the missing field as 0; this stage 7
        // loads as RING.
        loaded.load(new ValueInput(JsonParser.parseString("{\"fabric:attachments\":{\"norrovo:quest\":{\"stage\":7}}}").getAsJsonObject()));
        assertEquals(new State(RING, 0), loaded.getAttached(STATE));
        ServerPlayer respawned = new ServerPlayer(Host.server, p.level(), "Player");
        // restoreFrom with false, as after a death, still carries the stage over to the new
        // player.
        respawned.restoreFrom(p, false);
        assertEquals(SHRINE, stage(respawned));
    }
}
