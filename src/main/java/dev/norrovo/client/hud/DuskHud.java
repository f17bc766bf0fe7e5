package dev.norrovo.client.hud;

import dev.norrovo.Norrovo;
import dev.norrovo.client.Cutscenes;
import dev.norrovo.client.DuskClient;
import dev.norrovo.client.render.DuskGlobals;
import dev.norrovo.entity.Malgrin;
import dev.norrovo.entity.SkyWhale;
import dev.norrovo.quest.Quests;
import dev.norrovo.world.DuskDimension;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector4f;

/**
 * The Norrovo HUD overlay. Hides the vanilla hotbar, health/food/armor/air/xp bars, mount
 * health, crosshair, and chat while a cutscene runs, and draws on top:
 * <ul>
 *   <li>Title cards and dialogue.</li>
 *   <li>The current goal, with its distance and a world-space marker when there is a place
 *       to walk toward.</li>
 *   <li>Malgrin's nameplate, health rail and eye pips when he is close and fighting.</li>
 *   <li>A short hint line in the middle of the screen.</li>
 * </ul>
 */
public final class DuskHud {
    private DuskHud() {}

    private static int lastStage = -1;
    private static long stageChangedAt;

    public static void register() {
        // Drawn right after the vanilla boss bar, so it layers above that bar.
        HudElementRegistry.attachElementAfter(
                VanillaHudElements.BOSS_BAR, Norrovo.id("hud"), DuskHud::draw);

        // Replace each vanilla element in its own order slot so the layers don't get shuffled;
        // the vanilla element is skipped while a cutscene is active.
        for (Identifier id : new Identifier[]{
                VanillaHudElements.HOTBAR, VanillaHudElements.HEALTH_BAR,
                VanillaHudElements.FOOD_BAR, VanillaHudElements.ARMOR_BAR,
                VanillaHudElements.EXPERIENCE_LEVEL, VanillaHudElements.INFO_BAR,
                VanillaHudElements.CROSSHAIR, VanillaHudElements.AIR_BAR,
                VanillaHudElements.MOUNT_HEALTH, VanillaHudElements.CHAT}) {
            // Each wrapper calls the original element only outside cutscenes. Outside them,
            // vanilla drawing is unchanged.
            HudElementRegistry.replaceElement(id, original -> (g, dt) -> {
                if (!Cutscenes.active()) original.extractRenderState(g, dt);
            });
        }
    }

    private static void draw(GuiGraphicsExtractor g, DeltaTracker dt) {
        var mc = Minecraft.getInstance();
        var p = mc.player;
        if (p == null || mc.level == null) return;
        float partial = dt.getGameTimeDeltaPartialTick(false);

        // Title cards and dialogue draw even during cutscenes; everything else does not.
        TitleCard.draw(g, partial);
        DialogueHud.draw(g, partial);
        // Cutscenes stop here, so the quest stage is not tracked while they run. A change during a
        // cutscene is noticed on the first frame after it ends.
        if (Cutscenes.active()) return;

        // ---- remember when the goal last changed ----
        var st = p.getAttached(Quests.STATE);
        int stage = st == null ? 0 : st.stage();
        // The stage change is stamped with game time, and drawGoal uses that stamp for its
        // slide-in and brightness. lastStage starts at -1, so the first frame always counts as a
        // change.
        if (stage != lastStage) {
            lastStage = stage;
            stageChangedAt = mc.level.getGameTime();
        }

        boolean inDusk = mc.level.dimension() == DuskDimension.LEVEL;

        // The boss plate shows for a Malgrin in phase 2 or later within 90 blocks.
        Malgrin boss = null;
        for (Entity e : mc.level.entitiesForRendering()) {
            // 8100 is 90 squared, so this is a 90-block check without a square root. If several
            // match, the last one in the list wins.
            if (e instanceof Malgrin m && m.phase() >= Malgrin.PHASE_EYES && m.distanceToSqr(p) < 8100.0) {
                boss = m;
            }
        }
        if (boss != null) {
            drawBoss(g, mc.font, boss, partial);
        } else if (stage < Quests.DONE) {
            drawGoal(g, mc, p, stage, inDusk, partial);
        }
        drawHint(g, mc.font, partial);
    }

