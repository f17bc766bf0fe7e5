// Stand-in for Fabric's HUD element registry: the ordered HUD elements, vanilla ones first, drawn in order each frame.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private HudElementRegistry() {}

    private static final List<Identifier> IDS = new ArrayList<>();
    private static final List<HudElement> ELEMENTS = new ArrayList<>();
    /** The vanilla elements have no drawing here: each appends its id when drawn (the host clears it). */
    public static final List<Identifier> VANILLA_DRAWN = new ArrayList<>();

    static {
        for (Identifier id : new Identifier[] {VanillaHudElements.CROSSHAIR, VanillaHudElements.HOTBAR,
                VanillaHudElements.ARMOR_BAR, VanillaHudElements.HEALTH_BAR, VanillaHudElements.FOOD_BAR,
                VanillaHudElements.AIR_BAR, VanillaHudElements.MOUNT_HEALTH, VanillaHudElements.INFO_BAR,
                VanillaHudElements.EXPERIENCE_LEVEL, VanillaHudElements.BOSS_BAR, VanillaHudElements.CHAT}) {
            IDS.add(id);
            // Vanilla elements only record their id here; Fabric's draw the real HUD parts.
            ELEMENTS.add((g, dt) -> VANILLA_DRAWN.add(id));
        }
    }

    private static int indexOf(Identifier id) {
        int i = IDS.indexOf(id);
        if (i < 0) throw new IllegalArgumentException("No HUD element " + id);
        return i;
    }

    public static void attachElementAfter(Identifier after, Identifier id, HudElement element) {
        if (IDS.contains(id)) throw new IllegalArgumentException("Duplicate HUD element " + id);
        int i = indexOf(after) + 1;
        IDS.add(i, id);
        ELEMENTS.add(i, element);
    }

    public static void replaceElement(Identifier id, Function<HudElement, HudElement> replacer) {
        int i = indexOf(id);
        ELEMENTS.set(i, replacer.apply(ELEMENTS.get(i)));
    }

    /** The element ids in drawing order. */
    public static List<Identifier> order() { return List.copyOf(IDS); }

    /** Draws every element in order. */
    public static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (HudElement e : List.copyOf(ELEMENTS)) e.extractRenderState(graphics, deltaTracker);
    }
}
