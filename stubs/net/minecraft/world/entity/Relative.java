// Stand-in for Minecraft's teleport components taken relative to the current pose (none are used here).
package net.minecraft.world.entity;

public enum Relative {}
