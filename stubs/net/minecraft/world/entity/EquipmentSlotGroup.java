// Stand-in for Minecraft's group of equipment slots an item modifier applies in.
package net.minecraft.world.entity;

public enum EquipmentSlotGroup { MAINHAND }
