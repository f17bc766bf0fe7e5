// Stand-in for Minecraft's playable sound: what the sound manager reads when it plays one.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource createUnseededRandom() { return RandomSource.create(); }

    SoundEvent getSound();
    SoundSource getSource();
    float getVolume();
    float getPitch();
    boolean isLooping();
}
