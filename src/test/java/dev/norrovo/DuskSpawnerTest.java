/*
 * Checks natural spawning in the Dusk. One hundred ticks after a player arrives above the Heart, a
 * flock of three Duskrays appears in a ring around the player and one Shardback near the Heart.
 * The test then fills both groups to their caps and pins every mob in place for a further 100
 * ticks. The counts must not grow.
 */
package dev.norrovo;

import static org.junit.jupiter.api.Assertions.*;

import dev.norrovo.entity.Duskray;
import dev.norrovo.entity.Shardback;
import dev.norrovo.registry.DuskEntities;
import dev.norrovo.world.DuskDimension;
import dev.norrovo.world.Ruins;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class DuskSpawnerTest {
    @Test // job 6
    void flocksGatherAroundPlayersAndShardbacksNearTheHeart() {
        // The player floats 40 blocks over the Heart, so both the flock check and the Shardback
        // check run from one position.
        ServerPlayer p = Host.start(DuskDimension.LEVEL, Ruins.HEART.getX() + 0.5, Ruins.HEART.getY() + 40, Ruins.HEART.getZ() + 0.5);
        ServerLevel level = Host.level(DuskDimension.LEVEL);
        // Without gravity the player keeps this position, and the ray ring is measured from a
        // fixed centre.
        p.setNoGravity(true);
        // Nothing is spawned after 99 ticks and three rays exist after the 100th, so the spawn
        // happens on exactly the 100th tick.
        Host.tick(99);
        assertTrue(level.getEntitiesOfClass(Duskray.class, new AABB(p.blockPosition()).inflate(200)).isEmpty());
        Host.tick(1);
        List<Duskray> rays = level.getEntitiesOfClass(Duskray.class, new AABB(p.blockPosition()).inflate(200));
        assertEquals(3, rays.size());
        for (Duskray r : rays) {
            double flat = Math.hypot(r.getX() - p.getX(), r.getZ() - p.getZ());
            // Each ray lies 14 to 50 blocks away horizontally and 1 to 17 blocks above the player.
            assertTrue(flat > 14 && flat < 50, "ray at " + flat);
            assertTrue(r.getY() > p.getY() + 1 && r.getY() < p.getY() + 17, "ray at y " + r.getY());
        }
        List<Shardback> beetles = level.getEntitiesOfClass(Shardback.class, new AABB(Ruins.HEART).inflate(40));
        assertEquals(1, beetles.size());
        assertTrue(beetles.get(0).blockPosition().closerThan(Ruins.HEART, 16));

        // capped: no ray with five around the player, no Shardback with four around the Heart
        for (int i = 0; i < 5; i++) {
            // Indices 0 to 2 add three Shardbacks at the first beetle, making four. Indices 3 and
            // 4 add two rays at the first ray, making five.
            var e = (i < 3 ? DuskEntities.SHARDBACK : DuskEntities.DUSKRAY).create(level, EntitySpawnReason.NATURAL);
            e.setPos((i < 3 ? beetles.get(0) : rays.get(0)).position());
            level.addFreshEntity(e);
        }
        // held in place: this host has no walls, so a strolling Shardback could walk off the island
        var held = level.getEntitiesOfClass(net.minecraft.world.entity.Mob.class, new AABB(p.blockPosition()).inflate(200),
                e -> e instanceof Shardback || e instanceof Duskray);
        var spots = held.stream().map(e -> e.position()).toList();
        for (int t = 0; t < 100; t++) {
            // Every mob is reset to its recorded spot before each tick, so no mob drifts out of
            // the counting boxes.
            for (int i = 0; i < held.size(); i++) held.get(i).setPos(spots.get(i));
            Host.tick(1);
        }
        assertEquals(4, level.getEntitiesOfClass(Shardback.class, new AABB(Ruins.HEART).inflate(200)).size());
        assertEquals(5, level.getEntitiesOfClass(Duskray.class, new AABB(p.blockPosition()).inflate(200)).size());
    }
}
