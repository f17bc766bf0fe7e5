/*
 * Covers the rescue from falls below y 44 in the Dusk. Normally the player is put back on the last
 * block they stood on, with motion zeroed, slow falling, a cloud flash packet and a sound. In the
 * fight and board stages the player lands south of the temple instead, and a whale in boss mode is
 * sent back to called mode.
 */
package dev.norrovo;

import static net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.RECEIVED;
import static org.junit.jupiter.api.Assertions.*;

import dev.norrovo.boss.WhaleDirector;
import dev.norrovo.entity.SkyWhale;
import dev.norrovo.net.DuskNet;
import dev.norrovo.quest.Quests;
import dev.norrovo.world.DuskDimension;
import dev.norrovo.world.Ruins;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class FallRescueTest {
    /**
     * Shared by the helpers. Each test refills them through standOnSafeBlock, which starts a new
     * server.
     */
    private ServerPlayer p;
    private BlockPos safe;

    /** The player stands a while on ground three east of the arrival point. */
    private ServerLevel standOnSafeBlock() {
        p = Host.start(DuskDimension.LEVEL, 0, 200, 0);
        // The heightmap gives the first open block above the ground three blocks east of the
        // arrival point.
        safe = p.level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Ruins.ARRIVAL.offset(3, 0, 0));
        p.snapTo(safe.getX() + 0.5, safe.getY(), safe.getZ() + 0.5, 0, 0);
        // Twenty ticks let the player settle on the ground, so the rescue has this block as its
        // last safe spot.
        Host.tick(20);
        assertTrue(p.onGround());
        return p.level();
    }

    private void fallTo(double y) {
        // Both recorders are cleared so the assertions see only packets and sounds from this fall.
        RECEIVED.clear();
        ServerLevel.RECORDED.clear();
        // The player is moved 40 blocks east, off the safe block. A downward speed of 3 takes y
        // 43.5 to roughly 40.5 in one tick, below the line.
        p.setPos(p.getX() + 40, y, p.getZ());
        p.setDeltaMovement(0, -3, 0);
        Host.tick(1);
    }

    private void assertAt(BlockPos to) {
        // Exact equality: the player is set to the block centre, 0.2 above its floor.
        assertEquals(new Vec3(to.getX() + 0.5, to.getY() + 0.2, to.getZ() + 0.5), p.position());
        assertTrue(p.level().getBlockState(to).isAir() && !p.level().getBlockState(to.below()).isAir(), "stands on ground");
    }

    @Test // job 5
    void fallBelowTheIslandsReturnsToTheLastSafeBlock() {
        standOnSafeBlock();
        fallTo(43.5);
        assertAt(safe);
        assertEquals(Vec3.ZERO, p.getDeltaMovement());
        assertTrue(p.hasEffect(MobEffects.SLOW_FALLING));
        assertTrue(RECEIVED.contains(new DuskNet.Flash(1f, DuskNet.Flash.CLOUD_CATCH)));
        assertTrue(ServerLevel.RECORDED.stream().anyMatch(s -> s.contains("norrovo:event.fall.cloud")));
        fallTo(47.5); // still above y 44 after the tick: no rescue
        assertTrue(p.getY() < 48);
    }

    @Test // rule: stages 8 and 9 land before the temple; a fall in the fight sends the whale back
    void fightStagesGoBeforeTheTempleAndBreakOffTheFight() {
        SkyWhale whale = WhaleDirector.whale(standOnSafeBlock());
        Quests.set(p, Quests.FIGHT);
        whale.setMode(SkyWhale.BOSS);
        fallTo(43.5);
        assertAt(Ruins.TEMPLE.south(3).above());
        // Breaking off the fight turns boss mode into called mode, and the hint packet is sent for
        // 160 ticks.
        assertEquals(SkyWhale.CALLED, whale.mode());
        assertTrue(RECEIVED.contains(new DuskNet.Hint("hint.whale_returns", 160)));

        Quests.set(p, Quests.BOARD); // bell rung, not aboard: the temple too; a whale not fighting stays
        whale.setMode(SkyWhale.DOCKED);
        fallTo(43.5);
        assertAt(Ruins.TEMPLE.south(3).above());
        assertEquals(SkyWhale.DOCKED, whale.mode());

        Quests.set(p, Quests.RING);
        // Five ticks on the safe block make it the last safe spot again after the temple rescues,
        // so the rescue is expected there.
        p.snapTo(safe.getX() + 0.5, safe.getY(), safe.getZ() + 0.5, 0, 0);
        Host.tick(5);
        fallTo(43.5);
        assertAt(safe);
    }
}
