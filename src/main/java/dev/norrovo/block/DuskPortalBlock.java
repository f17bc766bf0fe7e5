package dev.norrovo.block;

import dev.norrovo.registry.DuskSounds;
import dev.norrovo.world.DuskDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Portal;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The pane of a lit duskstone frame. It lies in the plane of its horizontal {@link #AXIS}, and an
 * entity inside it travels to wherever {@link DuskDimension#portalDestination} says.
 */
public class DuskPortalBlock extends Block implements Portal {
    /**
     * Only X or Z; a portal pane never lies flat.
     */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;
    // Four pixels thick, centred across the axis.
    private static final VoxelShape X_SHAPE = Block.box(0, 0, 6, 16, 16, 10);
    /**
     * X_SHAPE spans the block along x and is thin in z (6 to 10); Z_SHAPE is the same turned a
     * quarter.
     */
    private static final VoxelShape Z_SHAPE = Block.box(6, 0, 0, 10, 16, 16);

    public DuskPortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // X is the default, so whatever places a pane in a frame that runs along z must set AXIS
        // to Z itself.
        registerDefaultState(stateDefinition.any().setValue(AXIS, Direction.Axis.X));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Any value other than Z gets X_SHAPE, which covers X, the only other horizontal axis.
        return state.getValue(AXIS) == Direction.Axis.Z ? Z_SHAPE : X_SHAPE;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier effects, boolean pastEdges) {
        // The host's portal travel counts the wait and then asks getPortalDestination.
        entity.setAsInsidePortal(this, pos);
    }

    @Override
    public @Nullable TeleportTransition getPortalDestination(ServerLevel level, Entity entity, BlockPos pos) {
        // Whatever DuskDimension returns is handed on unchanged, null included.
        return DuskDimension.portalDestination(level, entity, pos);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // About once in 100 display ticks per block, so a large portal hums more often.
        if (random.nextInt(100) == 0) {
            // Sound comes from the block's centre, at volume 0.5 and a pitch in [0.8, 1.2).
            level.playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, DuskSounds.PORTAL_AMBIENT,
                    SoundSource.BLOCKS, 0.5f, 0.8f + random.nextFloat() * 0.4f, false);
        }
    }
}
