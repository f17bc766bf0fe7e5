// Stand-in for Minecraft's cause of an entity move (its own motion, a player, ...).
package net.minecraft.world.entity;

public enum MoverType { SELF }
