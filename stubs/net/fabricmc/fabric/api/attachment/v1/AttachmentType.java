// Stand-in for Fabric's attachment type: the id and rules of one kind of data attached to entities.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class AttachmentType<A> {
    private final Identifier id;
    private final Codec<A> codec;
    private final boolean copyOnDeath;
    private final Supplier<A> initializer;
    private final StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec;
    private final AttachmentSyncPredicate syncPredicate;

    AttachmentType(Identifier id, Codec<A> codec, boolean copyOnDeath, Supplier<A> initializer,
            StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec, AttachmentSyncPredicate syncPredicate) {
        this.id = id;
        this.codec = codec;
        this.copyOnDeath = copyOnDeath;
        this.initializer = initializer;
        this.syncCodec = syncCodec;
        this.syncPredicate = syncPredicate;
    }

    public Identifier identifier() { return id; }

    /** Null unless persistent. */
    public Codec<A> persistenceCodec() { return codec; }

    public boolean isPersistent() { return codec != null; }

    public boolean copyOnDeath() { return copyOnDeath; }

    /** Null if the type has no initializer. */
    public Supplier<A> initializer() { return initializer; }

    /** Null unless synced. */
    public StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec() { return syncCodec; }

    /** Null unless synced. */
    public AttachmentSyncPredicate syncPredicate() { return syncPredicate; }

    @Override public String toString() { return "AttachmentType[" + id + "]"; }
}
