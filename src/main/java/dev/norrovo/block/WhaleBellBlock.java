package dev.norrovo.block;

import dev.norrovo.boss.WhaleDirector;
import dev.norrovo.registry.DuskSounds;
import dev.norrovo.world.DuskDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The temple bell. Ringing it in the Dusk asks {@link WhaleDirector} for the whale. */
public class WhaleBellBlock extends Block {
    public WhaleBellBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // A null player sends the ring from the server to everyone nearby, the ringer included.
        level.playSound(null, pos, DuskSounds.BELL_RING, SoundSource.BLOCKS, 2.0f, 1.0f);
        // The ring above plays on every use, anywhere; only a server-side use in the Dusk by a
        // ServerPlayer reaches the director.
        if (level instanceof ServerLevel server && DuskDimension.is(server) && player instanceof ServerPlayer sp) {
            WhaleDirector.onBellRung(server, pos, sp);
        }
        // SUCCESS even when no whale is asked for, so every click on the bell counts as handled.
        return InteractionResult.SUCCESS;
    }
}
