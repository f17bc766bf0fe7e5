// Stand-in for Minecraft's sound manager: records each sound played and ticks the tickable ones until they stop.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SoundManager {
    /** A readable line per sound started (the launcher prints and clears it). */
    public final List<String> played = new ArrayList<>();
    /** Tickable sounds still playing. */
    public final List<AbstractTickableSoundInstance> playing = new ArrayList<>();

    /**
     * Only records the sound; Minecraft's also plays it.
     */
    public void play(SoundInstance s) {
        record(s.getSound(), s.getSource(), s.getVolume(), s.getPitch(), s.isLooping() ? " looping" : "");
        if (s instanceof AbstractTickableSoundInstance t && !t.isStopped()) playing.add(t);
    }

    public void record(SoundEvent sound, SoundSource source, float volume, float pitch, String where) {
        played.add(String.format(java.util.Locale.ROOT, "client sound %s %s vol %.2f pitch %.2f%s", sound.location(), source, volume, pitch, where));
    }

    public void tick() {
        for (AbstractTickableSoundInstance s : new ArrayList<>(playing)) {
            if (!s.isStopped()) s.tick();
            if (s.isStopped()) playing.remove(s);
        }
    }

}
