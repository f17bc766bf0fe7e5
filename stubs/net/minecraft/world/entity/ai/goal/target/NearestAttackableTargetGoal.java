// Stand-in for Minecraft's targeting goal: pick the nearest entity of a class within follow range as the target.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    protected final Mob mob;
    private final Class<T> targetType;
    private @Nullable T target;

    /** The sight flag is accepted; there is no line-of-sight check here. */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this.mob = mob;
        this.targetType = targetType;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    private boolean valid(LivingEntity e) {
        return e != mob && e.isAlive() && !(e instanceof Player p && (p.isSpectator() || p.isCreative()))
                && e.distanceToSqr(mob) <= range() * range();
    }

    private double range() { return mob.getAttributeValue(Attributes.FOLLOW_RANGE); }

    @Override
    public boolean canUse() {
        if (mob.getRandom().nextInt(10) != 0) return false;
        target = null;
        double best = Double.MAX_VALUE;
        for (T e : mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range(), 4.0, range()), this::valid))
            if (e.distanceToSqr(mob) < best) {
                best = e.distanceToSqr(mob);
                target = e;
            }
        return target != null;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity t = mob.getTarget();
        // No team check is made, so a target on the mob's own team is kept, unlike Minecraft's
        // target goals, which drop such a target.
        return t != null && valid(t);
    }

    @Override
    public void start() { mob.setTarget(target); }

    @Override
    public void stop() {
        mob.setTarget(null);
        target = null;
    }
}
