/*
 * Spawns each Dusk particle kind through the client level, ticks it by hand, and reads its motion,
 * lifetime and alpha from its text description through st, which DuskClientTest also uses to sort
 * live particles. Each kind is checked for living exactly its lifetime, and chosen kinds for
 * speed, fade curve and full-bright light.
 */
package dev.norrovo.client.particle;

import static dev.norrovo.registry.DuskParticles.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.norrovo.Host;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

public class DuskParticleTest {
    /** x y z xd yd zd age lifetime alpha, read from the particle's description. */
    public static double[] st(Particle p) {
        // Slashes become spaces so each number is its own token; at holds the token index of each
        // of the nine values, in order.
        String[] w = p.toString().replace('/', ' ').split(" ");
        double[] d = new double[9];
        int[] at = {2, 3, 4, 6, 7, 8, 10, 11, 13};
        for (int i = 0; i < 9; i++) d[i] = Double.parseDouble(w[at[i]]);
        return d;
    }

    static Particle make(SimpleParticleType type, double vx, int ticks) {
        // Spawned at y 150 with only an x velocity.
        Minecraft.getInstance().level.addParticle(type, 0.5, 150, 0.5, vx, 0, 0);
        List<Particle> ps = Minecraft.getInstance().particleEngine.particles;
        // The newest particle is taken as the last in the engine's list, and is ticked directly
        // rather than through the engine.
        Particle p = ps.get(ps.size() - 1);
        for (int i = 0; i < ticks; i++) p.tick();
        return p;
    }

    @Test // job 18: the ten kinds made by their providers, moving and fading by kind, and living out their lifetime
    void tenKindsMoveFadeAndExpire() {
        Host.start(Level.OVERWORLD, 0.5, 100, 0.5);
        Host.tick(1);
        for (SimpleParticleType t : List.of(SUN_MOTE, SPRAY, MIST, GLITTER, FIREFLY, CORRUPTION, WIND, PETAL, WARNING, SPARK)) {
            Particle p = make(t, 0, 0);
            assertInstanceOf(DuskParticle.class, p, t.toString());
            // st(p)[7] is the lifetime: after that many ticks the particle is still alive, and the
            // next tick removes it.
            for (int i = (int) st(p)[7]; i > 0; i--) p.tick();
            assertTrue(p.isAlive());
            p.tick();
            assertFalse(p.isAlive(), t.toString());
        }
        double[] w = st(make(WIND, 1.4, 4));
        assertEquals(1.4, w[3], 1e-9); // streaks keep their speed
        // Alpha follows a sine arch over the lifetime, scaled to 0.6.
        assertEquals(Math.sin(4 / w[7] * Math.PI) * 0.6, w[8], 0.006);
        double[] s = st(make(SPARK, 1, 2));
        // Speed 1 damped by 0.85 a tick: 0.85 after one tick, 0.7225 after two.
        assertEquals(0.85 * 0.85, s[3], 1e-3);
        // Alpha falls linearly with age.
        assertEquals(1 - 2 / s[7], s[8], 0.006);
        double[] c = st(make(CORRUPTION, 0, 5));
        assertTrue(c[4] < 0 && c[1] < 150); // falls
        // Alpha falls with the square of age over lifetime; age 5 of 20 gives 1 - 0.0625 = 0.9375.
        assertEquals(1 - Math.pow(5 / c[7], 2), c[8], 0.006);
        assertEquals(0, st(make(SUN_MOTE, 0, 0))[8]); // fades in from nothing
        double[] m = st(make(SUN_MOTE, 0, 40));
        assertTrue(m[4] > 0 && m[8] > 0 && m[8] <= 0.9); // rises, capped at 0.9
        assertEquals(1, st(make(WARNING, 0, 10))[8], 1e-6); // peaks half way through its 20 ticks
        // 0xF000F0 is full-bright packed light; these six kinds glow, while petals take the
        // world's light.
        for (var t : List.of(SUN_MOTE, GLITTER, FIREFLY, WIND, WARNING, SPARK))
            assertEquals(0xF000F0, make(t, 0, 0).getLightCoords(0f));
        assertNotEquals(0xF000F0, make(PETAL, 0, 0).getLightCoords(0f));
    }
}
