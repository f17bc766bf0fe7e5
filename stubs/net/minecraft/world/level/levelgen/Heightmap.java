// Stand-in for Minecraft's heightmap: per column of a chunk, the first Y above the highest matching block.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public final class Heightmap {
    private final ChunkAccess chunk;
    private final Types type;
    private final int[] heights = new int[256];

    public Heightmap(ChunkAccess chunk, Types type) {
        this.chunk = chunk;
        this.type = type;
        Arrays.fill(heights, chunk.getMinY());
    }

    /** Call after the block at local x, z (0..15) and world y became state; true if the height changed. */
    public boolean update(int x, int y, int z, BlockState state) {
        int i = x + z * 16;
        int first = heights[i];
        if (y <= first - 2) return false;
        if (type.isOpaque.test(state)) {
            if (y >= first) {
                heights[i] = y + 1;
                return true;
            }
        } else if (first - 1 == y) {
            int min = chunk.getMinY();
            int yy = y - 1;
            while (yy >= min && !type.isOpaque.test(chunk.getBlockState(x, yy, z))) yy--;
            heights[i] = yy + 1;
            return true;
        }
        return false;
    }

    /** First free Y above the highest matching block in local column x, z. */
    public int getFirstAvailable(int x, int z) { return heights[(x & 15) + (z & 15) * 16]; }

    /**
     * Only these three types exist here; the real enum also has WORLD_SURFACE, OCEAN_FLOOR and
     * MOTION_BLOCKING.
     */
    public enum Types {
        WORLD_SURFACE_WG(s -> !s.isAir()),
        OCEAN_FLOOR_WG(BlockState::blocksMotion),
        // No leaves tag in this host, so leaves count as motion blocking here.
        MOTION_BLOCKING_NO_LEAVES(s -> s.blocksMotion() || !s.getFluidState().isEmpty());

        final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) { this.isOpaque = isOpaque; }
    }
}
