package dev.norrovo.block;

import dev.norrovo.registry.DuskSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Glimmer crystal of the caves and the vault. Its sound type leaves the chime out, so the chime is
 * played here, now and then, while the block is in view.
 */
public class GlimmerCrystalBlock extends Block {
    public GlimmerCrystalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // About one display tick in 300 per block chimes, at volume 0.4 and a pitch in [0.8, 1.4).
        if (random.nextInt(300) == 0) {
            level.playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, DuskSounds.GLIMMER_CHIME,
                    SoundSource.BLOCKS, 0.4f, 0.8f + random.nextFloat() * 0.6f, false);
        }
    }
}
