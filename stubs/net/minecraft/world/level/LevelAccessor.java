// Stand-in for Minecraft's block access of a level or generation region: read and write blocks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends BlockGetter, LevelHeightAccessor {
    /** Sets the block; flags (Block.UPDATE_*) are accepted, no neighbour updates happen here. */
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    RandomSource getRandom();
}
