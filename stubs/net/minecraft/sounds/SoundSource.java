// Stand-in for Minecraft's sound categories.
package net.minecraft.sounds;

public enum SoundSource { MUSIC, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT }
