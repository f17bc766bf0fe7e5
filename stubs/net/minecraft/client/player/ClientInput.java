// Stand-in for Minecraft's client movement input (the move vector ClientInputAccessor sets).
package net.minecraft.client.player;

import net.minecraft.world.phys.Vec2;

public class ClientInput {
    protected Vec2 moveVector;
}
