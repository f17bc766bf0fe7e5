// Stand-in for Minecraft's font choice of a text style; Resource names a font by id.
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

public interface FontDescription {
    record Resource(Identifier id) implements FontDescription {}
}
