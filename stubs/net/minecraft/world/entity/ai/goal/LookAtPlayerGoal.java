// Stand-in for Minecraft's look goal: now and then turn the head toward the nearest entity of a class.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.jspecify.annotations.Nullable;

public class LookAtPlayerGoal extends Goal {
    protected final Mob mob;
    private final Class<? extends LivingEntity> lookAtType;
    private final float lookDistance;
    private @Nullable LivingEntity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // Unlike Minecraft's goal, which looks at the mob's current attack target when it has one,
        // this stub always searches for the nearest live entity of the class.
        if (mob.getRandom().nextFloat() >= 0.02f) return false;
        List<? extends LivingEntity> near = mob.level().getEntitiesOfClass(lookAtType,
                mob.getBoundingBox().inflate(lookDistance, 3.0, lookDistance), e -> e != mob && e.isAlive());
        lookAt = null;
        double best = lookDistance * lookDistance;
        for (LivingEntity e : near)
            if (e.distanceToSqr(mob) < best) {
                best = e.distanceToSqr(mob);
                lookAt = e;
            }
        return lookAt != null;
    }

    @Override
    public boolean canContinueToUse() {
        return lookAt != null && lookAt.isAlive() && lookTime > 0 && mob.distanceToSqr(lookAt) <= lookDistance * lookDistance;
    }

    @Override
    public void start() { lookTime = 40 + mob.getRandom().nextInt(40); }

    @Override
    public void stop() { lookAt = null; }

    @Override
    public void tick() {
        lookTime--;
        // Only the head yaw turns here, by at most 10 degrees a tick; Minecraft's goal aims the
        // look control at the target's eyes, so pitch changes too.
        float yaw = (float) (Mth.atan2(lookAt.getZ() - mob.getZ(), lookAt.getX() - mob.getX()) * Mth.RAD_TO_DEG) - 90.0f;
        mob.yHeadRot = Mth.approachDegrees(mob.yHeadRot, yaw, 10.0f);
    }
}
