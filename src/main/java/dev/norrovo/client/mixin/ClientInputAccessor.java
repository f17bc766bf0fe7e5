/*
 * Mixin accessor that generates a setter for ClientInput's private moveVector field, letting other
 * code replace the movement input vector directly.
 */
package dev.norrovo.client.mixin;

import net.minecraft.client.player.ClientInput;
import net.minecraft.world.phys.Vec2;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Lets code set {@link net.minecraft.client.player.ClientInput}'s move vector. */
@Mixin(ClientInput.class)
public interface ClientInputAccessor {
	@Accessor("moveVector")
	void norrovo$setMoveVector(Vec2 moveVector);
}
