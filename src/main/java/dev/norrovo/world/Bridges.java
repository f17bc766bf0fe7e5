/*
 * Writes the part of one island bridge that falls inside a sink's footprint: a three-wide deck,
 * cleared headroom and edge rails with fence posts. It walks from the lower end to the higher one,
 * one step per block along the longer horizontal axis. At each step it interpolates x and z
 * linearly and y with a parabolic sag, and limits each height change to one block. Only columns
 * the sink contains are written.
 */
package dev.norrovo.world;

import dev.norrovo.registry.DuskBlocks;
import dev.norrovo.util.Noise;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Plank bridges between islands, with a sagging deck and fenced rails. */
public final class Bridges {
    private Bridges() {}

    public static void build(Sink sink, IslandLayout.Bridge b, int minX, int minZ) {
        int x0 = b.x0(), y0 = b.y0(), z0 = b.z0();
        int x1 = b.x1(), y1 = b.y1(), z1 = b.z1();
        // Ensure from is the lower end
        if (y1 < y0) {
            int t = x0; x0 = x1; x1 = t;
            t = y0; y0 = y1; y1 = t;
            t = z0; z0 = z1; z1 = t;
        }
        // Skip bridges whose span, widened by 4 to cover the rails two blocks out, misses the
        // 16-wide area starting at minX, minZ.
        if (Math.max(x0, x1) + 4 < minX || Math.min(x0, x1) - 4 > minX + 15) return;
        if (Math.max(z0, z1) + 4 < minZ || Math.min(z0, z1) - 4 > minZ + 15) return;

        int dx = x1 - x0, dz = z1 - z0;
        // For example, dx=10 and dz=-4 give 10 steps along X, travelling EAST.
        int steps = Math.max(Math.abs(dx), Math.abs(dz));
        boolean alongX = Math.abs(dx) >= Math.abs(dz);
        Direction travel = alongX ? (dx > 0 ? Direction.EAST : Direction.WEST)
                                 : (dz > 0 ? Direction.SOUTH : Direction.NORTH);
        // Parabolic sag grows with gap length; none on steep bridges.
        int rise = y1 - y0;
        // Sag applies only when the rise is under a third of the steps. For example, steps=32 and
        // rise=5 give sag=min(2.5, 2)=2, which lowers mid-span (t=0.5) by 2*4*0.25=2 blocks.
        double sag = rise < steps / 3 ? Math.min(2.5, steps / 16.0) : 0;

        BlockState plank = DuskBlocks.SKYWOOD_PLANKS.defaultBlockState();
        BlockState fence = DuskBlocks.SKYWOOD_FENCE.defaultBlockState();
        BlockState stair = IslandChunkGenerator.stair(DuskBlocks.SKYWOOD_STAIRS, travel);
        BlockState air = Blocks.AIR.defaultBlockState();
        int prevY = y0;
        // At -100 the gap test is never true. With steps=20, gapStart=9, so steps 9 and 10 are
        // open.
        int gapStart = b.broken() ? steps / 2 - 1 : -100;

        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            int x = (int) Math.round(x0 + dx * t);
            int z = (int) Math.round(z0 + dz * t);
            double yf = y0 + rise * t - sag * 4 * t * (1 - t);
            int y = (int) Math.round(yf);
            // No step higher/lower than 1 per block — keeps stairs walkable
            if (y > prevY + 1) y = prevY + 1;
            if (y < prevY - 1) y = prevY - 1;
            // Climbing steps become stairs facing the travel direction, and they are never worn.
            boolean climbing = y > prevY;
            prevY = y;

            boolean gap = i >= gapStart && i < gapStart + 2;
            // Deck: three blocks wide
            for (int w = -1; w <= 1; w++) {
                int px = x + (alongX ? 0 : w);
                int pz = z + (alongX ? w : 0);
                if (!sink.contains(px, pz)) continue;
                // Inside the gap only one edge block at its start survives
                if (!gap || w == 1 && i == gapStart) {
                    boolean worn = Noise.rand(px, y, pz, b.seed()) < 0.06f && !climbing;
                    sink.set(px, y, pz, climbing ? stair
                            : worn ? IslandChunkGenerator.slab(DuskBlocks.SKYWOOD_SLAB, true) : plank);
                }
                // Headroom
                for (int k = 1; k <= 3; k++) {
                    BlockState above = sink.get(px, y + k, pz);
                    // Cascade blocks are left standing so waterfalls keep running through the
                    // bridge.
                    if (!above.isAir() && !above.is(DuskBlocks.CASCADE)) sink.set(px, y + k, pz, air);
                }
            }
            // Rails: edge planks with fence posts every 3 blocks, doubled at the ends
            for (int side = -1; side <= 1; side += 2) {
                int px = x + (alongX ? 0 : side * 2);
                int pz = z + (alongX ? side * 2 : 0);
                if (!sink.contains(px, pz)) continue;
                // Rail planks only fill air and are left out over the gap.
                if (sink.get(px, y, pz).isAir() && !gap) sink.set(px, y, pz, plank);
                if (i % 3 == 0 || i == steps) {
                    sink.set(px, y + 1, pz, fence);
                    if (i == 0 || i == steps) sink.set(px, y + 2, pz, fence);
                }
            }
        }
    }
}
