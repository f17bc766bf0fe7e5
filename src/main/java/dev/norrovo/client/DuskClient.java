/*
 * Registers the client's network receivers and an end-of-tick handler that together drive screen
 * shake, hints, deck sway, freefall wind and whiteout, and the corruption tint. Receivers write
 * into public static fields here and in DuskAtmosphere, and the tick eases or decays those values
 * for other code to read. When there is no player or the player is outside the Dusk dimension, the
 * tick zeroes the atmosphere targets, fades the wind and clears the deck flag. init must run once,
 * because it is also where the tick handler is registered.
 */
package dev.norrovo.client;

import dev.norrovo.client.hud.DialogueHud;
import dev.norrovo.client.hud.TitleCard;
import dev.norrovo.client.render.CreatureRenderer;
import dev.norrovo.client.render.DuskAtmosphere;
import dev.norrovo.entity.Malgrin;
import dev.norrovo.entity.SkyWhale;
import dev.norrovo.entity.WhaleDeck;
import dev.norrovo.net.DuskNet;
import dev.norrovo.registry.DuskParticles;
import dev.norrovo.registry.DuskSounds;
import dev.norrovo.world.DuskDimension;
import dev.norrovo.world.IslandLayout;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Client-side payload receivers and the per-tick client effects. */
public final class DuskClient {
    private DuskClient() {}

    /** Screen shake, both server-sent and client-side (fall). Decays each tick. */
    public static float shake;
    /**
     * While this is positive, shake holds at its value. Once it reaches zero, shake shrinks by a
     * factor of 0.8 each tick, so 0.5 becomes 0.4 and then 0.32.
     */
    private static int shakeTicks;

    /** Hint key currently shown; hintTicks counts down from hintTotal. */
    public static String hintKey;
    public static int hintTicks;
    public static int hintTotal;

    // Roll and pitch of the whale deck under the player, eased each tick.
    public static boolean onDeck;
    public static float deckRoll, deckRollO;
    public static float deckPitch, deckPitchO;

    public static void init() {
        ClientPlayNetworking.registerGlobalReceiver(DuskNet.Dialogue.TYPE,
                (p, ctx) -> DialogueHud.show(p.speaker(), p.key(), p.ticks()));
        ClientPlayNetworking.registerGlobalReceiver(DuskNet.Cutscene.TYPE,
                (p, ctx) -> Cutscenes.start(p.kind(), p.entityId()));
        ClientPlayNetworking.registerGlobalReceiver(DuskNet.Telegraph.TYPE, (p, ctx) -> {
            // Telegraph start and end times use the level's game time; with no level loaded they
            // count from 0.
            long now = ctx.client().level == null ? 0 : ctx.client().level.getGameTime();
            CreatureRenderer.TELEGRAPHS.add(new CreatureRenderer.Telegraph(
                    p.whaleId(), p.lx(), p.ly(), p.lz(), p.radius(),
                    now, now + p.ticks()));
        });
        ClientPlayNetworking.registerGlobalReceiver(DuskNet.Shake.TYPE,
                (p, ctx) -> shake(p.strength(), p.ticks()));
        ClientPlayNetworking.registerGlobalReceiver(DuskNet.Hint.TYPE, (p, ctx) -> hint(p.key(), p.ticks()));
        ClientPlayNetworking.registerGlobalReceiver(DuskNet.Flash.TYPE, (p, ctx) -> {
            if (p.kind() == DuskNet.Flash.CLOUD_CATCH) {   // CAUGHT: full whiteout that then fades
                DuskAtmosphere.whiteout = 1.0f;
                DuskAtmosphere.targetWhiteout = 0;
                // Resetting fallTicks lets the fall fraction rebuild from nothing, so the wind and
                // fall effects restart after the whiteout.
                fallTicks = 0;
                hint("hint.caught", 80);
            } else {
                // Taking the max stops a weaker flash from dimming a stronger one already in
                // progress.
                DuskAtmosphere.flash = Math.max(DuskAtmosphere.flash, p.strength());
            }
        });
        ClientTickEvents.END_CLIENT_TICK.register(DuskClient::tick);
    }

    /**
     * The stronger strength and the longer duration each win separately, so a weak, short shake
     * never cuts an ongoing one short.
     */
    public static void shake(float strength, int ticks) {
        shake = Math.max(shake, strength);
        shakeTicks = Math.max(shakeTicks, ticks);
    }

    /**
     * A new hint replaces the current one and restarts its countdown; hintTotal keeps the full
     * length so the fraction left can be computed.
     */
    public static void hint(String key, int ticks) {
        hintKey = key;
        hintTicks = ticks;
        hintTotal = ticks;
    }

