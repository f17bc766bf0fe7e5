// Stand-in for the level renderer (a mixin target; LevelRendererMixin's pass is what runs here).
package net.minecraft.client.renderer;

public class LevelRenderer {}
