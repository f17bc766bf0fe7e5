// Stand-in for Minecraft's thrown projectile: flies with gravity and drag and hits the first entity or block on its path.
package net.minecraft.world.entity.projectile;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) { super(type, level); }

    protected double getDefaultGravity() { return 0.03; }

    @Override
    public void tick() {
        super.tick();
        Vec3 from = position(), motion = getDeltaMovement(), to = from.add(motion);
        HitResult hit = findHit(from, to);
        if (hit != null) {
            setPos(hit.getLocation());
            if (!level().isClientSide()) onHit(hit);
            return;
        }
        setPos(to);
        // Always 0.99; Minecraft's throwable uses 0.8 while in water.
        double drag = 0.99;
        setDeltaMovement(motion.x * drag, motion.y * drag - (isNoGravity() ? 0 : getDefaultGravity()), motion.z * drag);
    }

    /** The nearest entity (box grown by 0.3) crossed by the segment, else the first motion-blocking block on it. */
    private @Nullable HitResult findHit(Vec3 from, Vec3 to) {
        Entity best = null;
        double bestD = Double.MAX_VALUE;
        for (Entity e : level().getEntitiesOfClass(Entity.class, new AABB(from, to).inflate(getBbWidth() + 1.0), this::canHitEntity)) {
            Optional<Vec3> clip = e.getBoundingBox().inflate(0.3).clip(from, to);
            if (clip.isPresent() && from.distanceToSqr(clip.get()) < bestD) {
                bestD = from.distanceToSqr(clip.get());
                best = e;
            }
        }
        // An entity wins even behind a block on the path; Minecraft clips against blocks first and
        // seeks entities only up to that point.
        if (best != null) return new EntityHitResult(best);
        // Blocks are sampled about a quarter block apart (motion length 1.0 gives 5 samples)
        // rather than ray traced, so a grazed corner can be missed.
        int steps = (int) Math.ceil(to.subtract(from).length() * 4) + 1;
        for (int i = 1; i <= steps; i++) {
            Vec3 p = from.lerp(to, i / (double) steps);
            BlockPos pos = BlockPos.containing(p.x, p.y, p.z);
            if (level().getBlockState(pos).blocksMotion()) {
                return new BlockHitResult(p, faceAgainst(to.subtract(from)), pos, false);
            }
        }
        return null;
    }

    /** The block face that motion d runs into (the direction most opposite to it). */
    private static Direction faceAgainst(Vec3 d) {
        Direction face = Direction.UP;
        double best = -Double.MAX_VALUE;
        for (Direction dir : Direction.values()) {
            double dot = -(d.x * dir.getStepX() + d.y * dir.getStepY() + d.z * dir.getStepZ());
            if (dot > best) {
                best = dot;
                face = dir;
            }
        }
        return face;
    }
}
