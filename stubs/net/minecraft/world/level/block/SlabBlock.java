// Stand-in for Minecraft's slab block: top, bottom or double.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.SlabType;

public class SlabBlock extends Block {
    public static final EnumProperty<SlabType> TYPE = BlockStateProperties.SLAB_TYPE;

    public SlabBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(TYPE, SlabType.BOTTOM));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Only TYPE here; Minecraft's slab also registers a waterlogged property.
        builder.add(TYPE);
    }

    @Override
    public boolean isFaceSturdy(BlockState state, Direction face) {
        SlabType t = state.getValue(TYPE);
        return t == SlabType.DOUBLE || face == (t == SlabType.TOP ? Direction.UP : Direction.DOWN);
    }
}
