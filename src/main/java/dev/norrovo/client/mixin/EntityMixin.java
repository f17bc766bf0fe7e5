package dev.norrovo.client.mixin;

import dev.norrovo.entity.Malgrin;
import dev.norrovo.entity.SkyWhale;
import dev.norrovo.entity.WhaleDeck;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The whale deck as ground: deck tiles join the entity shapes of every collision query, and deck
 * riders are carried with the whale each tick ({@link WhaleDeck}). A common mixin (listed under
 * "mixins"); it sits beside the client ones because a mixin config names a single package.
 */
@Mixin(Entity.class)
public abstract class EntityMixin {

    /**
     * Replaces the single entity-shape query in collide. The vanilla shapes are still fetched and
     * passed to WhaleDeck.addShapes, whose list collide then uses, so deck tiles block movement
     * like any entity shape.
     */
    @Redirect(method = "collide",
              at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;getEntityCollisions(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/AABB;)Ljava/util/List;"))
    private List<VoxelShape> norrovo$deckShapes(Level level, Entity entity, AABB area) {
        return WhaleDeck.addShapes(entity, level, area, level.getEntityCollisions(entity, area));
    }

    /**
     * At TAIL the entity has already made this tick's own move, so carrying starts from where it
     * ended up.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void norrovo$carry(CallbackInfo ci) {
        // The cast through Object compiles because this class is merged into Entity when it is
        // loaded.
        Entity self = (Entity) (Object) this;
        // The whale, Malgrin (pinned to its root) and riders already move with the whale.
        if (!(self instanceof SkyWhale) && !(self instanceof Malgrin) && self.getVehicle() == null) {
            WhaleDeck.carry(self);
        }
    }
}
