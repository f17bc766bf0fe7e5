// Stand-in for Minecraft's text style (only the font is carried).
package net.minecraft.network.chat;

public record Style(FontDescription font) {
    public static final Style EMPTY = new Style(null);

    public Style withFont(FontDescription font) { return new Style(font); }
}
