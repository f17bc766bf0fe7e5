/*
 * A small hostile mob. Its attributes set 8 health, 0.3 movement speed and 3 attack damage on top
 * of the monster defaults. Its target goal picks the nearest player it can see, and the melee goal
 * then runs it down. With no target it strolls. Its ambient, hurt and death sounds come from
 * DuskSounds.
 */
package dev.norrovo.entity;

import dev.norrovo.registry.DuskSounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** Malgrin's brood: a small crawler that runs at the nearest player and bites. */
public class Gloamling extends Monster {
    public Gloamling(EntityType<? extends Gloamling> type, Level level) {
        super(type, level);
    }

    /**
     * The entity type needs these attributes registered as its defaults before one can be created.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 3.0);
    }

    @Override
    protected void registerGoals() {
        // Priority 1 outranks the stroll at 5. The speed factor multiplies the 0.3 base, giving
        // about 0.36 in a chase against 0.24 when strolling. False means it stops chasing a target
        // it can no longer see.
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.2, false));
        goalSelector.addGoal(5, new RandomStrollGoal(this, 0.8));
        // True requires line of sight, so a player hidden behind blocks is not picked as a target.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return DuskSounds.GLOAMLING_AMBIENT;
    }

    @Override
    protected @Nullable SoundEvent getHurtSound(DamageSource source) {
        return DuskSounds.GLOAMLING_HURT;
    }

    @Override
    protected @Nullable SoundEvent getDeathSound() {
        return DuskSounds.GLOAMLING_DEATH;
    }
}
