package dev.norrovo.boss;

import com.mojang.serialization.Codec;

import dev.norrovo.Norrovo;
import dev.norrovo.entity.Malgrin;
import dev.norrovo.entity.SkyWhale;
import dev.norrovo.entity.WhaleDeck;
import dev.norrovo.net.DuskNet;
import dev.norrovo.quest.Quests;
import dev.norrovo.registry.DuskEntities;
import dev.norrovo.registry.DuskItems;
import dev.norrovo.registry.DuskSounds;
import dev.norrovo.world.DuskDimension;
import dev.norrovo.world.IslandLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Runs the Sky Whale and Malgrin: keeps exactly one whale in the dusk dimension, keeps a Malgrin
 * beside it until the whale is freed, stages the confrontation when a player is on deck, and hands
 * out the rewards once Malgrin is dead. Timed beats are queued and run from {@link #tick}.
 */
public final class WhaleDirector {
    private WhaleDirector() {}

    public static boolean TEST_MODE = false;

    public static final AttachmentType<Boolean> FREED =
            AttachmentRegistry.create(Norrovo.id("whale_freed"), b -> b.persistent(Codec.BOOL));

    /**
     * The id is kept in a static field rather than on the level, so after a restart it is null
     * until tick() adopts a living whale or spawns a new one.
     */
    private static UUID whaleId;
    private static boolean fightStarted; // the confrontation has been triggered once

    // ---- scheduled beats ----

    private record Scheduled(long at, Runnable action) {}

    /**
     * Beats are kept only in memory and reset() empties the queue, so a server stop or a reset
     * drops every pending line, fight start and ride.
     */
    private static final List<Scheduled> SCHEDULE = new ArrayList<>();

    private static void later(MinecraftServer server, int ticks, Runnable r) {
        SCHEDULE.add(new Scheduled(server.getTickCount() + ticks, r));
    }

    // ---- lookup ----

    public static boolean freed(ServerLevel level) {
        return Boolean.TRUE.equals(level.getAttached(FREED));
    }

    public static @Nullable SkyWhale whale(ServerLevel level) {
        if (whaleId == null) return null;
        Entity e = level.getEntity(whaleId);
        return e instanceof SkyWhale w && w.isAlive() ? w : null;
    }

    public static @Nullable Malgrin malgrin(ServerLevel level) {
        SkyWhale w = whale(level);
        if (w == null) return null;
        var list = level.getEntitiesOfClass(Malgrin.class, w.getBoundingBox().inflate(60));
        return list.isEmpty() ? null : list.get(0);
    }

    // ---- the tick ----

    public static void tick(MinecraftServer server) {
        // Beats are pulled out of the queue before any of them runs, so an action that calls
        // later() adds to the list without breaking the iterator. A beat queued that way waits for
        // the next tick even when its delay is 0.
        long now = server.getTickCount();
        Iterator<Scheduled> it = SCHEDULE.iterator();
        List<Scheduled> due = new ArrayList<>();
        while (it.hasNext()) {
            Scheduled s = it.next();
            if (s.at() <= now) {
                due.add(s);
                it.remove();
            }
        }
        for (Scheduled s : due) s.action().run();

        ServerLevel level = server.getLevel(DuskDimension.LEVEL);
        if (level == null || level.players().isEmpty()) return;

        SkyWhale whale = whale(level);
        // The world is searched only once every 20 ticks, so after the whale is lost there can be
        // up to a second with no whale and no Malgrin checks.
        if (whale == null && now % 20 == 0) {
            // one whale in the world: adopt a stray and drop any others
            var found = level.getEntities(DuskEntities.SKY_WHALE, w -> w.isAlive());
            if (!found.isEmpty()) {
                whale = found.get(0);
                whaleId = whale.getUUID();
                // The first whale found is kept and every other living whale is discarded, so the
                // dimension never holds more than one.
                for (int i = 1; i < found.size(); i++) found.get(i).discard();
            } else {
                whale = spawnWhale(level);
            }
        }
        if (whale == null) return;

        // keep the chunks around the whale loaded
        if (now % 20 == 0) {
            // The ticket is renewed every 20 ticks with radius 3 around the whale's current chunk,
            // which keeps the chunks under a moving whale loaded.
            level.getChunkSource().addTicketWithRadius(TicketType.ENDER_PEARL,
                    ChunkPos.containing(whale.blockPosition()), 3);
        }

        // one Malgrin near the whale for as long as it isn't freed
        if (!freed(level) && now % 20 == 5 && malgrin(level) == null
                && whale.mode() != SkyWhale.FREED) {
            Malgrin m = DuskEntities.MALGRIN.create(level, EntitySpawnReason.MOB_SUMMONED);
            if (m != null) {
                m.bindWhale(whale);
                m.setPos(whale.position());
                level.addFreshEntity(m);
            }
        }

        // A whale spawned or adopted after the freeing would still carry its old mode and
        // corruption, so it is brought in line with the stored flag on every tick.
        if (freed(level) && whale.mode() != SkyWhale.FREED) {
            whale.setMode(SkyWhale.FREED); // already freed before this whale loaded
            whale.setCorruption(0);
        }

        switch (whale.mode()) {
            case SkyWhale.BOSS -> {
                // a deck left empty for more than 120 ticks sends the whale back
                boolean aboard = false;
                for (ServerPlayer p : level.players()) {
                    if (WhaleDeck.under(p) == whale) {
                        aboard = true;
                    }
                }
                // The counter is static and shared, so it is not reset when the whale changes.
                // After 121 straight ticks with nobody aboard, the whale drops back to mode 1.
                if (aboard) emptyTicks = 0;
                else if (++emptyTicks > 120) {
                    emptyTicks = 0;
                    whale.setMode(SkyWhale.CALLED);
                    for (ServerPlayer p : level.players()) {
                        // Squared distance against 250 * 250 keeps the check free of square roots,
                        // so only players within 250 blocks get the hint.
                        if (p.distanceToSqr(whale) < 250 * 250) {
                            DuskNet.send(p, new DuskNet.Hint("hint.whale_returns", 160));
                        }
                    }
                }
            }
            case SkyWhale.DOCKED -> {
                // the confrontation starts as soon as any player is on deck
                for (ServerPlayer p : level.players()) {
                    // Only the first player found aboard starts the fight, and because startFight
                    // switches the whale to mode 3, this branch runs once per boarding.
                    if (WhaleDeck.under(p) == whale) {
                        startFight(level, whale, p);
                        break;
                    }
                }
            }
            default -> {}
        }
    }

    /**
     * This counts consecutive ticks with an empty deck while the whale is in mode 3.
     */
    private static int emptyTicks;

    // ---- the whale's arrival ----

    private static SkyWhale spawnWhale(ServerLevel level) {
        SkyWhale w = DuskEntities.SKY_WHALE.create(level, EntitySpawnReason.MOB_SUMMONED);
        if (w == null) return null;
        // Callers only reach here with at least one player in the level, so get(0) has an element
        // to return.
        ServerPlayer p = level.players().get(0);
        // on the loop circle, high up, waiting to be called
        var c = IslandLayout.WHALE_LOOP_CENTER;
        // The angle is the bearing from the loop centre to the first player, minus 0.6 radians.
        // The whale appears 150 blocks from the centre at y 214, and its yaw is set to that same
        // angle in degrees.
        double a =
                Math.atan2(p.getZ() - c.z, p.getX() - c.x) - 0.6; // offset from the player's bearing around the centre
        w.setPos(c.x + Math.cos(a) * IslandLayout.WHALE_LOOP_RADIUS, IslandLayout.WHALE_ALTITUDE,
                c.z + Math.sin(a) * IslandLayout.WHALE_LOOP_RADIUS);
        w.setYRot((float) Math.toDegrees(a));
        if (freed(level)) {
            w.setMode(SkyWhale.FREED);
            w.setCorruption(0);
        }
        level.addFreshEntity(w);
        whaleId = w.getUUID();
        return w;
    }

    // ---- player-facing verbs ----

    /** A whale bell was rung: with a glimmer heart in the inventory, the whale is summoned. */
    public static void onBellRung(ServerLevel level, BlockPos bell, ServerPlayer player) {
        SkyWhale whale = whale(level);
        // Once the whale is freed, the glimmer heart is no longer checked.
        if (freed(level)) {
            // once freed, the whale comes to whoever rings
            callFreedWhale(level, player);
            return;
        }
        boolean hasHeart = player.getInventory()
                .contains(new ItemStack(DuskItems.GLIMMER_HEART));
        if (!hasHeart) {
            DuskNet.send(player, new DuskNet.Hint("hint.bell_needs_heart", 120));
            return;
        }
        if (whale == null) whale = spawnWhale(level);
        if (whale == null) return;
        // Only modes 0 and 3 are switched to mode 1. Ringing during any other mode skips the sound
        // and hint but still advances the quest.
        if (whale.mode() == SkyWhale.WANDER || whale.mode() == SkyWhale.BOSS) {
            whale.setMode(SkyWhale.CALLED);
            level.playSound(
                    null,
                    whale.blockPosition(),
                    DuskSounds.WHALE_GROAN,
                    SoundSource.HOSTILE,
                    16.0F,
                    0.7F);
            DuskNet.send(player, new DuskNet.Hint("hint.whale_coming", 140));
        }
        // The quest advances on every ring that passes the heart check, even when the whale is
        // already on its way.
        Quests.advance(player, Quests.BOARD); // ring the whale bell
    }

    /** A player is on deck: the whale enters the fight and Malgrin is revealed. */
    private static void startFight(ServerLevel level, SkyWhale whale, ServerPlayer boarder) {
        Malgrin m = malgrin(level);
        // The whale is set to mode 3 and quest 9 advanced for players within 80 blocks before
        // Malgrin is looked up, so boarding counts even if no Malgrin is near.
        whale.setMode(SkyWhale.BOSS);
        for (ServerPlayer p : level.players()) {
            if (p.distanceToSqr(whale) < 80 * 80) Quests.advance(p, Quests.FIGHT);
        }
        if (m == null) return; // no Malgrin nearby: nothing to stage
        // After a first reveal, a later boarding gets a reveal again only if Malgrin's phase is
        // still below 2.
        if (fightStarted && m.phase() >= Malgrin.PHASE_EYES) {
            m.say("back"); // a later round: only the line, no reveal
            return;
        }
        fightStarted = true;
        m.setPhase(Malgrin.REVEAL);
        // reveal cutscene for everyone nearby
        for (ServerPlayer p : level.players()) {
            if (p.distanceToSqr(whale) < 120 * 120) {
                DuskNet.send(p, new DuskNet.Cutscene(DuskNet.Cutscene.REVEAL, m.getId()));
            }
        }
        level.playSound(
                null, whale.blockPosition(), DuskSounds.REVEAL_STING, SoundSource.HOSTILE, 12.0F, 1.0F);
        MinecraftServer server = level.getServer();
        later(server, 40, () -> m.say("reveal1"));
        later(server, 100, () -> m.say("reveal2"));
        // The last line plays at tick 226 and the fight begins at tick 230, matching the 230-tick
        // length of cutscene 1 on the client.
        later(server, 226, () -> m.say("reveal3"));
        later(server, 230, () -> {
            // Malgrin can die or be removed during the 230-tick reveal, so the fight starts only
            // if he is still alive.
            if (m.isAlive()) {
                m.beginFight();
                for (ServerPlayer p : level.players()) {
                    if (p.distanceToSqr(whale) < 120 * 120) {
                        DuskNet.send(p, new DuskNet.Hint("hint.eyes", 140));
                    }
                }
            }
        });
    }

    /** A player fell off during the fight: the whale breaks off and goes back to being summoned. */
    public static void onPlayerFell(ServerLevel level, ServerPlayer player) {
        SkyWhale whale = whale(level);
        Malgrin m = malgrin(level);
        // The whale is only turned back when it is in mode 3, the fight mode. Falls at any other
        // time are ignored.
        if (whale == null || whale.mode() != SkyWhale.BOSS) return;
        if (m != null) m.say("fell");
        whale.setMode(SkyWhale.CALLED);
        DuskNet.send(player, new DuskNet.Hint("hint.whale_returns", 160));
    }

    /** Malgrin is dying: sets the whale's corruption to 0.99. */
    public static void onMalgrinDying(ServerLevel level, Malgrin m) {
        SkyWhale whale = m.whale();
        if (whale != null) whale.setCorruption(0.99f);
    }

    /** Malgrin is gone: the whale is freed and nearby players are rewarded. */
    public static void onMalgrinDead(ServerLevel level, Malgrin m, SkyWhale whale) {
        // The freed flag is persistent, so later ticks, spawns and bell rings treat the whale as
        // freed even after a restart.
        level.setAttached(FREED, true);
        fightStarted = false;
        whale.setMode(SkyWhale.FREED);
        whale.setCorruption(0.98f);
        level.playSound(
                null, whale.blockPosition(), DuskSounds.WHALE_FREED, SoundSource.NEUTRAL, 16.0F, 1.0F);
        level.playSound(null, whale.blockPosition(), DuskSounds.VICTORY, SoundSource.MUSIC, 4.0F, 1.0F);
        MinecraftServer server = level.getServer();
        // players within 140 blocks: cutscene, quest, gifts, then the ride
        for (ServerPlayer p : level.players()) {
            if (p.distanceToSqr(whale) > 140 * 140) continue;
            DuskNet.send(p, new DuskNet.Cutscene(DuskNet.Cutscene.VICTORY, whale.getId()));
            Quests.advance(p, Quests.RIDE);
            // the gifts; what a full inventory cannot take is dropped at the player
            ItemStack horn = new ItemStack(DuskItems.WHALESONG_HORN), eye = new ItemStack(DuskItems.MALGRIN_EYE);
            if (!p.getInventory().add(horn)) p.drop(horn, false);
            if (!p.getInventory().add(eye)) p.drop(eye, false);
            later(
                    server,
                    200,
                    () -> {
                        // The player is captured in the lambda, so the ride is skipped only if
                        // that player has died or is already riding by then.
                        if (p.isAlive() && !p.isPassenger()) p.startRiding(whale, true, true);
                        DuskNet.send(p, new DuskNet.Hint("hint.ride", 200));
                    });
        }
    }

    /** Brings the freed whale to the player and mounts them; otherwise only plays the song. */
    public static void callFreedWhale(ServerLevel level, ServerPlayer player) {
        if (!freed(level) || !DuskDimension.is(player.level())) {
            player.level()
                    .playSound(
                            null, player.blockPosition(), DuskSounds.WHALE_SONG, SoundSource.PLAYERS, 1.0F, 1.6F);
            return;
        }
        SkyWhale whale = whale(level);
        if (whale == null) whale = spawnWhale(level);
        if (whale == null) return;
        // ahead of the player and a little below
        Vec3 look = player.getViewVector(1.0F);
        // Only the horizontal parts of the view vector are used, so the whale sits 18 blocks along
        // the player's heading and 8 blocks below their feet, whatever the pitch.
        Vec3 at = player.position().add(look.x * 18, -8, look.z * 18);
        whale.snapTo(at.x, at.y, at.z, player.getYRot(), 0);
        level.playSound(
                null, whale.blockPosition(), DuskSounds.WHALE_SONG, SoundSource.NEUTRAL, 10.0F, 1.0F);
        SkyWhale w = whale;
        // Mounting is queued for 10 ticks after the teleport.
        later(level.getServer(), 10, () -> player.startRiding(w, true, true));
    }

    public static void reset() {
        whaleId = null;
        fightStarted = false;
        SCHEDULE.clear();
    }
}