    // ===== where we're going =====

    private static void drawGoal(GuiGraphicsExtractor g, Minecraft mc,
                                 LocalPlayer p, int stage,
                                 boolean inDusk, float partial) {
        var font = mc.font;
        long age = mc.level.getGameTime() - stageChangedAt;
        // bright right after a change, then settles to a calm glass
        float fresh = Mth.clamp(1f - (age - 60) / 80f, 0f, 1f);
        float alpha = 0.78f + 0.22f * fresh;
        int a = (int) (alpha * 255) << 24;

        String label = Component.translatable("norrovo.goal.label").getString();
        String text = Component.translatable("norrovo.goal." + Quests.KEYS[stage]).getString();

        int x = 14, y = 12;
        // the whole notice glides in from the left for its first moments, then rests
        float slide = Mth.clamp(age / 12f, 0f, 1f);
        // Starts 30 px to the left and slides into place over 12 ticks.
        x -= (int) ((1f - slide) * 30f);
        g.fill(x, y + 4, x + 3, y + 7, a | 0xE8B060);
        g.fill(x + 1, y + 3, x + 2, y + 8, a | 0xE8B060);
        g.text(font, label, x + 8, y, (int) (alpha * 200) << 24 | 0xE8B060, true);
        g.fill(x + 8, y + 11, x + 8 + Math.max(60, font.width(text)), y + 12,
                (int) (alpha * 120) << 24 | 0xE8B060);
        g.text(font, text, x + 8, y + 16, a | 0xF8EEE0, true);

        // distance and a world marker, when there is something to walk toward
        Vec3 target = targetOf(mc, p, stage, inDusk);
        if (target != null) {
            int dist = (int) Math.round(target.distanceTo(p.position()));
            g.text(font, dist + " m", x + 8, y + 28,
                    (int) (alpha * 170) << 24 | 0xC8B8A8, true);
            drawMarker(g, font, target, partial, dist);
        }
    }

    private static Vec3 targetOf(Minecraft mc, LocalPlayer p, int stage,
                                 boolean inDusk) {
        if (!inDusk) return null;
        // aboard the whale there is nothing to walk toward
        if (stage == Quests.RIDE && p.getVehicle() instanceof SkyWhale) return null;
        if (stage == Quests.BOARD || stage == Quests.RIDE) {
            for (var e : mc.level.entitiesForRendering()) {
                // Aims 6 blocks above the first SkyWhale found. With no whale loaded, there is no
                // marker.
                if (e instanceof SkyWhale w) return w.position().add(0, 6, 0);
            }
            return null;
        }
        BlockPos b = Quests.target(stage);
        // Quests.target may have no position for a stage. In that case no distance or marker is
        // drawn.
        return b == null ? null : Vec3.atCenterOf(b);
    }

    /**
     * A diamond pinned to the world position, in screen space. Past the margin it clamps to
     * the rim and drops its distance label.
     */
    private static void drawMarker(GuiGraphicsExtractor g, Font font, Vec3 target, float partial,
                                   int dist) {
        Vec3 cam = Minecraft.getInstance().gameRenderer.mainCamera().position();
        // Uses a camera-relative position with w=1, so the view-projection matrix can take it
        // straight to clip space.
        Vector4f clip = new Vector4f((float) (target.x - cam.x), (float) (target.y - cam.y),
                (float) (target.z - cam.z), 1f);
        DuskGlobals.viewProjection().transform(clip);
        int w = g.guiWidth(), h = g.guiHeight();

        // project; dividing by |w| mirrors a point behind us, so the marker still slides the
        // right way around the rim
        boolean behind = clip.w <= 0.01f;
        float nx = clip.x / Math.abs(clip.w), ny = clip.y / Math.abs(clip.w);
        boolean off = behind || Math.abs(nx) > 0.92f || Math.abs(ny) > 0.88f;
        if (off) {
            // scale back along the ray until it fits inside the margin
            float m = Math.max(Math.abs(nx) / 0.92f, Math.abs(ny) / 0.88f);
            nx /= m; ny /= m;
        }
        float sx = (nx * 0.5f + 0.5f) * w;
        float sy = (1f - (ny * 0.5f + 0.5f)) * h; // clip +y is up; screen y runs down
        int cx = (int) sx, cy = (int) sy;

        // amber diamond, gently breathing on wall-clock time
        float pulse = 0.75f + 0.25f * (float) Math.sin(System.nanoTime() / 250_000_000.0);
        int col = (int) (pulse * 230) << 24 | 0xFFC870;
        // Two stacked triangles with half-widths 4 down to 0 make a 9-pixel diamond. The dark 3×3
        // square marks its centre.
        for (int i = 0; i <= 4; i++) {
            g.fill(cx - (4 - i), cy - i, cx + (4 - i) + 1, cy - i + 1, col);
            g.fill(cx - (4 - i), cy + i, cx + (4 - i) + 1, cy + i + 1, col);
        }
        g.fill(cx - 1, cy - 1, cx + 2, cy + 2, 0xFF2A1420);

        if (!off) g.centeredText(font, dist + " m", cx, cy + 8, 0xC0F4E6D0);
    }

