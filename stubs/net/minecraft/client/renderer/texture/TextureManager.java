// Stand-in for the texture manager: one texture per id, made on first request.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    /**
     * Makes an empty texture; Minecraft's loads the image from resources.
     */
    public AbstractTexture getTexture(Identifier id) { return textures.computeIfAbsent(id, i -> new AbstractTexture(i.toString())); }
}
