// Stand-in for Minecraft's fence: a post with no full face.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * No connection or waterlogged properties here, unlike the real fence.
 */
public class FenceBlock extends Block {
    public FenceBlock(Properties properties) { super(properties); }

    @Override
    public boolean isFaceSturdy(BlockState state, Direction face) { return false; }
}
