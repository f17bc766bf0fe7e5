package dev.norrovo.client.hud;

import dev.norrovo.Norrovo;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;

/**
 * The display face used for story lettering — titles, dialogue, captions.
 */
public final class DuskFont {
    private DuskFont() {}

    public static final FontDescription DISPLAY =
            new FontDescription.Resource(Norrovo.id("display"));

    /**
     * Vertical nudge (px) added when placing a single display-face line.
     */
    public static final int CAP_RISE = 3;

    /** `text` set in the display face. */
    public static Component display(String text) {
        // Only the font is changed. Colour and other style are left for the caller to set.
        return Component.literal(text).withStyle(s -> s.withFont(DISPLAY));
    }
}
