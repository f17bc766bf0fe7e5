// Stand-in for the vanilla sky renderer (a mixin target; the Dusk sky is drawn by DuskSkyRenderer).
package net.minecraft.client.renderer;

public class SkyRenderer {}
