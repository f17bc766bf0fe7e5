/*
 * Flies without gravity by steering its velocity toward a goal point chosen on the server each AI
 * step, while travel simply applies that velocity. The goal comes from one of two modes that share
 * the goal, home, retarget and curious fields. In the first, a countdown started near a player
 * makes it orbit that player. In the second, it wanders around the centre of nearby duskrays, or
 * around its first position if none are nearby. Each tick on both sides the wing phase advances,
 * and the client spawns occasional motes.
 */
package dev.norrovo.entity;

import dev.norrovo.registry.DuskParticles;
import dev.norrovo.registry.DuskSounds;
import dev.norrovo.world.IslandLayout;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A flying ambient mob that drifts in loose flocks above the isles, trails light motes, and now
 * and then circles a nearby player for a while.
 */
public class Duskray extends PathfinderMob {
    /**
     * Starts at the spawn position, so the first wander check sees zero distance and picks a real
     * goal.
     */
    private Vec3 goal;
    /**
     * Set lazily on the first server AI step rather than in the constructor.
     */
    private Vec3 home;
    private int retarget;
    /**
     * Remaining ticks of orbit mode; while positive, wandering and its retarget countdown are
     * skipped.
     */
    private int curious;

    public float flap;
    /**
     * Holds the previous tick's value of flap.
     */
    public float flapO;

    public Duskray(EntityType<? extends Duskray> type, Level level) {
        super(type, level);
        setNoGravity(true);
        goal = position();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.FLYING_SPEED, 0.3)
                .add(Attributes.MOVEMENT_SPEED, 0.3);
    }

    @Override
    public void tick() {
        super.tick();
        flapO = flap;
        // Grows 0.18 per tick plus 0.6 times speed, so at speed 0.3 it grows 0.36 per tick.
        flap += 0.18f + (float) getDeltaMovement().length() * 0.6f;
        if (level().isClientSide()) {
            if (random.nextInt(14) == 0) {
                level().addParticle(DuskParticles.SUN_MOTE,
                        getX(), getY(), getZ(), 0.0, -0.01, 0.0);
            }
        }
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        if (home == null) {
            home = position();
        }
        Player near = level.getNearestPlayer(this, 10.0);
        // With a player within 10 blocks, each tick has a 1 in 40 chance to start a 100-tick
        // orbit, and an orbit already running is never restarted.
        if (near != null && curious <= 0 && random.nextInt(40) == 0) {
            curious = 100;
        }
        if (curious > 0) {
            curious--;
            // Hover and orbit slowly near the watcher.
            double angle = tickCount * 0.06 + getId();
            // If the watcher has moved past 10 blocks, a 24-block search is used, and with no
            // player the old goal is kept.
            Player p = near != null ? near : level.getNearestPlayer(this, 24.0);
            if (p != null) {
                goal = p.position().add(Math.cos(angle) * 4.5, 2.2 + Math.sin(angle * 0.7), Math.sin(angle) * 4.5);
            }
        } else if (--retarget <= 0 || position().distanceToSqr(goal) < 4.0) {
            retarget = 80 + random.nextInt(80);
            // Wander around the flock's centre (pulled partly toward home), or around home if alone.
            List<Duskray> flock = level.getEntitiesOfClass(Duskray.class,
                    getBoundingBox().inflate(16.0), other -> other != this);
            Vec3 center = home;
            if (!flock.isEmpty()) {
                Vec3 sum = Vec3.ZERO;
                for (Duskray d : flock) {
                    sum = sum.add(d.position());
                }
                // Mean of the others' positions moved 30% toward home, so a mean at x 0 with home
                // at x 10 gives x 3.
                center = sum.scale(1.0 / flock.size()).lerp(home, 0.3);
            }
            // Offset of up to 15 blocks horizontally and 5 vertically either way.
            goal = center.add((random.nextDouble() - 0.5) * 30.0, (random.nextDouble() - 0.5) * 10.0,
                    (random.nextDouble() - 0.5) * 30.0);
            // Keep the goal clear of the ground in its column, and never below y 88.
            int ground = IslandLayout.groundAt(Mth.floor(goal.x), Mth.floor(goal.z));
            // A ground value of 0 or less skips this step, and otherwise the goal is lifted 4 to 9
            // blocks above the ground.
            if (ground > 0 && goal.y < ground + 3) {
                goal = new Vec3(goal.x, ground + 4 + random.nextInt(6), goal.z);
            }
            // Runs after the ground step, so a low ground-based height is still replaced by 98.
            if (goal.y < 88.0) {
                goal = new Vec3(goal.x, 98.0, goal.z);
            }
        }
        Vec3 to = goal.subtract(position());
        double dist = to.length();
        // Desired speed is 8% of the distance, capped at 0.32: a goal 2 blocks away gives 0.16,
        // and any goal past 4 blocks gets the cap.
        Vec3 want = dist > 0.01 ? to.scale(Math.min(0.32, dist * 0.08) / dist) : Vec3.ZERO;
        // Moving only 6% toward the desired velocity each tick gives wide, smooth turns.
        Vec3 vel = getDeltaMovement().lerp(want, 0.06);
        setDeltaMovement(vel);
        // Below a horizontal speed of 0.01 the heading is left unchanged.
        if (vel.horizontalDistanceSqr() > 1.0E-4) {
            float yaw = (float) (Mth.atan2(vel.z, vel.x) * Mth.RAD_TO_DEG) - 90.0f;
            // Turns at most 6 degrees per tick toward the travel direction.
            setYRot(Mth.approachDegrees(getYRot(), yaw, 6.0f));
            yBodyRot = getYRot();
            yHeadRot = getYRot();
        }
        // Climbing at 0.1 per tick gives a pitch of -12, and pitch is limited to 25 degrees either
        // way.
        setXRot((float) Mth.clamp(-vel.y * 120.0, -25.0, 25.0));

        if (random.nextInt(300) == 0) {
            level.playSound(null, blockPosition(), DuskSounds.DUSKRAY_FLAP, SoundSource.NEUTRAL,
                    0.6f, 0.9f + random.nextFloat() * 0.3f);
        }
    }

    @Override
    public void travel(Vec3 input) {
        // Ignores the movement input and moves by the velocity set in customServerAiStep.
        move(MoverType.SELF, getDeltaMovement());
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return DuskSounds.DUSKRAY_AMBIENT;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 240;
    }

    @Override
    protected @Nullable SoundEvent getHurtSound(DamageSource source) {
        return DuskSounds.DUSKRAY_HURT;
    }

    @Override
    protected @Nullable SoundEvent getDeathSound() {
        return DuskSounds.DUSKRAY_DEATH;
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distSqr) {
        return distSqr > 16384.0; // ~128 blocks
    }
}
