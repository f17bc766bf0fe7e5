package dev.norrovo.item;

import dev.norrovo.boss.WhaleDirector;
import dev.norrovo.world.DuskDimension;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/** The freed whale's horn: blowing it calls the whale to the player. */
public class WhalesongHornItem extends Item {
    public WhalesongHornItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // On the client nothing happens here beyond returning SUCCESS.
        if (level instanceof ServerLevel server && player instanceof ServerPlayer sp) {
            // The whale lives in the Dusk level wherever the horn is blown; outside it, or before
            // the whale is freed, callFreedWhale only plays the song.
            ServerLevel dusk = server.getServer().getLevel(DuskDimension.LEVEL);
            // getLevel gives null when the server has no Dusk level; then blowing the horn does
            // nothing.
            if (dusk != null) WhaleDirector.callFreedWhale(dusk, sp);
        }
        // SUCCESS on both sides and no cooldown is set, so the horn can be blown on every use.
        return InteractionResult.SUCCESS;
    }
}
