// Stand-in for Minecraft's melee goal: walk at the mob's target and hit it when in reach, once a second.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private int ticksUntilNextAttack;

    /** The follow flag is accepted; there is no sight check here, so the mob always follows. */
    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity t = mob.getTarget();
        return t != null && t.isAlive();
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(mob.getTarget(), speedModifier);
        ticksUntilNextAttack = 0;
    }

    @Override
    public void stop() { mob.getNavigation().stop(); }

    @Override
    public void tick() {
        LivingEntity t = mob.getTarget();
        if (t == null) return;
        // This repaths every tick. The game recomputes the path only every few ticks.
        mob.getNavigation().moveTo(t, speedModifier);
        mob.yHeadRot = (float) (Mth.atan2(t.getZ() - mob.getZ(), t.getX() - mob.getX()) * Mth.RAD_TO_DEG) - 90.0f;
        ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
        double reach = 0.83;
        if (ticksUntilNextAttack == 0 && mob.getBoundingBox().inflate(reach, 0, reach).intersects(t.getBoundingBox())
                && mob.level() instanceof ServerLevel sl) {
            ticksUntilNextAttack = 20;
            mob.doHurtTarget(sl, t);
        }
    }
}
