// Stand-in for Minecraft's text renderer: measures text with a simple per-character width.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public int width(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) w += charWidth(s.charAt(i));
        return w;
    }

    public int width(Component c) { return width(c.getString()); }

    // glyph advance incl. 1 px spacing: narrow punctuation and letters, 6 for the rest
    private static int charWidth(char c) {
        if ("!'.,:;|i".indexOf(c) >= 0) return 2;
        if ("l`".indexOf(c) >= 0) return 3;
        if (" It[]".indexOf(c) >= 0) return 4;
        return 6;
    }
}