    private static void tick(Minecraft mc) {
        DialogueHud.tick();
        TitleCard.tick();
        Cutscenes.tick(mc);
        DuskWeather.tick(mc);
        if (hintTicks > 0) hintTicks--;
        if (shakeTicks > 0) shakeTicks--; else shake *= 0.8f;

        LocalPlayer p = mc.player;
        // The previous-tick values are saved before easing, so both old and new values are
        // available.
        deckRollO = deckRoll;
        deckPitchO = deckPitch;
        if (p == null || mc.level == null || mc.level.dimension() != DuskDimension.LEVEL) {
            DuskAtmosphere.targetFall = 0;
            DuskAtmosphere.targetWhiteout = 0;
            DuskAtmosphere.targetCorruption = 0;
            if (wind != null) wind.target = 0;
            onDeck = false;
            return;
        }
        // We count as "on deck" whether we're a passenger or standing on the hull plates.
        SkyWhale deckWhale = p.isPassenger() && p.getVehicle() instanceof SkyWhale w ? w : WhaleDeck.under(p);
        onDeck = deckWhale != null;
        float wantRoll = deckWhale != null ? deckWhale.clientRoll : 0;
        float wantPitch = deckWhale != null ? deckWhale.getXRot() : 0;
        // Each tick closes 30% of the remaining gap: easing from 0 toward 10 gives 3, then 5.1,
        // then 6.57.
        deckRoll += (wantRoll - deckRoll) * 0.3f;
        deckPitch += (wantPitch - deckPitch) * 0.3f;

        // Freefall past island depth -> wind rises, world whites out.
        Vec3 v = p.getDeltaMovement();
        // Counts as falling only when off the ground, not riding, not flying and dropping faster
        // than 0.55 blocks per tick.
        boolean falling = !p.onGround() && !p.isPassenger() && v.y < -0.55 && !p.getAbilities().flying;
        int ground = IslandLayout.groundAt(p.getBlockX(), p.getBlockZ());
        // A negative groundAt means there is no island below; otherwise the player must be more
        // than 40 blocks above the ground.
        boolean overVoid = ground < 0 || ground < p.getY() - 40;
        // Rises by 1 on each falling tick over the void, and otherwise drops by 3, never going
        // below 0.
        fallTicks = falling && overVoid ? fallTicks + 1 : Math.max(0, fallTicks - 3);
        // Stays 0 for the first 10 ticks and reaches 1 at 50; for example, 30 ticks gives
        // (30-10)/40 = 0.5.
        float fall = Mth.clamp((fallTicks - 10) / 40f, 0, 1);
        DuskAtmosphere.targetFall = fall;
        float toClouds = (float) (p.getY() - IslandLayout.CLOUD_TOP);
        // Whiteout is 0 at 30 or more blocks above CLOUD_TOP and 1 at or below it; 15 blocks above
        // gives 0.5.
        DuskAtmosphere.targetWhiteout = falling ? Mth.clamp((30 - toClouds) / 30f, 0, 1) : 0;
        if (fall > 0.05f) {
            // A new sound is made only when there is none or the last one has stopped itself.
            if (wind == null || wind.isStopped()) {
                wind = new WindSound(p);
                mc.getSoundManager().play(wind);
            }
            wind.target = fall;
            // The two-tick shake is renewed every tick of the fall, so it lasts as long as the
            // fall does.
            shake(0.12f * fall, 2);
            // Rush past the player as they drop.
            RandomSource r = p.getRandom();
            for (int i = 0; i < 3; i++) {
                // Particles spawn 6 to 12 blocks below and move upward at 1.2 times the fall
                // speed, since -v.y is positive while falling.
                Vec3 at = p.position().add(r.nextGaussian() * 4, -6 - r.nextDouble() * 6, r.nextGaussian() * 4);
                mc.level.addParticle(DuskParticles.WIND, at.x, at.y, at.z, 0, -v.y * 1.2, 0);
            }
        } else if (wind != null) {
            wind.target = 0;
        }
        // Corruption when a Malgrin in an active phase is close.
        float corrupt = 0;
        // Any qualifying Malgrin within 50 blocks (2500 = 50²) sets a fixed 0.55; more than one
        // does not add up.
        for (Entity e : mc.level.entitiesForRendering())
            if (e instanceof Malgrin m && m.phase() >= Malgrin.REVEAL && m.phase() != Malgrin.DYING && e.distanceToSqr(p) < 2500)
                corrupt = 0.55f;
        DuskAtmosphere.targetCorruption = corrupt;
    }

    private static int fallTicks;
    private static WindSound wind;

    /** Looping rushing-wind bed for the freefall; volume tracks the fall. */
    static final class WindSound extends AbstractTickableSoundInstance {
        private final LocalPlayer player;
        float target;
        WindSound(LocalPlayer player) {
            // With relative set, the sound plays relative to the listener rather than from a world
            // position.
            super(DuskSounds.FALL_WIND, SoundSource.AMBIENT, SoundInstance.createUnseededRandom());
            this.player = player;
            this.looping = true;
            this.delay = 0;
            this.volume = 0.01f;
            this.relative = true;
        }
        @Override
        public void tick() {
            // Volume closes 12% of the gap to target each tick, and pitch follows it from 0.8 up
            // to 1.3 as volume goes from 0 to 1.
            volume += (target - volume) * 0.12f;
            pitch = 0.8f + volume * 0.5f;
            // Once the sound has faded out or the player is gone it stops, and the client tick
            // makes a fresh instance the next time the fall passes 0.05.
            if (player.isRemoved() || (target <= 0 && volume < 0.01f)) stop();
        }
    }
}
