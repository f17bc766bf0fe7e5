package dev.norrovo.item;

import dev.norrovo.block.DuskPortalShape;
import dev.norrovo.quest.Quests;
import dev.norrovo.registry.DuskSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Lights a duskstone frame into a Dusk portal; each lit portal costs one point of the lens. */
public class DuskLensItem extends Item {
    public DuskLensItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        // No frame around the clicked face: nothing happens and the lens is not worn.
        if (!DuskPortalShape.tryLight(level, ctx.getClickedPos(), ctx.getClickedFace())) {
            return InteractionResult.PASS;
        }
        // With a null player the server sends the sound to everyone nearby, the user included.
        level.playSound(null, ctx.getClickedPos(), DuskSounds.PORTAL_IGNITE, SoundSource.BLOCKS, 1.0f, 1.0f);
        // Without a server player the portal still lights, but no quest step is taken and the lens
        // is not worn.
        if (ctx.getPlayer() instanceof ServerPlayer player) {
            Quests.onPortalLit(player);
            // One point of durability per lit portal; the lens breaks when it runs out.
            ctx.getItemInHand().hurtAndBreak(1, player, ctx.getHand());
        }
        return InteractionResult.SUCCESS;
    }
}
