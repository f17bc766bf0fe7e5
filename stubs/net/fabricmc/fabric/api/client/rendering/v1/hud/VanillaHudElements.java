// Stand-in for the ids of the vanilla HUD elements in Fabric's HUD registry.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

/**
 * Only eleven vanilla HUD element ids appear here; Fabric's class also defines others, such as the
 * status effects and subtitles elements.
 */
public final class VanillaHudElements {
    private VanillaHudElements() {}

    public static final Identifier CROSSHAIR = id("crosshair");
    public static final Identifier HOTBAR = id("hotbar");
    public static final Identifier ARMOR_BAR = id("armor_bar");
    public static final Identifier HEALTH_BAR = id("health_bar");
    public static final Identifier FOOD_BAR = id("food_bar");
    public static final Identifier AIR_BAR = id("air_bar");
    public static final Identifier MOUNT_HEALTH = id("mount_health");
    public static final Identifier INFO_BAR = id("info_bar");
    public static final Identifier EXPERIENCE_LEVEL = id("experience_level");
    public static final Identifier BOSS_BAR = id("boss_bar");
    public static final Identifier CHAT = id("chat");

    private static Identifier id(String path) { return Identifier.fromNamespaceAndPath("minecraft", path); }
}
