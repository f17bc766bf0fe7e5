/*
 * Wanders, avoids and panics from players, but curls up when a non-spectator player is within 2.6
 * blocks or it has just been hurt. The curl state is a synced flag that only the server changes,
 * with curlTicks as a server-side minimum hold time. Both sides ease curlAmount toward the flag
 * each tick. While curled it stays in place, passes on 30% of incoming damage and makes no ambient
 * sound.
 */
package dev.norrovo.entity;

import dev.norrovo.registry.DuskParticles;
import dev.norrovo.registry.DuskSounds;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * A skittish mob that avoids players. When a player comes close or it is hurt, it curls up, stops
 * moving and takes less damage until left alone.
 */
public class Shardback extends PathfinderMob {
    /**
     * Synced so the client's curl easing and particles follow the server's state.
     */
    private static final EntityDataAccessor<Boolean> CURLED =
            SynchedEntityData.defineId(Shardback.class, EntityDataSerializers.BOOLEAN);

    /**
     * Set to 80 when curling starts and counted down each curled tick, possibly going negative
     * while a player stays near.
     */
    private int curlTicks;
    /**
     * Closes 30% of the gap each tick, going 0, 0.3, 0.51, 0.657 after curling starts.
     */
    public float curlAmount;
    public float curlAmountO;

    public Shardback(EntityType<? extends Shardback> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 12.0)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.ARMOR, 6.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CURLED, false);
    }

    public boolean curled() {
        return entityData.get(CURLED);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence, so panic after damage overrides avoiding players.
        goalSelector.addGoal(1, new PanicGoal(this, 1.5));
        // Flees players within 5 blocks at 1.0 speed, or 1.4 when they are close.
        goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Player.class, 5.0f, 1.0, 1.4));
        goalSelector.addGoal(5, new RandomStrollGoal(this, 0.7));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
    }

    @Override
    public void tick() {
        super.tick();
        curlAmountO = curlAmount;
        curlAmount += ((curled() ? 1.0f : 0.0f) - curlAmount) * 0.3f;
        if (level() instanceof ServerLevel server) {
            Player near = server.getNearestPlayer(this, 2.6);
            boolean shouldCurl = (near != null && !near.isSpectator()) || hurtTime > 0;
            // Curling only starts from the uncurled state, so being hurt again while curled does
            // not reset curlTicks.
            if (shouldCurl && !curled()) {
                entityData.set(CURLED, true);
                curlTicks = 80;
                server.playSound(null, blockPosition(), DuskSounds.SHARDBACK_CURL, SoundSource.NEUTRAL,
                        0.8f, 1.0f + random.nextFloat() * 0.2f);
            }
            if (curled()) {
                // Uncurling needs both an expired countdown and no player within 2.6 blocks, so a
                // player standing by keeps it curled indefinitely.
                if (--curlTicks <= 0 && near == null) {
                    entityData.set(CURLED, false);
                }
            }
        } else if (random.nextInt(10) == 0) {
            // Glitter particles rising from the shell.
            level().addParticle(DuskParticles.GLITTER,
                    getRandomX(0.6), getY() + 0.6, getRandomZ(0.6), 0.0, 0.02, 0.0);
        }
    }

    @Override
    protected boolean isImmobile() {
        // Reporting immobile while curled keeps it from moving under its goals.
        return curled() || super.isImmobile();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Curled, a hit of 10 is passed on as 3.
        return super.hurtServer(level, source, curled() ? amount * 0.3f : amount);
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        // Null gives no ambient sound while curled.
        return curled() ? null : DuskSounds.SHARDBACK_AMBIENT;
    }

    @Override
    protected @Nullable SoundEvent getHurtSound(DamageSource source) {
        return DuskSounds.SHARDBACK_HURT;
    }

    @Override
    protected @Nullable SoundEvent getDeathSound() {
        return DuskSounds.SHARDBACK_DEATH;
    }

    @Override
    public boolean removeWhenFarAway(double distSqr) {
        return distSqr > 96.0 * 96.0;
    }
}
