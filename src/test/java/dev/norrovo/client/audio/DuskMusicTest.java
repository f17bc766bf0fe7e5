/*
 * Checks what DuskMusic.situational returns: null outside Dusk or while a screen is open,
 * otherwise a track chosen from the time of day, riding the whale, and Malgrin's phase. The at
 * helper pins the atmosphere's phase for a single update, so the phase-based choice can be read
 * without waiting for the cycle to reach it.
 */
package dev.norrovo.client.audio;

import static dev.norrovo.registry.DuskSounds.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.norrovo.Host;
import dev.norrovo.boss.WhaleDirector;
import dev.norrovo.client.render.DuskAtmosphere;
import dev.norrovo.entity.Malgrin;
import dev.norrovo.world.DuskDimension;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class DuskMusicTest {
    static net.minecraft.sounds.Music at(float phase) {
        DuskAtmosphere.forcedPhase = phase;
        DuskAtmosphere.update(0f, 0f);
        // Putting -1 back hands the phase to the normal cycle on later updates.
        DuskAtmosphere.forcedPhase = -1;
        return DuskMusic.situational();
    }

    @Test // job 16: what MinecraftMixin returns for getSituationalMusic
    void situationalTrack() {
        Host.start(Level.OVERWORLD, 0.5, 100, 0.5);
        Host.tick(1);
        assertNull(DuskMusic.situational()); // vanilla choice outside Dusk
        WhaleDirector.reset();
        var p = Host.start(DuskDimension.LEVEL, 3.5, 121, 5.5);
        Host.tick(30);
        var dusk = at(0f);
        assertEquals(MUSIC_DUSK, dusk.sound());
        // The day and night tracks let a track already playing carry on, unlike the ride track
        // checked below.
        assertFalse(dusk.replaceCurrentMusic());
        assertEquals(MUSIC_NIGHT, at(0.5f).sound());
        Minecraft.getInstance().gui.screen = new Screen();
        assertNull(DuskMusic.situational());
        Minecraft.getInstance().gui.screen = null;

        var level = Host.level(DuskDimension.LEVEL);
        Malgrin m = WhaleDirector.malgrin(level);
        p.startRiding(WhaleDirector.whale(level), true, true);
        Host.tick(1);
        assertEquals(MUSIC_RIDE, DuskMusic.situational().sound());
        assertTrue(DuskMusic.situational().replaceCurrentMusic());
        m.setPhase(Malgrin.REVEAL); // an awakened Malgrin close by wins over the ride
        Host.tick(1);
        assertEquals(MUSIC_BOSS, DuskMusic.situational().sound());
        m.setPhase(Malgrin.DORMANT);
    }
}
