/*
 * Renders the HUD through the test client and reads the last frame's texts and fills: the goal
 * line and its distance, timed hints, typed-out dialogue, what a cutscene hides, Malgrin's boss
 * plate, and the goal marker projected onto the screen. start clears the director, cutscene and
 * hint state and runs 30 ticks, so every test begins from the same HUD; lookingAlong swaps in a
 * chosen view-projection before drawing a frame.
 */
package dev.norrovo.client.hud;

import static net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry.VANILLA_DRAWN;
import static org.junit.jupiter.api.Assertions.*;

import dev.norrovo.Host;
import dev.norrovo.boss.WhaleDirector;
import dev.norrovo.client.*;
import dev.norrovo.client.render.DuskGlobals;
import dev.norrovo.entity.Malgrin;
import dev.norrovo.net.DuskNet;
import dev.norrovo.world.*;
import java.util.List;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class DuskHudTest {
    static final Minecraft MC = Minecraft.getInstance();

    static ServerPlayer start() {
        WhaleDirector.reset();
        Cutscenes.start(0, 0);
        DuskClient.hint(null, 0);
        ServerPlayer p = Host.start(DuskDimension.LEVEL, 3.5, 121, 5.5);
        Host.tick(30);
        return p;
    }

    /**
     * True only if every given string was drawn in the last frame; other texts on screen do not
     * matter.
     */
    static boolean shows(String... s) { return MC.lastFrameTexts().containsAll(List.of(s)); }

    @Test // job 12
    void goalHintDialogueAndCutsceneHiding() {
        ServerPlayer p = start();
        // The label is the distance from the player's position to the shrine block's centre,
        // rounded to whole metres.
        int dist = (int) Math.round(Vec3.atCenterOf(Ruins.SHRINE).distanceTo(p.position()));
        assertTrue(shows("Goal", "Reach the shrine", dist + " m"), MC.lastFrameTexts().toString());
        DuskNet.send(p, new DuskNet.Hint("hint.eyes", 40));
        Host.tick(1);
        assertTrue(shows("Strike the glowing eyes."));
        // Runs past the hint's 40 ticks before the dialogue is sent.
        Host.tick(40);

        DuskNet.send(p, new DuskNet.Dialogue("malgrin", "norrovo.hint.whale_coming", 20));
        Host.tick(1); // typewriter: 1.6 characters a tick
        assertTrue(shows("Malgrin", "Som"));
        Host.tick(10);
        assertTrue(shows("Something vast answ"));
        Host.tick(12);
        assertTrue(shows("Something vast answers the bell..."));

        DuskNet.send(p, new DuskNet.Cutscene(4, p.getId()));
        VANILLA_DRAWN.clear();
        Host.tick(1);
        // During the arrival cutscene the boss bar is the only vanilla element still drawn, and
        // the goal line is hidden.
        assertEquals(List.of(VanillaHudElements.BOSS_BAR), VANILLA_DRAWN);
        assertFalse(shows("Goal"));
        Host.tick(30);
        assertTrue(shows("Norrovo", "The Isles at Dusk")); // the title card
        Host.tick(100);
        VANILLA_DRAWN.clear();
        Host.tick(1);
        // 132 ticks after the cutscene was sent, the hotbar, chat and goal line are all back.
        assertTrue(VANILLA_DRAWN.containsAll(List.of(VanillaHudElements.HOTBAR, VanillaHudElements.CHAT)) && shows("Goal"));
    }

    @Test // boss plate: health rail as a share of 300, one pip per eye, goal replaced
    void bossPlateRailAndEyePips() {
        ServerPlayer p = start();
        Malgrin m = WhaleDirector.malgrin(Host.level(DuskDimension.LEVEL));
        m.beginFight();
        // A point 3 along local z from eye 0, turned into world coordinates by m.local; the
        // player's eyes are put there, turned to Malgrin's yaw plus 180.
        Vec3 front = m.local(Malgrin.EYES[0].add(0, 0, 3));
        p.getAbilities().flying = true;
        p.snapTo(front.x, front.y - (p.getEyeY() - p.getY()), front.z, m.getYRot() + 180, 0);
        for (int i = 0; i < 20; i++) p.attack(m); // the 20 hp of eye 0
        Host.tick(1);
        assertTrue(shows("Malgrin, the Rot", "The Eyes") && !shows("Goal"));
        var fills = MC.lastFrame.fills;
        assertEquals(280f, m.getHealth());
        // 280 of 300 over a 260-wide rail is 242.67, drawn as 242, so the rail spans x 83 to 325.
        assertTrue(fills.stream().anyMatch(f -> f.color() == 0xFFB0287A && f.x1() == 83 && f.x2() == 83 + 242)); // 280/300 of 260
        for (int i = 0; i < 8; i++) {
            // Eight pips 8 apart from x 185 on row 41; pip 0, for the eye just struck out, takes a
            // different colour from the other seven.
            int px = 185 + i * 8, col = i == 0 ? 0x80402040 : 0xFFFF5EC8;
            assertTrue(fills.stream().anyMatch(f -> f.x1() == px && f.y1() == 41 && f.color() == col), "pip " + i);
        }
    }

    static GuiGraphicsExtractor lookingAlong(Vec3 d) {
        // A 70-degree perspective at the 427 by 240 aspect; lookAlong builds the view toward d
        // with +y as up, and the frame is then drawn with these captured matrices.
        Matrix4f proj = new Matrix4f().perspective((float) Math.toRadians(70), 427f / 240f, 0.05f, 1000f);
        DuskGlobals.setLevelMatrices(proj, new Matrix4f().lookAlong((float) d.x, (float) d.y, (float) d.z, 0, 1, 0));
        return MC.renderFrame(1f);
    }

    @Test // the goal marker, projected by the captured view-projection; off screen it clamps to the rim, unlabelled
    void goalMarkerProjection() {
        ServerPlayer p = start();
        Vec3 rel = Vec3.atCenterOf(Ruins.SHRINE).subtract(MC.gameRenderer.mainCamera().position());
        String label = Math.round(Vec3.atCenterOf(Ruins.SHRINE).distanceTo(p.position())) + " m";
        GuiGraphicsExtractor ahead = lookingAlong(rel);
        // Looking straight at the shrine, the marker's fill starts at 212, 119 near the screen
        // centre, with its label at y 128 below it.
        assertTrue(ahead.fills.stream().anyMatch(f -> f.color() == 0xFF2A1420 && f.x1() == 212 && f.y1() == 119));
        assertTrue(ahead.texts.stream().anyMatch(t -> t.text().equals(label) && t.y() == 128));
        // Turns rel about the vertical by an angle with cosine 0.34 and sine 0.94, about 70
        // degrees, so the shrine falls outside the view.
        GuiGraphicsExtractor aside = lookingAlong(new Vec3(rel.x * 0.34 - rel.z * 0.94, rel.y, rel.x * 0.94 + rel.z * 0.34));
        var dot = aside.fills.stream().filter(f -> f.color() == 0xFF2A1420).findFirst().orElseThrow();
        // x1 + 1 must equal 17 or 409, one of the two side rims.
        assertTrue(dot.x1() + 1 == 17 || dot.x1() + 1 == 409, "rim x " + dot.x1());
        assertEquals(1, aside.texts.stream().filter(t -> t.text().equals(label)).count()); // the goal line's only
        // Same turn with cosine -0.34, about 110 degrees, which puts the shrine behind the camera.
        var behind = lookingAlong(new Vec3(-rel.x * 0.34 - rel.z * 0.94, rel.y, rel.x * 0.94 - rel.z * 0.34))
                .fills.stream().filter(f -> f.color() == 0xFF2A1420).findFirst().orElseThrow();
        // 213 is about half the 427-wide screen, so this compares which side each marker is on.
        assertEquals(dot.x1() < 213, behind.x1() < 213, "turned past 90 degrees it stays on the same rim");
    }
}
