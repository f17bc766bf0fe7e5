// Stand-in for Minecraft's generation region: the level as seen while decorating one chunk (neighbours get terrain only).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public final class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final ChunkAccess center;

    public WorldGenRegion(ServerLevel level, ChunkAccess center) {
        this.level = level;
        this.center = center;
    }

    /**
     * Reads any terrain chunk the level holds, with no check that it lies near the centre chunk,
     * unlike Minecraft, whose region refuses chunks beyond its generation radius.
     */
    private ChunkAccess chunkAt(BlockPos pos) { return level.terrainChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    private boolean outside(BlockPos pos) { return pos.getY() < getMinY() || pos.getY() >= getMinY() + getHeight(); }

    @Override public ServerLevel getLevel() { return level; }

    @Override public int getMinY() { return level.getMinY(); }

    @Override public int getHeight() { return level.getHeight(); }

    @Override public RandomSource getRandom() { return level.getRandom(); }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return outside(pos) ? Blocks.AIR.defaultBlockState() : chunkAt(pos).getBlockState(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return !outside(pos) && chunkAt(pos).setBlockState(pos, state, flags) != state;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return outside(pos) ? null : chunkAt(pos).getBlockEntity(pos); }
}
