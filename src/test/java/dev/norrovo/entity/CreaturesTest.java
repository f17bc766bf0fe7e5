package dev.norrovo.entity;

import static org.junit.jupiter.api.Assertions.*;

import dev.norrovo.Host;
import dev.norrovo.registry.DuskEntities;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class CreaturesTest {
    private ServerPlayer p;

    private ServerLevel start(double y) {
        p = Host.start(Level.OVERWORLD, 0.5, y, 0.5);
        return p.level();
    }

    private <T extends Entity> T add(EntityType<T> type, double x, double y, double z) {
        T e = type.create(p.level(), EntitySpawnReason.NATURAL);
        e.setPos(x, y, z);
        p.level().addFreshEntity(e);
        return e;
    }

    /** Share of ticks 100..800 that twelve rays let out beside a hovering player spend within 7 blocks of it. */
    private double nearShare(GameType mode) {
        start(100);
        // Without gravity the player hovers at y 100 for the whole count.
        p.setNoGravity(true);
        p.setGameMode(mode);
        Duskray[] rays = new Duskray[12];
        // Two rows of six, x 3 to 8 and z 2 and 3, one block above the player.
        for (int i = 0; i < 12; i++) rays[i] = add(DuskEntities.DUSKRAY, 3 + i % 6, 101, 2 + i / 6);
        int near = 0;
        for (int t = 0; t < 800; t++) {
            Host.tick(1);
            // Only ticks 100 to 799 count, which gives the ray time to react first.
            for (Duskray r : rays) if (t >= 100 && r.distanceTo(p) < 7) near++;
        }
        // 12 rays times 700 counted ticks is 8400.
        return near / 8400.0;
    }

    @Test // job 7: Duskrays fly free of gravity above y 88 and come to circle a player who watches
    void duskraysFlyHighAndGetCurious() {
        // A spectator draws no interest, so the share stays within 0.02 of zero.
        assertEquals(0, nearShare(GameType.SPECTATOR), 0.02); // nobody to watch: they wander off
        // Placed far below the floor; within 600 ticks it has to climb above y 85.
        Duskray low = add(DuskEntities.DUSKRAY, 40, -20, 40);
        Host.tick(600);
        assertTrue(low.getY() > 85, "at y " + low.getY());
        double share = nearShare(GameType.SURVIVAL);
        assertTrue(share > 0.04, "share " + share);
    }

    @Test // job 7: a curled Shardback stays put and takes 30% damage, and uncurls once left alone
    void shardbackCurlsNearPlayers() {
        start(-60);
        Shardback s = add(DuskEntities.SHARDBACK, 2.5, -60, 0.5);
        // Cleared so that only sounds from the next tick are matched.
        ServerLevel.RECORDED.clear();
        Host.tick(1);
        assertTrue(s.curled());
        assertTrue(ServerLevel.RECORDED.stream().anyMatch(l -> l.contains("norrovo:entity.shardback.curl")));
        p.attack(s);
        // An unarmed blow of 1 lands as 0.3 on a curled Shardback: 12 - 0.3 = 11.7.
        assertEquals(11.7f, s.getHealth(), 1e-4);
        Host.tick(20); // the first tick's flight step has run out
        Vec3 at = s.position();
        Host.tick(40);
        assertEquals(0, at.distanceTo(s.position()), 1e-3);
        // With the player 30 blocks away it uncurls within 30 ticks, and the next blow lands in
        // full: 11.7 - 1 = 10.7.
        p.setPos(30, -60, 30);
        Host.tick(30);
        assertFalse(s.curled());
        p.attack(s);
        assertEquals(10.7f, s.getHealth(), 1e-4);
    }

    @Test // job 7: the brood runs at the player and bites; a crystal shard hurts what it hits, not its thrower
    void gloamlingsBiteAndShardsHurt() {
        start(-60);
        Gloamling g = add(DuskEntities.GLOAMLING, 8.5, -60, 0.5);
        // Stops at the first bite that leaves the player at 17 or less, or after 200 ticks.
        for (int t = 0; t < 200 && p.getHealth() > 17f; t++) Host.tick(1);
        assertTrue(g.distanceTo(p) < 2 && p.getHealth() <= 17f, g.distanceTo(p) + " " + p.getHealth());
        // Discarded so that no bite adds to the shard's damage.
        g.discard();
        Shardback thrower = add(DuskEntities.SHARDBACK, p.getX(), -60, p.getZ() - 12);
        CrystalShard shard = new CrystalShard(p.level(), thrower, new Vec3(p.getX(), p.getY() + 1, p.getZ() - 10));
        // Zero inaccuracy gives a straight path along +z at 1.2 blocks a tick, so it covers the 10
        // blocks well inside 20 ticks.
        shard.shoot(0, 0, 1, 1.2f, 0f);
        p.level().addFreshEntity(shard);
        float health = p.getHealth();
        Host.tick(20);
        assertEquals(health - 4, p.getHealth(), 1e-4);
        assertTrue(shard.isRemoved());
    }
}
