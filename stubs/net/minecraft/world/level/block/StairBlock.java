// Stand-in for Minecraft's stair block: facing and half, built on a base block's state.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;

public class StairBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;
    protected final BlockState baseState;

    public StairBlock(BlockState baseState, Properties properties) {
        super(properties);
        this.baseState = baseState;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(HALF, Half.BOTTOM));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // No shape or waterlogged property here, so corner stairs are not modelled.
        builder.add(FACING, HALF);
    }

    /** The flat side (top or bottom by half) and the tall back side are full faces. */
    @Override
    public boolean isFaceSturdy(BlockState state, Direction face) {
        Half half = state.getValue(HALF);
        return face == (half == Half.TOP ? Direction.UP : Direction.DOWN) || face == state.getValue(FACING);
    }
}
