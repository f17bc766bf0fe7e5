// Stand-in for Minecraft's ticking sound: volume, pitch and looping the subclass changes each tick until stopped.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance implements SoundInstance {
    protected final SoundEvent sound;
    protected final SoundSource source;
    protected float volume = 1f, pitch = 1f;
    protected boolean looping, relative;
    protected int delay;
    private boolean stopped;

    /**
     * The random argument is dropped in this stub, unlike Minecraft, whose sound instance keeps it
     * to pick among the sound's variants.
     */
    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.sound = sound;
        this.source = source;
    }

    public abstract void tick();

    public boolean isStopped() { return stopped; }
    protected final void stop() { stopped = true; }

    @Override public SoundEvent getSound() { return sound; }
    @Override public SoundSource getSource() { return source; }
    @Override public float getVolume() { return volume; }
    @Override public float getPitch() { return pitch; }
    @Override public boolean isLooping() { return looping; }
}
