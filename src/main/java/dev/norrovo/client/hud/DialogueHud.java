/*
 * Holds one dialogue line in static state: show sets the speaker and translated text and starts a
 * countdown, tick lowers it, and draw fades the box in and out while typing the text out at 1.6
 * characters per tick.
 */
package dev.norrovo.client.hud;

import dev.norrovo.client.Cutscenes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Speech box at the bottom of the screen — typewriter text, speaker plate, soft backing panel. */
public final class DialogueHud {
    private DialogueHud() {}

    private static String speaker = "";
    private static String text = "";
    private static int ticks;
    private static int total;

    public static void show(String who, String key, int duration) {
        speaker = who;
        text = Component.translatable(key).getString();
        total = duration + text.length() / 2; // a little longer for longer lines
        // With duration 20 and a 40-character line, total and ticks both start at 40.
        ticks = total;
    }

    /** Whether Malgrin is mid-line right now. */
    public static boolean speakingMalgrin() {
        // True only while the typewriter is still revealing letters plus four ticks; a
        // 32-character line counts for about 24 ticks.
        return ticks > 0 && "malgrin".equals(speaker)
                && total - ticks < text.length() / 1.6f + 4;
    }

    public static void tick() { if (ticks > 0) ticks--; }

    public static void draw(GuiGraphicsExtractor g, float partial) {
        if (ticks <= 0 || Cutscenes.debugShot != null) return;
        var mc = Minecraft.getInstance();
        var font = mc.font;

        float age = total - ticks + partial;
        // Fades in over the first 6 ticks and out over the last 10.
        float alpha = Math.min(1f, Math.min(age / 6f, ticks / 10f));
        int shown = Math.min(text.length(), (int) (age * 1.6f));
        String visible = text.substring(0, shown);

        int w = g.guiWidth(), h = g.guiHeight();
        int y = h - 74;
        String name = Component.translatable("norrovo.speaker." + speaker).getString();
        int nameColor = "malgrin".equals(speaker) ? 0xFF508C : 0xFFD9A0;
        int a = (int) (alpha * 255) << 24;
        // The speaker plate is set in the display face.
        var speakerName = DuskFont.display(name);
        // soft vignette band behind the text
        int bandW = Math.max(font.width(text), font.width(speakerName)) + 40;
        // Twelve stacked fills, each 6 px wider per side and 1 px shorter, fainter outward; low
        // alpha ends the loop early.
        for (int i = 0; i < 12; i++) {
            int aa = (int) (alpha * (90 - i * 7));
            if (aa <= 0) break;
            g.fill(w / 2 - bandW / 2 - i * 6, y - 14 + i, w / 2 + bandW / 2 + i * 6, y + 22 - i,
                    aa << 24);
        }
        g.centeredText(font, speakerName, w / 2, y - 12 + DuskFont.CAP_RISE, a | nameColor);
        g.centeredText(font, visible, w / 2, y + 4, a | 0xF4ECE0);
    }
}
