// Stand-in for Minecraft's network buffer: a view over a netty ByteBuf that payload codecs read and write.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

@SuppressWarnings("deprecation")
public class RegistryFriendlyByteBuf extends DuplicatedByteBuf {
    /**
     * Takes no registry access, unlike Minecraft's, whose constructor also takes one.
     */
    public RegistryFriendlyByteBuf(ByteBuf source) { super(source); }
}
