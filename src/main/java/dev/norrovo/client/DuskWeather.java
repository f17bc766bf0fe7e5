/*
 * Runs a timed weather state machine from the client tick, only while the player is in the Dusk
 * dimension; outside it the timer does not count down. Each time the timer runs out, CALM moves to
 * GUST 70% of the time and to HAZE otherwise, either of those returns to CALM, and a new random
 * duration is drawn. Entering a gust also picks a new horizontal wind direction and plays a gust
 * sound. Eased gust and haze levels are written into DuskAtmosphere each tick, and particles
 * around the player follow the gust strength and DuskAtmosphere.night.
 */
package dev.norrovo.client;

import dev.norrovo.client.render.DuskAtmosphere;
import dev.norrovo.registry.DuskParticles;
import dev.norrovo.registry.DuskSounds;
import dev.norrovo.world.DuskDimension;
import dev.norrovo.world.IslandLayout;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side weather cycle: calm, then either a gust or a stretch of haze, then calm again.
 * Drives the wind streaks, petals, fireflies and sun motes around the player and the haze
 * density in the atmosphere.
 */
public final class DuskWeather {
    private DuskWeather() {}

    public enum State { CALM, GUST, HAZE }

    public static State state = State.CALM;
    /**
     * The first calm lasts 600 ticks before any change.
     */
    private static int timer = 600;
    private static float gust;   // 0..1 strength of the current gust, eased
    private static Vec3 windDir = new Vec3(1, 0, 0.3).normalize();

    public static void tick(Minecraft mc) {
        LocalPlayer p = mc.player;
        if (p == null || mc.level == null || mc.level.dimension() != DuskDimension.LEVEL) return;
        RandomSource r = p.getRandom();

        if (--timer <= 0) {
            state = switch (state) {
                case CALM -> r.nextFloat() < 0.7f ? State.GUST : State.HAZE;
                default -> State.CALM;
            };
            timer = switch (state) {
                // Durations come out as 900–2099 ticks for CALM, 260–459 for GUST and 600–999 for
                // HAZE.
                case CALM -> 900 + r.nextInt(1200);
                case GUST -> 260 + r.nextInt(200);
                case HAZE -> 600 + r.nextInt(400);
            };
            if (state == State.GUST) {
                double a = r.nextDouble() * Math.PI * 2;
                windDir = new Vec3(Math.cos(a), 0, Math.sin(a));
                mc.level.playLocalSound(p.getX(), p.getY(), p.getZ(), DuskSounds.AMBIENT_GUST,
                        SoundSource.WEATHER, 0.9f, 0.9f + r.nextFloat() * 0.2f, false);
            }
        }

        float wantGust = state == State.GUST ? 1 : 0;
        // The gust eases 3% of the gap per tick, while haze eases only 1%, so haze builds up and
        // clears more slowly.
        gust += (wantGust - gust) * 0.03f;
        DuskAtmosphere.weather = gust;
        float wantHaze = state == State.HAZE ? 1 : 0;
        DuskAtmosphere.hazeBoost += (wantHaze - DuskAtmosphere.hazeBoost) * 0.01f;

        Vec3 at = p.position();
        if (gust > 0.05f) {
            // Truncation sets the streak count; for example, a gust of 0.6 gives (int) 2.4 = 2
            // particles per tick.
            int n = (int) (gust * 4);
            for (int i = 0; i < n; i++) {
                // Streaks start about 12 blocks upwind, so they travel across the player along
                // windDir.
                Vec3 from = at.add(r.nextGaussian() * 10 - windDir.x * 12, r.nextDouble() * 6 - 1,
                        r.nextGaussian() * 10 - windDir.z * 12);
                mc.level.addParticle(DuskParticles.WIND, from.x, from.y, from.z,
                        windDir.x * 1.4, 0.02, windDir.z * 1.4);
            }
            // Petals carried downwind by the gust.
            if (r.nextFloat() < gust * 0.6f) {
                Vec3 from = at.add(r.nextGaussian() * 8 - windDir.x * 8, r.nextDouble() * 4,
                        r.nextGaussian() * 8 - windDir.z * 8);
                mc.level.addParticle(DuskParticles.PETAL, from.x, from.y, from.z,
                        windDir.x * 0.35, 0.01, windDir.z * 0.35);
            }
        }

        // Fireflies just above nearby ground at night.
        float night = DuskAtmosphere.night;
        if (night > 0.4f && r.nextFloat() < night * 0.5f) {
            double x = at.x + r.nextGaussian() * 12, z = at.z + r.nextGaussian() * 12;
            int g = IslandLayout.groundAt(Mth.floor(x), Mth.floor(z));
            // g > 0 requires ground below, and fireflies appear only when that ground is within 24
            // blocks of the player's height.
            if (g > 0 && Math.abs(g - at.y) < 24)
                mc.level.addParticle(DuskParticles.FIREFLY, x, g + 1.2 + r.nextDouble() * 2.5, z, 0, 0, 0);
        }

        // Sun motes by day.
        if (night < 0.4f && r.nextFloat() < 0.35f) {
            // Motes drift very slowly along the last wind direction.
            Vec3 from = at.add(r.nextGaussian() * 9, r.nextGaussian() * 3 + 1, r.nextGaussian() * 9);
            mc.level.addParticle(DuskParticles.SUN_MOTE, from.x, from.y, from.z,
                    windDir.x * 0.01, 0.005, windDir.z * 0.01);
        }
    }
}
