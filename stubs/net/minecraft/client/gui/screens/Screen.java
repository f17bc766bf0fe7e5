// Stand-in for Minecraft's screen (menu) type.
package net.minecraft.client.gui.screens;

public class Screen {
}
