/*
 * Tests the sky whale's maneuvers and its saved modes, on whales that are created but never added
 * to the level and are ticked directly. push applies the deck forces to a fresh Shardback at body
 * (5, 6, 0). It then turns the world velocity into the whale's side and forward axes using the
 * whale's yaw. whale() starts the host only if no server is running yet, so both tests share one
 * Overworld.
 */
package dev.norrovo.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import dev.norrovo.Host;
import dev.norrovo.registry.DuskEntities;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class SkyWhaleTest {
    private static SkyWhale whale(int mode) {
        Level level = Host.server == null ? Host.start(Level.OVERWORLD, 0.5, -60, 0.5).level() : Host.level(Level.OVERWORLD);
        SkyWhale w = DuskEntities.SKY_WHALE.create(level, EntitySpawnReason.MOB_SUMMONED);
        w.snapTo(0, 150, 0, 0, 0);
        w.setMode(mode);
        return w;
    }

    /** The shove a deck rider at body (5, 6, 0) gets, along body z (side) and body x (forward). */
    private static double[] push(SkyWhale w, boolean sneaking) {
        Shardback s = DuskEntities.SHARDBACK.create(w.level(), EntitySpawnReason.NATURAL);
        s.setShiftKeyDown(sneaking);
        w.applyDeckForces(s, new Vec3(5, 6, 0));
        Vec3 v = s.getDeltaMovement();
        double yaw = Math.toRadians(w.getYRot());
        // At yaw 0 this gives side = -v.x and forward = v.z, matching body z along world -x and
        // body x along world z.
        return new double[] {-v.x * Math.cos(yaw) - v.z * Math.sin(yaw), -v.x * Math.sin(yaw) + v.z * Math.cos(yaw)};
    }

    @Test // job 8: a barrel roll shoves deck riders sideways, a dive toward the tail; sneaking holds on
    void maneuversShoveDeckRiders() {
        SkyWhale w = whale(SkyWhale.BOSS);
        assertEquals(0, Math.hypot(push(w, false)[0], push(w, false)[1]), 1e-12); // level flight
        w.startManeuver(SkyWhale.MOVE_ROLL);
        for (int t = 0; t < 90; t++) w.tick();
        // A dive requested during the roll is ignored.
        w.startManeuver(SkyWhale.MOVE_DIVE); // never interrupts a running move
        assertEquals(SkyWhale.MOVE_ROLL, w.maneuver());
        assertTrue(w.roll() > 30);
        // The sideways shove is about sin(roll) times 0.11. For example, a roll of 45 degrees
        // gives about 0.078.
        assertEquals(Math.sin(Math.toRadians(w.roll())) * 0.11, push(w, false)[0], 0.02);
        assertTrue(Math.abs(push(w, true)[0]) < 0.005);
        for (int t = 0; t < 80; t++) w.tick();
        assertEquals(SkyWhale.MOVE_NONE, w.maneuver());
        w.startManeuver(SkyWhale.MOVE_DIVE);
        for (int t = 0; t < 100; t++) w.tick();
        // A negative forward value means the rider is pushed toward the tail.
        assertTrue(push(w, false)[1] < -0.03);
        assertTrue(Math.abs(push(w, true)[1]) < 0.005);
        w.setMode(SkyWhale.CALLED); // leaving the fight ends the maneuver
        assertEquals(SkyWhale.MOVE_NONE, w.maneuver());
    }

    @Test // rule: a docked whale left 2400 ticks wanders off; the passing modes are saved as wandering
    void modesAfterWaitingAndAfterLoading() {
        SkyWhale w = whale(SkyWhale.DOCKED);
        // The whale stays docked through 2400 ticks, and the 2401st tick turns it to wandering.
        for (int t = 0; t < 2400; t++) w.tick();
        assertEquals(SkyWhale.DOCKED, w.mode());
        w.tick();
        assertEquals(SkyWhale.WANDER, w.mode());
        for (int mode = SkyWhale.CALLED; mode <= SkyWhale.FREED; mode++) {
            SkyWhale saved = whale(mode);
            saved.setCorruption(0.4f);
            JsonObject json = new JsonObject();
            saved.saveWithoutId(new ValueOutput(json));
            SkyWhale loaded = whale(SkyWhale.WANDER);
            loaded.load(new ValueInput(json));
            // Each mode from CALLED to FREED is saved, and every one except FREED reloads as
            // WANDER. The corruption value survives the round trip in all of them.
            assertEquals(mode == SkyWhale.FREED ? SkyWhale.FREED : SkyWhale.WANDER, loaded.mode());
            assertEquals(0.4f, loaded.corruption(), 1e-6);
        }
    }
}
