package dev.norrovo.entity;

import dev.norrovo.registry.DuskEntities;
import dev.norrovo.registry.DuskItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Malgrin's bolt: a glimmer shard thrown from {@code from}; it hurts what it hits and breaks. */
public class CrystalShard extends ThrowableItemProjectile {
    public CrystalShard(EntityType<? extends CrystalShard> type, Level level) {
        super(type, level);
    }

    // Package-private on purpose: with one constructor visible outside, CrystalShard::new in
    // DuskEntities stays an exact reference, so the builder can infer the entity type from it.
    CrystalShard(Level level, LivingEntity owner, Vec3 from) {
        // No velocity is set here; the thrower has to give the shard one.
        super(DuskEntities.CRYSTAL_SHARD, from.x, from.y, from.z, level, new ItemStack(DuskItems.GLIMMER_SHARD));
        // The owner set here is the one getOwner hands to the damage source.
        setOwner(owner);
    }

    @Override
    protected Item getDefaultItem() {
        return DuskItems.GLIMMER_SHARD;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // Super runs first, keeping the base projectile handling before the damage.
        super.onHitEntity(result);
        // Thrown by its owner, so the source's entity is the owner (Malgrin ignores his own shards).
        if (level() instanceof ServerLevel server) {
            // Fixed 4 damage, dealt only on the server, because hurtServer needs a ServerLevel.
            result.getEntity().hurtServer(server, damageSources().thrown(this, getOwner()), 4.0f);
        }
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        // super.onHit has already called onHitEntity, so the damage is dealt before the shard
        // goes. Only the server discards; clients lose the shard when its removal reaches them.
        if (!level().isClientSide()) discard();
    }
}
