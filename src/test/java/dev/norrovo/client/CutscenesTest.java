package dev.norrovo.client;

import static org.junit.jupiter.api.Assertions.*;

import dev.norrovo.Host;
import dev.norrovo.boss.WhaleDirector;
import dev.norrovo.client.render.DuskAtmosphere;
import dev.norrovo.net.DuskNet;
import dev.norrovo.world.DuskDimension;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class CutscenesTest {
    static ServerPlayer start() {
        // Director and cutscene state are static and carry over between tests, so each test resets
        // them first.
        WhaleDirector.reset();
        Cutscenes.debugShot = null;
        Cutscenes.start(0, 0);
        ServerPlayer p = Host.start(DuskDimension.LEVEL, 3.5, 121, 5.5);
        Host.tick(30);
        return p;
    }

    /** The shot CameraMixin would apply this frame. */
    static Cutscenes.Shot shot() { return Cutscenes.camera(1f, eye(), 30f, 10f, 70f); }

    static Vec3 eye() { return Minecraft.getInstance().gameRenderer.mainCamera().position(); }

    static void aims(Cutscenes.Shot s, Vec3 at) {
        double y = Math.toRadians(s.yaw()), p = Math.toRadians(s.pitch());
        Vec3 d = at.subtract(s.pos()).normalize();
        // This is the look vector for yaw and pitch in the game's convention: (-sin y cos p, -sin
        // p, cos y cos p). A dot product of 1 with the unit direction to the target means the
        // camera points straight at it.
        assertEquals(1, -Math.sin(y) * Math.cos(p) * d.x - Math.sin(p) * d.y + Math.cos(y) * Math.cos(p) * d.z, 1e-4);
    }

    @Test // job 13: the arrival scene as CameraMixin and GameRendererMixin ask for it
    void arrivalSceneShotsLetterboxAndHand() {
        ServerPlayer p = start();
        DuskNet.send(p, new DuskNet.Cutscene(4, p.getId()));
        Host.tick(10);
        assertTrue(Cutscenes.active()); // the hand pass is cancelled
        assertEquals(1f, DuskAtmosphere.targetLetterbox);
        Cutscenes.Shot a = shot();
        assertEquals(78f, a.fov());
        assertEquals(eye().y + 26, a.pos().y, 1e-6);
        assertEquals(a, Cutscenes.camera(1f, eye(), 135f, -40f, 70f)); // a fixed bearing, whatever the player's look
        Host.tick(109); // t = 120: back at the player's own view, letterbox lifted
        assertEquals(eye(), shot().pos());
        assertEquals(30f, shot().yaw(), 1e-3);
        assertEquals(0f, DuskAtmosphere.targetLetterbox);
        Host.tick(11);
        assertFalse(Cutscenes.active());
        assertNull(shot());
    }

    @Test // reveal, freed and ending scenes frame their subjects; the reveal needs Malgrin and his whale
    void scenesFrameTheirSubjects() {
        ServerPlayer p = start();
        var level = Host.level(DuskDimension.LEVEL);
        int malgrin = WhaleDirector.malgrin(level).getId();
        var w = Minecraft.getInstance().level.getEntity(WhaleDirector.whale(level).getId());
        var m = Minecraft.getInstance().level.getEntity(malgrin);
        DuskNet.send(p, new DuskNet.Cutscene(1, p.getId()));
        Host.tick(5);
        assertNull(shot()); // framed on no Malgrin: the camera is left alone

        DuskNet.send(p, new DuskNet.Cutscene(1, malgrin));
        Host.tick(29); // t = 30: beside the whale, looking at it
        aims(shot(), w.position().add(0, 3, 0));
        Host.tick(70); // t = 100: low in front of Malgrin, looking up at him
        aims(shot(), m.position().add(0, 6, 0));
        assertTrue(shot().fov() == 65f && shot().pos().y < m.getY() + 6);

        DuskNet.send(p, new DuskNet.Cutscene(2, w.getId()));
        Host.tick(99); // t = 100: the orbit, 46 blocks out
        aims(shot(), w.position().add(0, 4, 0));
        // Only the horizontal distance to the whale is checked; height is free.
        assertEquals(46, Math.hypot(shot().pos().x - w.getX(), shot().pos().z - w.getZ()), 1e-3);

        DuskNet.send(p, new DuskNet.Cutscene(3, w.getId()));
        Host.tick(99); // t = 100: pulling up and back, widening
        aims(shot(), w.position().add(0, 4, 0));
        // Smoothstep of 100/260: 0.385 becomes 0.385² × (3 - 0.769) ≈ 0.330, so fov ≈ 73.3.
        float pull = 100f / 260f;
        pull = pull * pull * (3 - 2 * pull);
        assertEquals(70f + pull * 10f, shot().fov(), 1e-4);
    }
}
