// Stand-in for Minecraft's reason an entity was made (natural spawn, summoned by a mob, ...).
package net.minecraft.world.entity;

public enum EntitySpawnReason { NATURAL, MOB_SUMMONED, LOAD }
