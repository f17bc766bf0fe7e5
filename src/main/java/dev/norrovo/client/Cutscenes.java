package dev.norrovo.client;

import dev.norrovo.client.hud.TitleCard;
import dev.norrovo.client.render.CreatureRenderer;
import dev.norrovo.client.render.DuskAtmosphere;
import dev.norrovo.entity.Malgrin;
import dev.norrovo.entity.SkyWhale;
import dev.norrovo.entity.WhaleBody;
import dev.norrovo.net.DuskNet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side cutscenes: the Malgrin reveal (1), the freed whale (2), the ending (3) and the
 * arrival (4). Each runs for a fixed number of ticks, shows a title card, holds the letterbox and
 * supplies camera {@link Shot}s that blend between fixed framings.
 */
public final class Cutscenes {
    private Cutscenes() {}

    /** Current cutscene, 0 when none is playing. */
    private static int kind;

    /** The entity the scene is framed on (whale or Malgrin). */
    private static int entityId;

    private static int ticks;
    private static int length;

    /** Debug override: wins over everything, including live scenes. */
    public static Shot debugShot;

    public record Shot(Vec3 pos, float yaw, float pitch, float fov) {}

    public static boolean active() {
        return kind != 0;
    }

    public static int kind() {
        return kind;
    }

    public static void start(int k, int id) {
        kind = k;
        entityId = id;
        ticks = 0;
        // The lengths are in client ticks and must match the server's timing. The 230 ticks of the
        // reveal line up with the fight beat queued at 230 in WhaleDirector.
        length = switch (k) {
            case DuskNet.Cutscene.REVEAL -> 230;
            case DuskNet.Cutscene.VICTORY -> 200;
            case DuskNet.Cutscene.ENDING -> 320;
            case DuskNet.Cutscene.ARRIVAL -> 130;
            default -> 100;
        };
        // each scene opens on its title card
        switch (k) {
            case DuskNet.Cutscene.REVEAL -> TitleCard.show(
                    "norrovo.title.malgrin", "norrovo.title.malgrin_sub", 150, 225, true);
            case DuskNet.Cutscene.VICTORY -> TitleCard.show(
                    "norrovo.title.freed", "norrovo.title.freed_sub", 50, 180);
            case DuskNet.Cutscene.ENDING -> TitleCard.show(
                    "norrovo.title.ending", "norrovo.title.ending_sub", 90, 300);
            case DuskNet.Cutscene.ARRIVAL -> TitleCard.show(
                    "norrovo.title.arrival", "norrovo.title.arrival_sub", 20, 110);
            default -> {}
        }
    }

    static void tick(Minecraft mc) {
        if (kind == 0) {
            DuskAtmosphere.targetLetterbox = 0.0F;
            return;
        }
        ticks++;
        // the letterbox lifts 12 ticks before the scene ends
        DuskAtmosphere.targetLetterbox = ticks < length - 12 ? 1.0F : 0.0F;
        if (ticks >= length) kind = 0;
    }

    private static float ease(float t) {
        t = Mth.clamp(t, 0, 1);
        return t * t * (3 - 2 * t); // smoothstep: every shot starts and lands gently
    }

