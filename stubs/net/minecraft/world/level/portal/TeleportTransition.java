// Stand-in for Minecraft's teleport transition: target level, position, motion, rotation and after-teleport callbacks.
package net.minecraft.world.level.portal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

public record TeleportTransition(ServerLevel newLevel, Vec3 position, Vec3 deltaMovement, float yRot, float xRot,
                                 PostTeleportTransition postTeleportTransition) {
    /** Records the portal travel sound the arriving entity hears. */
    public static final PostTeleportTransition PLAY_PORTAL_SOUND = e -> {
        // Records text for any entity here; Minecraft sends the sound only to players.
        if (e.level() instanceof ServerLevel sl) sl.record("sound minecraft:block.portal.travel for " + e);
    };
    /** Keeps the chunks around the arrival point loaded for a while. */
    public static final PostTeleportTransition PLACE_PORTAL_TICKET = e -> {
        if (e.level() instanceof ServerLevel sl)
            sl.getChunkSource().addTicketWithRadius(TicketType.PORTAL, ChunkPos.containing(e.blockPosition()), 3);
    };

    @FunctionalInterface
    public interface PostTeleportTransition {
        void onTransition(Entity entity);

        default PostTeleportTransition then(PostTeleportTransition next) {
            return e -> {
                onTransition(e);
                next.onTransition(e);
            };
        }
    }
}
