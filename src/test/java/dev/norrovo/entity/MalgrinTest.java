/*
 * Plays the Malgrin boss fight on the sky whale in Dusk, through a host that ticks the server and
 * the client together. boot places the player above the docked whale and reads the whale and
 * Malgrin from WhaleDirector. run snaps the player onto the deck each tick. aim turns the player's
 * view toward a body-local node, so that p.attack lands on that part. GOT collects the packets the
 * client received, and said and hints filter them. The tests walk the phases (eyes, whale, crown,
 * dying) and check the damage each part and source takes, the telegraphs of his attacks, and the
 * kill path.
 */
package dev.norrovo.entity;

import static org.junit.jupiter.api.Assertions.*;

import dev.norrovo.Host;
import dev.norrovo.boss.WhaleDirector;
import dev.norrovo.net.DuskNet;
import dev.norrovo.registry.DuskEntities;
import dev.norrovo.registry.DuskItems;
import dev.norrovo.world.DuskDimension;
import dev.norrovo.world.Ruins;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class MalgrinTest {
    /**
     * A raw cast, so packets of several record types can be filtered out of one list. It is
     * cleared before each stretch whose packets a test reads.
     */
    static final List<Object> GOT = (List) ClientPlayNetworking.RECEIVED;
    /**
     * A body-local point that hits neither an eye nor the Big Eye, so hits aimed there clang.
     */
    static final Vec3 BODY = new Vec3(0, 1, 0);
    ServerPlayer p;
    ServerLevel level;
    SkyWhale whale;
    Malgrin m;

    /** Dusk with the director's whale and Malgrin; the whale waits docked, or is already in its fight mode. */
    void boot(GameType mode, boolean boss) {
        Vec3 dock = new Vec3(Ruins.TEMPLE.getX() + 0.5, Ruins.TEMPLE.getY() - 5.4, Ruins.PIER_END + 7.9);
        p = Host.start(DuskDimension.LEVEL, dock.x, dock.y + 10, dock.z);
        p.setGameMode(mode);
        level = Host.level(DuskDimension.LEVEL);
        // The director's whale and Malgrin are read only after these ticks have run.
        Host.tick(26);
        whale = WhaleDirector.whale(level);
        m = WhaleDirector.malgrin(level);
        whale.snapTo(dock.x, dock.y, dock.z, 90, 0);
        whale.setMode(boss ? SkyWhale.BOSS : SkyWhale.DOCKED);
        if (boss) run(50, () -> false); // he turns to face the player
        GOT.clear();
    }

    /** Ticks with the player standing on the deck (the deck carry is a mixin the host cannot weave). */
    boolean run(int ticks, BooleanSupplier done) {
        for (int i = 0; i < ticks && !done.getAsBoolean(); i++) {
            // The deck spot at body (-2.5, 0.5) is recomputed every tick because the whale moves.
            // Zeroing the velocity keeps the player from falling or drifting between snaps.
            Vec3 at = WhaleBody.toWorldNow(whale, -2.5, WhaleBody.deckHeight(-2.5f, 0.5f), 0.5);
            p.snapTo(at.x, at.y, at.z, p.getYRot(), p.getXRot());
            p.setDeltaMovement(Vec3.ZERO);
            Host.tick(1);
        }
        // Checks the condition once more after the loop, so callers learn whether it came true
        // within the tick budget.
        return done.getAsBoolean();
    }

    void aim(Vec3 node) {
        Vec3 to = m.local(node).subtract(p.getEyePosition());
        // Converts the direction to Minecraft yaw, which is atan2(z, x) minus 90 degrees. A target
        // straight along +z gives 90 - 90 = 0, which faces +z.
        p.setYRot((float) Math.toDegrees(Math.atan2(to.z, to.x)) - 90f);
        // Pitch is negated because a positive pitch looks down.
        p.setXRot((float) -Math.toDegrees(Math.atan2(to.y, to.horizontalDistance())));
    }

    boolean hit(float amount) {
        // The result is false when his damage rules refuse the hit, as with a clang or a dormant
        // boss.
        return m.hurtServer(level, p.damageSources().playerAttack(p), amount);
    }

    /** A shard of the given owner's, lying at the Big Eye, hits him. */
    boolean shot(net.minecraft.world.entity.LivingEntity owner, float amount) {
        // Placing the shard at the Big Eye makes that the point of impact. The thrown damage
        // source credits the hit to owner.
        CrystalShard shard = new CrystalShard(level, owner, m.local(Malgrin.BIG_EYE));
        return m.hurtServer(level, p.damageSources().thrown(shard, owner), amount);
    }

    List<String> said() {
        // Drops the first 16 characters of each key, which leaves short names such as reveal1.
        return GOT.stream().filter(x -> x instanceof DuskNet.Dialogue).map(x -> ((DuskNet.Dialogue) x).key().substring(16)).toList();
    }

    List<String> hints() {
        return GOT.stream().filter(x -> x instanceof DuskNet.Hint).map(x -> ((DuskNet.Hint) x).key()).toList();
    }

    @Test
    void fightFromBoardingToTheFreedWhale() {
        boot(GameType.CREATIVE, false);
        run(1, () -> false);
        assertEquals(SkyWhale.BOSS, whale.mode());
        assertEquals(Malgrin.REVEAL, m.phase());
        assertTrue(GOT.contains(new DuskNet.Cutscene(DuskNet.Cutscene.REVEAL, m.getId())));
        assertTrue(run(240, () -> m.phase() == Malgrin.PHASE_EYES));
        assertEquals(List.of("reveal1", "reveal2", "reveal3"), said());
        assertTrue(hints().contains("hint.eyes"));

        // Attacks each of the 8 eyes up to 30 times, until it pops.
        for (int i = 0; i < 8; i++)
            for (int n = 0; n < 30 && m.eyeAlive(i); n++) { aim(Malgrin.EYES[i]); p.attack(m); }
        assertEquals(0, m.eyesAlive());
        // Each pop costs 20 health, but the pops never take him below 180.
        assertEquals(180f, m.getHealth());
        run(1, () -> false);
        assertEquals(Malgrin.PHASE_WHALE, m.phase());
        assertTrue(said().contains("phase2"));

        // his attacks are telegraphed on the whale; sooner or later the Big Eye opens
        assertTrue(run(3000, () -> m.bigEyeOpen()
                && GOT.stream().anyMatch(x -> x instanceof DuskNet.Telegraph t && t.whaleId() == whale.getId())));
        aim(Malgrin.BIG_EYE);
        p.attack(m);
        // A hit on the open Big Eye counts three times, so a 1-point bare hand takes 180 down to
        // 177.
        assertEquals(177f, m.getHealth());
        for (int n = 0; n < 2000 && m.phase() != Malgrin.DYING; n++) {
            if (m.bigEyeOpen()) { aim(Malgrin.BIG_EYE); p.attack(m); }
            else run(1, () -> false);
            // When whale-phase health reaches 105 or less, one extra tick lets the change to the
            // crown phase happen.
            if (m.phase() == Malgrin.PHASE_WHALE && m.getHealth() <= 105f) run(1, () -> false);
        }
        assertTrue(said().contains("phase3"));
        assertEquals(Malgrin.DYING, m.phase());
        assertEquals(0.99f, whale.corruption());

        GOT.clear();
        assertTrue(run(150, m::isRemoved));
        assertEquals(List.of("death2"), said());
        assertEquals(SkyWhale.FREED, whale.mode());
        assertTrue(WhaleDirector.freed(level));
        assertTrue(GOT.contains(new DuskNet.Cutscene(DuskNet.Cutscene.VICTORY, whale.getId())));
        assertTrue(p.getInventory().contains(new ItemStack(DuskItems.WHALESONG_HORN)));
        assertTrue(p.getInventory().contains(new ItemStack(DuskItems.MALGRIN_EYE)));
    }

    @Test
    void eyePhaseDamageLawAndTheTurnToTheWhalePhase() {
        boot(GameType.SURVIVAL, true);
        aim(Malgrin.EYES[0]);
        assertFalse(hit(20), "dormant: untouchable");
        assertTrue(m.eyeAlive(0));
        m.beginFight();
        ServerLevel.RECORDED.clear();

        aim(BODY);
        assertFalse(hit(5));
        assertFalse(hit(5));
        assertEquals(300f, m.getHealth());
        // Both body hits clang and play a sound. Within 200 ticks, though, only one hint and one
        // clang line go out.
        assertEquals(2, ServerLevel.RECORDED.stream().filter(s -> s.contains("malgrin.clang")).count());
        assertEquals(List.of("hint.eyes"), hints(), "one clang hint per 200 ticks");
        assertEquals(List.of("clang"), said());

        aim(Malgrin.EYES[3]);
        // Eye 3 has its own pool of 20. A hit of 19 leaves the eye up, and one more point pops it,
        // which costs him 20.
        assertTrue(hit(19));
        assertTrue(m.eyeAlive(3));
        assertEquals(300f, m.getHealth(), "an eye takes hits into its own pool");
        assertTrue(hit(1));
        assertFalse(m.eyeAlive(3));
        assertEquals(280f, m.getHealth());

        for (int i = 0; i < 7; i++) if (i != 3) { aim(Malgrin.EYES[i]); assertTrue(hit(20)); }
        // 0x80 is bit 7 alone, so only eye 7 is still up. The six pops here would take 280 down to
        // 160, but he is held at 180.
        assertEquals(0x80, m.eyesAlive());
        assertEquals(180f, m.getHealth(), "pops never take him below 180");
        run(1, () -> false);
        assertEquals(Malgrin.PHASE_EYES, m.phase());
        GOT.clear();
        aim(Malgrin.EYES[7]);
        // The last pop sends no eye line. The next tick brings phase2 and a shake of strength 0.8
        // lasting 30 ticks.
        assertTrue(hit(25));
        assertEquals(List.of(), said(), "no eye line for the last eye");
        run(1, () -> false);
        assertEquals(Malgrin.PHASE_WHALE, m.phase());
        assertEquals(List.of("phase2"), said());
        assertTrue(GOT.contains(new DuskNet.Shake(0.8f, 30)));
    }

    @Test
    void bigEyeCommandCrownAndDying() {
        boot(GameType.CREATIVE, true);
        m.setPhase(Malgrin.PHASE_WHALE);
        assertFalse(shot(p, 5), "closed Big Eye clangs, creative or not");
        assertEquals(300f, m.getHealth());
        assertEquals(List.of("hint.wait_eye"), hints());

        // the command: hold on, the whale's maneuver, then the Big Eye opens with its hint
        assertTrue(run(1500, whale::maneuvering));
        assertEquals(Malgrin.ATK_COMMAND, m.attack());
        assertTrue(hints().contains("hint.hold_on"));
        assertTrue(run(400, () -> m.bigEyeOpen() && !whale.maneuvering()));
        assertTrue(hints().contains("hint.big_eye"));

        // Shards whose owner is his brood or himself are refused.
        assertFalse(shot(DuskEntities.GLOAMLING.create(level, EntitySpawnReason.MOB_SUMMONED), 10), "his brood");
        assertFalse(shot(m, 10), "his own shard");
        m.setHealth(180);
        assertTrue(shot(p, 24.5f));
        // A hit of 24.5 counts three times, 73.5 in all, so 180 drops to 106.5. That is still
        // above the 105 that ends the whale phase, until the next 0.5.
        assertEquals(106.5f, m.getHealth(), "Big Eye: times three");
        run(1, () -> false);
        assertEquals(Malgrin.PHASE_WHALE, m.phase());
        assertTrue(shot(p, 0.5f));
        run(1, () -> false);
        assertEquals(Malgrin.PHASE_CROWN, m.phase());
        assertTrue(said().contains("phase3"));

        assertTrue(shot(p, 50));
        // A lethal hit holds him at 1 health and starts the dying sequence. Hits after that are
        // refused.
        assertEquals(1f, m.getHealth(), "held at 1: the dying sequence, not death");
        assertEquals(Malgrin.DYING, m.phase());
        assertFalse(m.bigEyeOpen());
        assertFalse(shot(p, 50));
    }

    @Test // rule: a bolt inside the command's 220-tick window leaves the Big Eye open to its end
    void boltInTheCommandWindowKeepsTheBigEyeOpen() {
        boot(GameType.CREATIVE, true);
        m.setPhase(Malgrin.PHASE_WHALE);
        // Watches up to 20 Big Eye windows. When a bolt's 30th tick falls within the first 160
        // ticks of a window, that window must stay open for the full 220 ticks.
        for (int window = 0; window < 20; window++) {
            assertTrue(run(1500, () -> hints().contains("hint.big_eye")));
            GOT.clear();
            int open = 0, bolt = -1;
            for (; m.bigEyeOpen() && open < 400; open++) {
                if (m.attack() == Malgrin.ATK_BOLT && m.attackTicks() == 29) bolt = open; // its 30th tick is next
                run(1, () -> false);
            }
            if (bolt >= 0 && bolt < 160) {
                assertEquals(220, open, "bolt at " + bolt);
                return;
            }
        }
        fail("no bolt early in a Big Eye window");
    }

    @Test
    void killBypassesTheLawButDoesNotFreeTheWhale() {
        boot(GameType.SURVIVAL, true);
        // Kill damage gets past the eye rules even while he is dormant: 300 - 50 = 250.
        assertTrue(m.hurtServer(level, p.damageSources().genericKill(), 50));
        assertEquals(250f, m.getHealth(), "bypass damage hurts him even dormant");
        // kill() skips the dying phase. Within 60 ticks the director puts a new Malgrin in his
        // place, with all eyes up (0xFF), and the whale stays in its fight.
        m.kill(level);
        assertNotEquals(Malgrin.DYING, m.phase());
        assertTrue(run(60, () -> WhaleDirector.malgrin(level) != null && WhaleDirector.malgrin(level) != m));
        assertTrue(m.isRemoved());
        assertFalse(WhaleDirector.freed(level));
        assertEquals(SkyWhale.BOSS, whale.mode());
        assertEquals(0xFF, WhaleDirector.malgrin(level).eyesAlive());
    }

    @Test
    void attacksStrikeWhenTheirTelegraphRunsOut() {
        boot(GameType.SURVIVAL, true);
        m.setPhase(Malgrin.PHASE_CROWN);
        assertTrue(run(1500, () -> GOT.stream().anyMatch(x -> x instanceof DuskNet.Telegraph)));
        List<DuskNet.Telegraph> tg = GOT.stream().filter(x -> x instanceof DuskNet.Telegraph).map(x -> (DuskNet.Telegraph) x).toList();
        DuskNet.Telegraph first = tg.get(0);
        // A slam sends one telegraph with radius 2.6 lasting 32 ticks and deals 7. Any other
        // attack sends six with radius 1.8 lasting 28 ticks, and its damage is a multiple of 5.
        boolean slam = m.attack() == Malgrin.ATK_SLAM;
        assertEquals(slam ? 1 : 6, tg.size());
        assertEquals(slam ? 2.6f : 1.8f, first.radius());
        assertEquals(slam ? 32 : 28, first.ticks());
        assertEquals(whale.getId(), first.whaleId());
        assertEquals(-2.5, first.lx(), 1.5, "aimed at the player's spot on the deck");
        assertEquals(0.5, first.lz(), 0.5);
        float hp = p.getHealth();
        // The player takes no damage until the telegraph's final tick.
        run(first.ticks() - 1, () -> false);
        assertEquals(hp, p.getHealth());
        run(1, () -> false);
        float lost = hp - p.getHealth();
        assertTrue(slam ? lost == 7f : lost >= 5f && lost % 5f == 0, "lost " + lost);
    }

    @Test
    void boltLeavesHimAndHitsThePlayerInFrontOfTheBigEye() {
        boot(GameType.CREATIVE, true);
        m.setPhase(Malgrin.PHASE_EYES);
        assertTrue(run(1500, () -> m.attack() == Malgrin.ATK_BOLT));
        p.setGameMode(GameType.SURVIVAL);
        // front is a body-local point 12 blocks ahead of the Big Eye and 1.6 below it. One shard
        // hitting takes the player from 20 health to 16.
        Vec3 at = whale.position(), front = m.local(Malgrin.BIG_EYE.add(0, -1.6, 12));
        for (int i = 0; i < 40; i++) { // the whale held still, the player standing in the air before him
            whale.snapTo(at.x, at.y, at.z, whale.getYRot(), 0);
            p.snapTo(front.x, front.y, front.z, p.getYRot(), p.getXRot());
            p.setDeltaMovement(Vec3.ZERO);
            Host.tick(1);
        }
        assertEquals(16f, p.getHealth(), "the fan of shards gets out and one hits");
    }
}
