// Stand-in for Fabric's attachment sync predicate: which players get an entity's attached value.
package net.fabricmc.fabric.api.attachment.v1;

import net.minecraft.server.level.ServerPlayer;

public interface AttachmentSyncPredicate {
    boolean test(Object target, ServerPlayer player);

    /** Only the player the data is attached to. */
    static AttachmentSyncPredicate targetOnly() { return (target, player) -> target == player; }
}
