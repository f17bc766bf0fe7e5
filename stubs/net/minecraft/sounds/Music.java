// Stand-in for Minecraft's music choice: a track with its delay range and whether it replaces the current one.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public record Music(Holder<SoundEvent> sound, int minDelay, int maxDelay, boolean replaceCurrentMusic) {}
