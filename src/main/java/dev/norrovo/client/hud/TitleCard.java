package dev.norrovo.client.hud;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Large lettering for the great story beats. A title card paces itself: it eases in, holds,
 * eases out, and never blocks anything.
 */
public final class TitleCard {
    private TitleCard() {}

    private static String title = "";
    private static String sub = "";
    private static int age;
    private static int start;
    private static int end;
    private static boolean left;

    /** Show a card from {@code fromTick} to {@code toTick}. */
    public static void show(String titleKey, String subKey, int fromTick, int toTick) {
        show(titleKey, subKey, fromTick, toTick, false);
    }

    /** As {@link #show}, optionally left-aligned. */
    public static void show(String titleKey, String subKey, int fromTick, int toTick, boolean leftAligned) {
        left = leftAligned;
        title = Component.translatable(titleKey).getString();
        sub = Component.translatable(subKey).getString();
        age = 0;
        start = fromTick;
        end = toTick;
    }

    public static void tick() { age++; }

    public static void draw(GuiGraphicsExtractor g, float partial) {
        // Stays blank until show has been called with a key that gives a non-empty title.
        if (title.isEmpty()) return;
        float t = age + partial;
        // start and end are measured against age, which show resets to 0. fromTick and toTick
        // therefore count ticks from the call, not game time.
        if (t < start || t > end) return;
        // Eases in and out over 18 ticks each. If the window is shorter than 36 ticks, it never
        // reaches full alpha.
        float alpha = Math.min(1f, Math.min((t - start) / 18f, (end - t) / 18f));
        if (alpha <= 0.02f) return;

        var font = Minecraft.getInstance().font;
        int w = g.guiWidth(), h = g.guiHeight();
        float scale = 2.4f;
        int a = (int) (alpha * 255) << 24;

        var pose = g.pose();
        // Centred by default; left-aligned cards sit a little lower.
        float top = left ? h * 0.4f : h * 0.34f;
        // Title lines are set in the display face.
        var titleLine = DuskFont.display(title);
        int tw = font.width(titleLine);
        int sw = font.width(sub);
        float x0 = left ? w * 0.06f : w / 2f;
        // Centred lines offset from the centre; left-aligned lines start AT x0.
        float tx = left ? 0f : -tw / 2f;
        float sx = left ? 0f : -sw / 2f;
        pose.pushMatrix();
        // The title is scaled 2.4 times, so CAP_RISE is scaled with it. This keeps the nudge in
        // proportion.
        pose.translate(x0, top + DuskFont.CAP_RISE * scale);
        pose.scale(scale, scale);
        g.text(font, titleLine, (int) tx + 1, 1, a | 0x2A1420, false);
        g.text(font, titleLine, (int) tx, 0, a | 0xFFD38A, false);
        pose.popMatrix();

        // a hairline under the title draws itself across
        float base = top + 13f * scale;
        // Grows to 60% of the drawn title width over 30 ticks. A 100-unit title gives a 144 px
        // line.
        int lineW = (int) (tw * scale * 0.6f * Math.min(1f, (t - start) / 30f));
        int lx = left ? (int) x0 : w / 2 - lineW / 2;
        g.fill(lx, (int) base, lx + lineW, (int) base + 1, a | 0xE8B060);
        pose.pushMatrix();
        pose.translate(x0, base + 6f);
        pose.scale(1.4f, 1.4f);
        g.text(font, sub, (int) sx, 0, a | 0xF2E6D8, true);
        pose.popMatrix();
    }
}
