// Stand-in for a sprite on a texture atlas, named by its texture id.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record TextureAtlasSprite(Identifier contents) {}
