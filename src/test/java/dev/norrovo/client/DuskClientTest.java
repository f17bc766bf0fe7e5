package dev.norrovo.client;

import static org.junit.jupiter.api.Assertions.*;

import dev.norrovo.Host;
import dev.norrovo.boss.WhaleDirector;
import dev.norrovo.client.particle.DuskParticleTest;
import dev.norrovo.client.render.DuskAtmosphere;
import dev.norrovo.entity.*;
import dev.norrovo.net.DuskNet;
import dev.norrovo.world.*;
import java.util.function.Predicate;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;

class DuskClientTest {
    static final Minecraft MC = Minecraft.getInstance();

    /** Full-bright particles whose x y z xd yd zd age lifetime alpha match. */
    static long glowing(Predicate<double[]> kind) {
        // 0xF000F0 is block light 15 and sky light 15 packed together, i.e. full bright.
        return MC.particleEngine.particles.stream().filter(p -> p.getLightCoords(0) == 0xF000F0)
                .map(DuskParticleTest::st).filter(kind).count();
    }

    /**
     * Pins the phase for a single update, then puts -1 back so later updates are not pinned.
     */
    static void phase(float p) {
        DuskAtmosphere.forcedPhase = p;
        DuskAtmosphere.update(0f, 0f);
        DuskAtmosphere.forcedPhase = -1;
    }

    @Test // job 15: a fall over open sky raises the wind bed, streaks, shake and the whiteout near the clouds
    void fallWindAndWhiteout() {
        // The column must report no ground (a negative value) so the fall never lands.
        assertTrue(IslandLayout.groundAt(200, 300) < 0);
        var p = Host.start(DuskDimension.LEVEL, 200.5, 100, 300.5);
        MC.getSoundManager().played.clear();
        Host.tick(24);
        assertTrue(p.getY() < 88 && p.getY() > 44, "y " + p.getY());
        assertTrue(DuskAtmosphere.targetFall > 0 && DuskClient.shake > 0);
        // Whiteout rises linearly over the 30 blocks above y 58. For example y 73 gives 0.5, and y
        // 58 gives 1.
        assertEquals((30 - (p.getY() - 58)) / 30, DuskAtmosphere.targetWhiteout, 1e-4);
        assertTrue(MC.getSoundManager().played.stream().anyMatch(s -> s.contains("norrovo:event.fall.wind") && s.contains("looping")));
        assertTrue(glowing(d -> d[4] > 1.5) > 0); // streaks rushing up past the player
        p.getAbilities().flying = true; // the fall ends: the wind fades out and stops itself
        p.setDeltaMovement(0, 0, 0);
        Host.tick(80);
        assertEquals(0f, DuskAtmosphere.targetFall + DuskAtmosphere.targetWhiteout);
        assertTrue(MC.getSoundManager().playing.isEmpty());
    }

    @Test // corruption near an active Malgrin (not while dying); shakes keep the stronger; the deck sway follows the whale
    void corruptionShakeAndDeckSway() {
        WhaleDirector.reset();
        var p = Host.start(DuskDimension.LEVEL, 3.5, 121, 5.5);
        Host.tick(30);
        var level = Host.level(DuskDimension.LEVEL);
        SkyWhale w = WhaleDirector.whale(level);
        Malgrin m = WhaleDirector.malgrin(level);
        m.setPhase(Malgrin.REVEAL);
        Host.tick(1);
        assertEquals(0f, DuskAtmosphere.targetCorruption); // far away
        p.getAbilities().flying = true;
        p.snapTo(m.getX() + 10, m.getY(), m.getZ(), 0, 0);
        Host.tick(1);
        assertEquals(0.55f, DuskAtmosphere.targetCorruption);
        m.setPhase(Malgrin.DYING);
        Host.tick(1);
        assertEquals(0f, DuskAtmosphere.targetCorruption);
        m.setPhase(Malgrin.DORMANT);

        DuskClient.shake = 0;
        DuskNet.send(p, new DuskNet.Shake(0.5f, 10));
        // The weaker, shorter shake must not replace the stronger one.
        DuskNet.send(p, new DuskNet.Shake(0.2f, 2));
        Host.tick(10);
        assertEquals(0.5f, DuskClient.shake);
        Host.tick(1);
        // One tick past its 10-tick span the shake starts to decay.
        assertEquals(0.4f, DuskClient.shake, 1e-6);

        w.setMode(SkyWhale.BOSS);
        w.startManeuver(SkyWhale.MOVE_ROLL);
        p.startRiding(w, true, true);
        // 90 ticks lets the roll manoeuvre lean the hull past 30 degrees.
        Host.tick(90);
        SkyWhale cw = (SkyWhale) MC.level.getEntity(w.getId());
        assertTrue(DuskClient.onDeck && cw.clientRoll > 30);
        assertEquals(cw.clientRoll, DuskClient.deckRoll, 3f);
        assertEquals(cw.getXRot(), DuskClient.deckPitch, 1f);
        p.stopRiding();
        p.snapTo(3.5, 121, 5.5, 0, 0);
        // Off deck the camera roll eases back to 0 within 30 ticks.
        Host.tick(30);
        assertFalse(DuskClient.onDeck);
        assertEquals(0f, DuskClient.deckRoll, 0.01f);
    }

    @Test // the weather cycle moves on; gusts blow streaks, haze thickens, fireflies by night, motes by day
    void weatherCycle() {
        Host.start(DuskDimension.LEVEL, 3.5, 121, 5.5);
        Host.tick(1);
        phase(0.5f);
        DuskWeather.State s0 = DuskWeather.state;
        // Bounded at 2200 ticks so a stuck cycle fails instead of looping forever.
        for (int i = 0; i < 2200 && DuskWeather.state == s0; i++) Host.tick(1);
        assertNotEquals(s0, DuskWeather.state); // and the next change is 260 ticks or more away
        DuskWeather.state = DuskWeather.State.GUST;
        Host.tick(60);
        assertTrue(DuskAtmosphere.weather > 0.5f);
        // Wind streaks travel at a horizontal speed of 1.4, the same speed DuskParticleTest feeds
        // WIND.
        assertTrue(glowing(d -> Math.abs(Math.hypot(d[3], d[5]) - 1.4) < 0.01) > 0); // wind streaks
        assertTrue(glowing(d -> d[7] >= 160) > 0); // fireflies live 160 ticks or more
        DuskWeather.state = DuskWeather.State.HAZE;
        DuskAtmosphere.hazeBoost = 0;
        Host.tick(100);
        // Haze closes 1% of the gap to 1 each tick: after 100 ticks, 1 - 0.99^100 ≈ 0.634.
        assertEquals(1 - Math.pow(0.99, 100), DuskAtmosphere.hazeBoost, 1e-3);
        DuskWeather.state = DuskWeather.State.CALM;
        phase(0f);
        MC.particleEngine.particles.clear();
        Host.tick(20);
        assertTrue(glowing(d -> d[7] >= 80) > 0); // sun motes
        // hazeBoost is static, so it is reset to keep it out of later tests.
        DuskAtmosphere.hazeBoost = 0;
    }
}