    // ===== the boss nameplate =====

    private static void drawBoss(GuiGraphicsExtractor g, Font font, Malgrin m, float partial) {
        int w = g.guiWidth();
        String name = Component.translatable("norrovo.speaker.malgrin_full").getString();
        String phase = Component.translatable("norrovo.boss.phase"
                + Mth.clamp(m.phase() - Malgrin.PHASE_EYES + 1, 1, 3)).getString();

        // the name in the display face, a touch larger than running text
        var pose = g.pose();
        pose.pushMatrix();
        pose.translate(w / 2f, 13.6f);
        pose.scale(1.2f, 1.2f);
        var nameLine = DuskFont.display(name);
        int nw = font.width(nameLine);
        g.text(font, nameLine, -nw / 2 + 1, 1, 0xFF1A0A20, false);   // soft drop, under-right
        g.text(font, nameLine, -nw / 2, 0, 0xFFFF7EC8, false);
        pose.popMatrix();

        // health rail under the name
        int bw = Math.min(260, w - 80), bx = w / 2 - bw / 2, by = 30;
        // Health is drawn as a fraction of 300, clamped, so anything above 300 fills the rail.
        float hp = Mth.clamp(m.getHealth() / Malgrin.MAX_HP, 0f, 1f);
        g.fill(bx - 2, by - 2, bx + bw + 2, by + 7, 0xC0120814);
        g.fill(bx, by, bx + (int) (bw * hp), by + 5, 0xFFB0287A);
        g.fill(bx, by, bx + (int) (bw * hp), by + 1, 0xFFFF7EC8);

        // one pip per eye, lit while that eye lives
        for (int i = 0; i < 8; i++) {
            // Eight 5-px pips on an 8-px pitch span 61 px, starting 28 px left of centre.
            int px = w / 2 - 28 + i * 8;
            boolean alive = m.eyeAlive(i);
            g.fill(px, by + 11, px + 5, by + 15,
                    alive ? 0xFFFF5EC8 : 0x80402040);
        }
        g.centeredText(font, phase, w / 2, by + 19, 0xD0E8C8F0);
    }

    /** A short nudge: one warm, gently pulsing line, held briefly. */
    private static void drawHint(GuiGraphicsExtractor g, Font font, float partial) {
        if (DuskClient.hintTicks <= 0 || DuskClient.hintKey == null) return;
        float age = DuskClient.hintTotal - DuskClient.hintTicks + partial;
        // Fades in over 5 ticks and out over the last 12.
        float alpha = Math.min(1f, Math.min(age / 5f, DuskClient.hintTicks / 12f));
        String text = Component.translatable("norrovo." + DuskClient.hintKey).getString();
        int w = g.guiWidth(), h = g.guiHeight();
        float pulse = 0.85f + 0.15f * (float) Math.sin(age * 0.35f);
        float y = h / 2f + 22f;
        var pose = g.pose();
        pose.pushMatrix();
        pose.translate(w / 2f, y);
        pose.scale(1.25f, 1.25f);
        int tw = font.width(text);
        g.text(font, text, -tw / 2, 0, (int) (alpha * pulse * 255) << 24 | 0xFFE2A8, true);
        pose.popMatrix();
    }
}
