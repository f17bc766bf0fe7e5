// Stand-in for Minecraft's chunk: block states of a 16x16 column stored in 16-high sections, heightmaps, block entities.
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ChunkAccess implements LevelHeightAccessor {
    private final ChunkPos pos;
    private final int minY, height;
    private final BlockState[][] sections;
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    /** Generation progress used by the server level: 0 empty, 1 terrain built, 2 decorated. */
    public int status;

    public ChunkAccess(ChunkPos pos, int minY, int height) {
        this.pos = pos;
        this.minY = minY;
        this.height = height;
        this.sections = new BlockState[(height + 15) >> 4][];
        for (Heightmap.Types t : Heightmap.Types.values()) heightmaps.put(t, new Heightmap(this, t));
    }

    public ChunkPos getPos() { return pos; }

    @Override public int getMinY() { return minY; }

    @Override public int getHeight() { return height; }

    /** Block at local x, z (any int, masked to 0..15) and world y; air outside the height range. */
    public BlockState getBlockState(int x, int y, int z) {
        int sy = (y - minY) >> 4;
        if (y < minY || sy >= sections.length || sections[sy] == null) return Blocks.AIR.defaultBlockState();
        BlockState s = sections[sy][(x & 15) | ((z & 15) << 4) | (((y - minY) & 15) << 8)];
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    public BlockState getBlockState(BlockPos pos) { return getBlockState(pos.getX(), pos.getY(), pos.getZ()); }

    /** Stores the state (flags are accepted; nothing reacts to neighbours here) and returns the previous one. */
    public BlockState setBlockState(BlockPos pos, BlockState state, int flags) {
        int x = pos.getX() & 15, y = pos.getY(), z = pos.getZ() & 15;
        int sy = (y - minY) >> 4;
        if (y < minY || sy >= sections.length) return null;
        BlockState old = getBlockState(x, y, z);
        // An unchanged state returns itself here; Minecraft's LevelChunk returns null in that
        // case.
        if (old == state) return old;
        if (sections[sy] == null) {
            if (state.isAir()) return old;
            sections[sy] = new BlockState[4096];
        }
        sections[sy][x | (z << 4) | (((y - minY) & 15) << 8)] = state;
        for (Heightmap h : heightmaps.values()) h.update(x, y, z, state);
        BlockPos key = pos.immutable();
        if (old.getBlock() != state.getBlock()) blockEntities.remove(key);
        BlockEntity be = blockEntities.get(key);
        if (be != null) be.setBlockState(state);
        else {
            be = state.getBlock().newBlockEntity(key, state);
            if (be != null) blockEntities.put(key, be);
        }
        return old;
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public Heightmap getOrCreateHeightmapUnprimed(Heightmap.Types type) { return heightmaps.get(type); }

}
