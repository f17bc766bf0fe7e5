package dev.norrovo.client.audio;

import dev.norrovo.client.render.DuskAtmosphere;
import dev.norrovo.entity.Malgrin;
import dev.norrovo.entity.SkyWhale;
import dev.norrovo.registry.DuskSounds;
import dev.norrovo.world.DuskDimension;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.Music;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/** Picks the music for the Dusk dimension: boss, ride, night or dusk. */
public final class DuskMusic {
    private DuskMusic() {}

    /**
     * Boss and ride tracks use zero delays and replace whatever track is playing; the ambient
     * tracks wait 600 to 2400 ticks between plays and let the current track finish.
     */
    private static final Music BOSS = new Music(DuskSounds.MUSIC_BOSS, 0, 0, true);
    private static final Music RIDE = new Music(DuskSounds.MUSIC_RIDE, 0, 0, true);
    private static final Music NIGHT = new Music(DuskSounds.MUSIC_NIGHT, 600, 2400, false);
    private static final Music DUSK = new Music(DuskSounds.MUSIC_DUSK, 600, 2400, false);

    /** Returns the track for the current situation, or null outside the Dusk dimension or while a screen is open. */
    public static @Nullable Music situational() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.level.dimension() != DuskDimension.LEVEL
                || mc.gui.screen() != null) {
            return null;
        }
        // An awakened Malgrin within 100 blocks forces the boss theme.
        for (Entity e : mc.level.entitiesForRendering()) {
            // Only a Malgrin in phase 1 or later counts; the squared distance is compared against
            // 100 squared to skip a square root.
            if (e instanceof Malgrin m && m.phase() >= Malgrin.REVEAL
                    && e.distanceToSqr(mc.player) < 100.0 * 100.0) {
                return BOSS;
            }
        }
        // The boss check runs first, so riding a SkyWhale near an awakened Malgrin still plays the
        // boss theme.
        if (mc.player.getVehicle() instanceof SkyWhale) return RIDE;

        // Night or dusk track depending on the atmosphere's night factor.
        return DuskAtmosphere.night > 0.6f ? NIGHT : DUSK;
    }
}
