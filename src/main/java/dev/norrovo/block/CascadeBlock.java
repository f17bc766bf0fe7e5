package dev.norrovo.block;

import dev.norrovo.registry.DuskParticles;
import dev.norrovo.registry.DuskSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** One block of a falling cascade: it shows spray and mist, and now and then roars. */
public class CascadeBlock extends Block {
    public CascadeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Each display tick picks one random point in the block's cube, every coordinate in [pos,
        // pos + 1); the spray and any mist both start there.
        double x = pos.getX() + random.nextDouble();
        double y = pos.getY() + random.nextDouble();
        double z = pos.getZ() + random.nextDouble();
        // Spray flies a little outward and down; mist billows less often and rises slowly.
        level.addParticle(DuskParticles.SPRAY, x, y, z,
                (random.nextDouble() - 0.5) * 0.12, -0.05, (random.nextDouble() - 0.5) * 0.12);
        // Mist comes on about one display tick in four.
        if (random.nextInt(4) == 0) {
            level.addParticle(DuskParticles.MIST, x, y, z, 0.0, 0.01, 0.0);
        }
        // About one display tick in 200 roars, at a pitch in [0.9, 1.1).
        if (random.nextInt(200) == 0) {
            level.playLocalSound(x, y, z, DuskSounds.CASCADE_ROAR, SoundSource.AMBIENT,
                    0.8f, 0.9f + random.nextFloat() * 0.2f, false);
        }
    }
}
