// Stand-in for Minecraft's player abilities: flying, may fly, instant build (creative), invulnerable.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable, flying, mayfly, instabuild;
}
