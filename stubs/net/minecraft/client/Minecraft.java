// Stand-in for the game client: the local player in a ClientLevel mirroring the server, client ticks, HUD frames, particles and sounds.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderTarget;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    /** GUI size: an 854x480 window at GUI scale 2. */
    public static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public LocalPlayer player;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final GameRenderer gameRenderer = new GameRenderer(new Camera());
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final RenderTarget mainRenderTarget = new RenderTarget("Main");
    private float partialTick;
    private final DeltaTracker deltaTracker = runsNormally -> partialTick;
    /** What the last renderFrame drew (fills and texts). */
    public GuiGraphicsExtractor lastFrame;

    public static Minecraft getInstance() { return INSTANCE; }

    public SoundManager getSoundManager() { return soundManager; }

    public TextureManager getTextureManager() { return textureManager; }

    public DeltaTracker getDeltaTracker() { return deltaTracker; }

    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }

    /**
     * One client tick for the given server player: mirror its level (a new ClientLevel and LocalPlayer when
     * it changed level), run END_CLIENT_TICK, then tick the particles and the tickable sounds.
     */
    public void tick(MinecraftServer server, ServerPlayer serverPlayer) {
        ServerLevel sl = serverPlayer.level();
        if (level == null || level.server() != sl || player == null || player.isRemoved()
                || player.getId() != serverPlayer.getId()) {
            level = new ClientLevel(sl);
            player = new LocalPlayer(level, serverPlayer.getScoreboardName());
            particleEngine.setLevel(level);
        }
        level.sync(serverPlayer, player);
        player.mirror(serverPlayer);
        level.animateTick(player.blockPosition());
        // Only END_CLIENT_TICK fires; under Fabric, START_CLIENT_TICK also fires before each
        // client tick.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        particleEngine.tick();
        soundManager.tick();
    }

    /** Draws one frame: places the camera, then draws the HUD elements in order; returns (and keeps) what was drawn. */
    public GuiGraphicsExtractor renderFrame(float partialTick) {
        this.partialTick = partialTick;
        gameRenderer.mainCamera().alignWithEntity(partialTick);
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(GUI_WIDTH, GUI_HEIGHT);
        HudElementRegistry.render(g, deltaTracker);
        return lastFrame = g;
    }

    /** The strings of the texts the last frame drew, in order. */
    public List<String> lastFrameTexts() {
        List<String> out = new ArrayList<>();
        if (lastFrame != null) for (var t : lastFrame.texts) out.add(t.text());
        return out;
    }
}
