// Stand-in for the sky's per-frame render state (passed to the sky renderer).
package net.minecraft.client.renderer.state.level;

public class SkyRenderState {}
