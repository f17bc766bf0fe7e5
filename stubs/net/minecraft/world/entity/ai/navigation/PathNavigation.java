// Stand-in for Minecraft's path navigation: walks a mob straight toward a target point (no path finding).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class PathNavigation {
    private final Mob mob;
    private @Nullable Vec3 target;
    private double speedModifier;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        this.target = new Vec3(x, y, z);
        this.speedModifier = speedModifier;
        // This always returns true. The game returns false when no path is found.
        return true;
    }

    public boolean moveTo(Entity entity, double speedModifier) { return moveTo(entity.getX(), entity.getY(), entity.getZ(), speedModifier); }

    public void setSpeedModifier(double speedModifier) { this.speedModifier = speedModifier; }

    public void stop() {
        target = null;
        mob.zza = 0;
    }

    public boolean isDone() { return target == null; }

    /** Turns the mob toward the target and sets forward input at the mob's speed; stops within half a block. */
    public void tick() {
        if (target == null) return;
        Vec3 to = target.subtract(mob.position());
        if (to.horizontalDistanceSqr() < 0.25) {
            stop();
            return;
        }
        float yaw = (float) (Mth.atan2(to.z, to.x) * Mth.RAD_TO_DEG) - 90.0f;
        mob.setYRot(Mth.approachDegrees(mob.getYRot(), yaw, 90.0f));
        mob.yBodyRot = mob.getYRot();
        mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
        mob.zza = 1.0f;
    }
}
