// Stand-in for Minecraft's game mode of a player.
package net.minecraft.world.level;

/**
 * Adventure mode, which Minecraft has, is absent in this stub.
 */
public enum GameType { SURVIVAL, CREATIVE, SPECTATOR }
