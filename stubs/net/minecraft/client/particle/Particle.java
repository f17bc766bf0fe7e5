// Stand-in for Minecraft's client particle: position, motion, gravity, friction, age and lifetime, ticked by the particle engine.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

public abstract class Particle {
    protected final ClientLevel level;
    protected double xo, yo, zo, x, y, z, xd, yd, zd;
    protected boolean onGround, hasPhysics = true, removed;
    /**
     * The lifetime is fixed at 20 here; Minecraft rolls a random lifetime for each particle.
     */
    protected int age, lifetime = 20;
    protected float gravity, friction = 0.98f, alpha = 1f;

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this.level = level;
        this.x = this.xo = x;
        this.y = this.yo = y;
        this.z = this.zo = z;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
        if (onGround) {
            xd *= 0.7;
            zd *= 0.7;
        }
    }

    /** Moves by the motion; with physics a non-air block below stops the fall. */
    public void move(double dx, double dy, double dz) {
        // Only the block at the new point can stop a fall; Minecraft collides the particle's box
        // on every axis.
        if (hasPhysics && dy < 0 && !level.getBlockState(BlockPos.containing(x + dx, y + dy, z + dz)).isAir()) {
            dy = 0;
            yd = 0;
            onGround = true;
        } else if (dy != 0) {
            onGround = false;
        }
        x += dx;
        y += dy;
        z += dz;
    }

    /** Packed light; the stand-in has no light engine, so full sky light and no block light. */
    public int getLightCoords(float partialTick) { return 0xF00000; }

    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%s at %.2f %.2f %.2f motion %.3f %.3f %.3f age %d/%d alpha %.2f",
                getClass().getSimpleName(), x, y, z, xd, yd, zd, age, lifetime, alpha);
    }
}
