// Stand-in for Minecraft's in-game GUI: the screen open over the game (none in the stand-in unless set).
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public Screen screen;

    public Screen screen() { return screen; }
}
