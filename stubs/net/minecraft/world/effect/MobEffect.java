// Stand-in for Minecraft's status effect kind (an identity held in the effect registry).
package net.minecraft.world.effect;

public class MobEffect {}
