// Stand-in for the game renderer: the main camera and this frame's render state.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.state.GameRenderState;

public class GameRenderer {
    private final Camera mainCamera;
    private final GameRenderState gameRenderState = new GameRenderState();

    public GameRenderer(Camera mainCamera) { this.mainCamera = mainCamera; }

    public Camera mainCamera() { return mainCamera; }

    public GameRenderState gameRenderState() { return gameRenderState; }
}