    private static Shot look(Vec3 from, Vec3 at, float fov) {
        Vec3 d = at.subtract(from);
        // This converts radians to degrees. Subtracting 90 moves the angle into Minecraft's yaw,
        // where 0 faces +Z, and pitch is negated because a positive pitch looks down.
        float yaw = (float) (Mth.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90.0F;
        float pitch = (float) -(Mth.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)) * Mth.RAD_TO_DEG);
        return new Shot(from, yaw, pitch, fov);
    }

    private static Shot blend(Shot a, Shot b, float t) {
        t = ease(t);
        // rotLerp takes the short way round for yaw, so a blend across ±180 degrees does not spin
        // the camera the long way.
        return new Shot(a.pos.lerp(b.pos, t), Mth.rotLerp(t, a.yaw, b.yaw), Mth.lerp(t, a.pitch, b.pitch), Mth.lerp(t, a.fov, b.fov));
    }

    /** A shot placed at one point and aimed at another. */
    public static Shot lookAt(Vec3 from, Vec3 at, float fov) {
        return look(from, at, fov);
    }

    /** The staged camera shot for this frame, or null when the camera is not overridden. */
    public static Shot camera(float partial, Vec3 eye, float eyeYaw, float eyePitch, float fov) {
        // The debug shot is returned even when no scene is playing.
        if (debugShot != null) return debugShot;
        if (kind == 0) return null;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null || mc.level == null) return null;
        float t = ticks + partial; // scene time in ticks
        Shot player = new Shot(eye, eyeYaw, eyePitch, fov);
        Entity e = mc.level.getEntity(entityId);
        switch (kind) {
            case DuskNet.Cutscene.REVEAL -> {
                // Scene 1 needs Malgrin and his bound whale on the client. If either is missing,
                // the camera is not overridden at all.
                if (!(e instanceof Malgrin m) || m.whale() == null) {
                    return null;
                }
                var w = m.whale();
                Vec3 wp = w.getPosition(partial);
                float wyaw = w.getViewYRot(partial);
                // beside the whale, then low in front of Malgrin, then close in off to his side
                Vec3 root = m.getPosition(partial);
                double my = Math.toRadians(m.getViewYRot(partial));
                Vec3 mf = new Vec3(-Math.sin(my), 0, Math.cos(my));
                Shot backShot = look(WhaleBody.toWorld(wp, wyaw, 6 - t * 0.12, 9, 40), wp.add(0, 3, 0), fov);
                // The offsets are in scene ticks. At t=60 the camera is 11 blocks in front of
                // Malgrin, drawing in 0.04 blocks per tick.
                Shot lowShot = look(root.add(mf.scale(11 - (t - 60) * 0.04)).add(0, 1.6, 0), // low, looking up at him
                        root.add(0, 6, 0), fov - 5);
                Vec3 rt = new Vec3(mf.z, 0, -mf.x);
                Shot gloatShot = look(root.add(mf.scale(13 - (t - 150) * 0.03)).add(0, 5.2, 0),
                        root.add(mf.scale(1.5)).add(0, 5.6, 0).subtract(rt.scale(5.2)), fov - 14);
                // The shots run back to back: 0–55 into the whale shot, which is reached by t=20
                // and then held, 55–70 to the low shot, held to 140, 140–155 to the gloat shot,
                // held to 205, then back to the player over 20 ticks.
                if (t < 55) return blend(player, backShot, t / 20f);
                if (t < 70) return blend(backShot, lowShot, (t - 55) / 15f);
                if (t < 140) return lowShot;
                if (t < 155) return blend(lowShot, gloatShot, (t - 140) / 15f);
                if (t < 205) return gloatShot;
                return blend(gloatShot, player, (t - 205) / 20f);
            }
            case DuskNet.Cutscene.VICTORY -> {
                if (!(e instanceof SkyWhale w)) return null;
                Vec3 c = w.getPosition(partial).add(0, 4, 0);
                double a = t * 0.012 + Math.toRadians(w.getViewYRot(partial)) + 1.2;
                Shot orbit = look(c.add(Math.cos(a) * 46, 14 - t * 0.02, Math.sin(a) * 46), c, fov);
                if (t < 20) return blend(player, orbit, t / 20f);
                // With a length of 200, the return starts at t=175 and is complete by t=197,
                // before the scene clears at 200.
                if (t > length - 25) return blend(orbit, player, (t - (length - 25)) / 22f);
                return orbit;
            }
            case DuskNet.Cutscene.ENDING -> {
                // If the scene's entity is not known on the client, the vehicle the player is
                // riding is framed instead.
                Entity whale = e != null ? e : p.getVehicle();
                if (whale == null) return null;
                Vec3 c = whale.getPosition(partial).add(0, 4, 0);
                double wy = Math.toRadians(whale.getViewYRot(partial));
                Vec3 wf = new Vec3(Math.sin(wy), 0, -Math.cos(wy));
                // pulling up and back from the whale
                float pull = ease(t / (length - 60));
                Shot away = look(c.add(wf.scale(20 + pull * 140)).add(0, 8 + pull * 60, 0), c, fov + pull * 10);
                if (t < 25) return blend(player, away, t / 25f);
                if (t > length - 25) return blend(away, player, (t - (length - 25)) / 24f);
                return away;
            }
            // a high vista along a fixed bearing, then back to the player's own view
            case DuskNet.Cutscene.ARRIVAL -> {
                // The vista uses a fixed bearing of -120 degrees and does not follow the player's
                // look. The camera is held for 60 ticks, then blended back over the last 60 while
                // still drifting.
                double yaw = Math.toRadians(-120);
                Vec3 fwd = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
                Vec3 high = eye.add(fwd.scale(-14)).add(0, 26, 0);
                Shot vista = look(high.add(fwd.scale(t * 0.08)), eye.add(fwd.scale(90)).add(0, 4, 0), fov + 8);
                if (t < 60) return vista;
                return blend(vista, player, (t - 60) / 60f);
            }
            default -> {
                return null;
            }
        }
    }

    /** Clears the telegraph rings held by the creature renderer. */
    public static void clearRings() {
        CreatureRenderer.TELEGRAPHS.clear();
    }
}
