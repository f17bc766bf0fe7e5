/*
 * Exercises travel between the overworld and the Dusk. The first test builds a duskstone frame,
 * lights it with the lens, steps in, and checks the arrival spot, the yaw, the saved return point,
 * the sounds, the quest stage and the arrival cutscene. It then returns through the Dusk portal
 * and checks where the player lands relative to the saved point. The second test checks that a
 * null return point, or one naming an unknown dimension, sends the player to the overworld spawn.
 * ServerLevel.RECORDED serves as the sound log for both tests.
 */
package dev.norrovo.world;

import static org.junit.jupiter.api.Assertions.*;

import dev.norrovo.Host;
import dev.norrovo.Norrovo;
import dev.norrovo.net.DuskNet;
import dev.norrovo.quest.Quests;
import dev.norrovo.registry.DuskBlocks;
import dev.norrovo.registry.DuskItems;
import dev.norrovo.registry.DuskSounds;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** Job 3: portal travel to the Dusk and back; rule: the return with no (usable) saved point. */
class DuskDimensionTest {
    /**
     * True if any recorded line contains the text as a substring.
     */
    static boolean recorded(String what) {
        return ServerLevel.RECORDED.stream().anyMatch(l -> l.contains(what));
    }

    /** A tick at the arrival point (out of any portal), then one standing in the Dusk return portal. */
    static void throughReturnPortal(ServerPlayer p) {
        // The player first spends a tick at the arrival point, outside any portal, and then a tick
        // on a pane of the return portal, one block in and two blocks up from its base.
        for (BlockPos at : new BlockPos[] {Ruins.ARRIVAL, Ruins.PORTAL_BASE.offset(1, 2, 0)}) {
            p.teleportTo(Host.level(DuskDimension.LEVEL), at.getX() + 0.5, at.getY(), at.getZ() + 0.5, java.util.Set.of(), 0, 0, false);
            Host.tick(1);
        }
    }

    @Test
    void lensLightsFrameAndPortalTravelsThereAndBack() {
        ServerPlayer p = Host.start(Level.OVERWORLD, 0.5, -60, 0.5);
        ServerLevel over = Host.level(Level.OVERWORLD);
        Host.tick(1); // the client joins
        // Only edge blocks are placed: an outer frame 4 wide (x 9 to 12) and 5 tall (y -61 to -57)
        // at z 5, leaving an air interior of x 10 to 11, y -60 to -58.
        for (int x = 9; x <= 12; x++)
            for (int y = -61; y <= -57; y++)
                if (x == 9 || x == 12 || y == -61 || y == -57)
                    over.setBlock(new BlockPos(x, y, 5), DuskBlocks.DUSKSTONE.defaultBlockState(), 3);
        ItemStack lens = new ItemStack(DuskItems.DUSK_LENS);
        p.getInventory().setItem(p.getInventory().getSelectedSlot(), lens);
        ServerLevel.RECORDED.clear();
        // The lens is used on the top face of a bottom frame block.
        assertEquals(InteractionResult.SUCCESS, p.useItemOn(InteractionHand.MAIN_HAND, new BlockPos(10, -61, 5), Direction.UP));
        // (11, -58) is the interior's top-right cell, so the whole opening must be filled.
        assertTrue(over.getBlockState(new BlockPos(11, -58, 5)).is(DuskBlocks.DUSK_PORTAL));
        assertTrue(recorded(DuskSounds.PORTAL_IGNITE.location().toString()));
        // Each lighting costs the lens one point of durability.
        assertEquals(1, lens.getDamageValue());
        assertEquals(Quests.ENTER, Quests.stage(p));

        // Into the portal: to the Dusk arrival point, facing the arrival yaw, return point saved.
        p.snapTo(10.5, -60, 5.5, 30, 0);
        ClientPlayNetworking.RECEIVED.clear();
        Host.tick(1);
        assertSame(Host.level(DuskDimension.LEVEL), p.level());
        assertEquals(Ruins.ARRIVAL.getX() + 0.5, p.getX(), 1e-6);
        assertEquals(Ruins.ARRIVAL.getZ() + 0.5, p.getZ(), 1e-6);
        assertEquals(Ruins.ARRIVAL.getY(), p.getY(), 0.5);
        assertEquals(IslandLayout.ARRIVAL_YAW, p.getYRot());
        // The return point stores the exact position and yaw from before travel.
        assertEquals(new DuskDimension.ReturnPoint(Level.OVERWORLD, 10.5, -60, 5.5, 30), p.getAttached(DuskDimension.RETURN_POINT));
        assertTrue(recorded(DuskSounds.PORTAL_TRAVEL.location().toString()));
        assertEquals(Quests.SHRINE, Quests.stage(p));
        assertTrue(ClientPlayNetworking.RECEIVED.contains(new DuskNet.Cutscene(DuskNet.Cutscene.ARRIVAL, p.getId())));

        // Back through the return portal: 1.6 blocks behind the saved point, turned around.
        throughReturnPortal(p);
        assertSame(over, p.level());
        // 1.6 blocks behind yaw 30 is x + 1.6·sin 30° = 10.5 + 0.8 and z − 1.6·cos 30° ≈ 5.5 −
        // 1.386.
        assertEquals(10.5 + 0.8, p.getX(), 1e-6);
        assertEquals(5.5 - 1.6 * Math.cos(Math.toRadians(30)), p.getZ(), 1e-6);
        // The player is turned around: 30 + 180 = 210.
        assertEquals(210f, p.getYRot());
    }

    @Test
    void returnWithoutUsableSavedPointLandsOnOverworldSpawn() {
        ServerPlayer p = Host.start(DuskDimension.LEVEL, 0.5, 123, 0.5);
        ServerLevel over = Host.level(Level.OVERWORLD);
        BlockPos spawn = over.getRespawnData().pos();
        var gone = ResourceKey.create(Registries.DIMENSION, Norrovo.id("gone"));
        // Two cases: no saved point, and a point in a dimension key that names no level in the
        // host.
        for (var saved : new DuskDimension.ReturnPoint[] {null, new DuskDimension.ReturnPoint(gone, 50, 70, 50, 0)}) {
            p.setAttached(DuskDimension.RETURN_POINT, saved);
            throughReturnPortal(p);
            assertSame(over, p.level(), String.valueOf(saved));
            // Both cases land centred on the spawn block's x and z, at its exact y.
            assertEquals(spawn.getX() + 0.5, p.getX(), 1e-6);
            assertEquals(spawn.getZ() + 0.5, p.getZ(), 1e-6);
            assertEquals(spawn.getY(), p.getY(), 1e-6);
        }
    }
}
