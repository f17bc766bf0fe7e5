/*
 * Tracks each player's quest stage as a persistent attachment that survives death and is synced
 * only to that player's client, and moves it forward from events and a periodic server tick.
 * advance only ever moves the stage upward and plays a chime; set writes any stage silently. tick
 * runs every tenth server tick and checks inventory counts, the current dimension and distance to
 * ruin positions, depending on the stage. While the stage is RIDE, it adds ride time as long as
 * the player is mounted on a SkyWhale. init must run early so the attachment type exists before
 * any player data is read.
 */
package dev.norrovo.quest;

import dev.norrovo.Norrovo;
import dev.norrovo.entity.SkyWhale;
import dev.norrovo.net.DuskNet;
import dev.norrovo.registry.DuskBlocks;
import dev.norrovo.registry.DuskItems;
import dev.norrovo.registry.DuskSounds;
import dev.norrovo.world.DuskDimension;
import dev.norrovo.world.Ruins;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** Server-side quest progression for each player. */
public final class Quests {
    private Quests() {}

    /**
     * Stages are compared numerically by advance, so their values must stay in quest order.
     */
    public static final int FIND_GEODE = 0, CRAFT = 1, BUILD = 2, ENTER = 3, SHRINE = 4,
            HEART = 5, SUMMIT = 6, RING = 7, BOARD = 8, FIGHT = 9, RIDE = 10, DONE = 11;

    /**
     * Indexed by stage number, so entry order must match the constants 0 to 11.
     */
    public static final String[] KEYS = {
            "find_geode", "craft", "build", "enter", "shrine", "heart",
            "summit", "ring", "board", "fight", "ride", "done"
    };

    /** Persisted quest stage plus the whale ride progress in ticks. */
    public record State(int stage, int rideTicks) {
        /**
         * "ride" is optional with default 0, so saved data without it decodes with zero ride
         * ticks.
         */
        public static final com.mojang.serialization.Codec<State> CODEC =
                com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
                        com.mojang.serialization.Codec.INT.fieldOf("stage").forGetter(State::stage),
                        com.mojang.serialization.Codec.INT.optionalFieldOf("ride", 0).forGetter(State::rideTicks)
                ).apply(i, State::new));
        public static final StreamCodec<RegistryFriendlyByteBuf, State> STREAM =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, State::stage,
                        ByteBufCodecs.VAR_INT, State::rideTicks, State::new);
    }

    /**
     * Starts at FIND_GEODE with no ride time, is copied to the respawned player, and syncs only to
     * its owner.
     */
    public static final AttachmentType<State> STATE =
            AttachmentRegistry.create(Norrovo.id("quest"), b -> b
                    .persistent(State.CODEC)
                    .copyOnDeath()
                    .initializer(() -> new State(FIND_GEODE, 0))
                    .syncWith(State.STREAM, AttachmentSyncPredicate.targetOnly())
            );

    /**
     * Creates the default state when none is attached, so a fresh player reads FIND_GEODE.
     */
    public static int stage(ServerPlayer p) { return p.getAttachedOrCreate(STATE).stage(); }

    public static void advance(ServerPlayer p, int to) {
        State s = p.getAttachedOrCreate(STATE);
        // Forward-only: at SHRINE (4), advance to ENTER (3) or to SHRINE itself does nothing and
        // plays no chime.
        if (to <= s.stage()) return;
        p.setAttached(STATE, new State(to, s.rideTicks()));
        p.level().playSound(null, p.blockPosition(), DuskSounds.QUEST_CHIME, SoundSource.PLAYERS, 0.8f, 1f);
    }

    /**
     * Unlike advance, this can move the stage backward and plays no sound.
     */
    public static void set(ServerPlayer p, int to) {
        State s = p.getAttachedOrCreate(STATE);
        p.setAttached(STATE, new State(to, s.rideTicks()));
    }

    /** Called when the portal is lit. */
    public static void onPortalLit(ServerPlayer player) {
        advance(player, ENTER);
    }

    /** Called when the player arrives; advances to the shrine stage and plays a cutscene. */
    public static void onArrive(ServerPlayer player) {
        advance(player, SHRINE);
        // The cutscene is sent even when advance changed nothing, so a repeat arrival replays it.
        DuskNet.send(player, new DuskNet.Cutscene(DuskNet.Cutscene.ARRIVAL, player.getId()));
    }

    /**
     * Sums stack sizes over every inventory slot; returns 0 when no slot holds the item.
     */
    private static int count(ServerPlayer p, Item item) {
        int n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            var st = p.getInventory().getItem(i);
            if (st.is(item)) n += st.getCount();
        }
        return n;
    }

    public static void tick(MinecraftServer server) {
        // Checks run every 10 ticks, which is why ride time below grows by 10 per pass.
        if (server.getTickCount() % 10 != 0) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            int stage = stage(p);
            boolean inDusk = DuskDimension.is(p.level());

            // Arriving in the realm is enough to start the journey.
            if (inDusk && stage < SHRINE) {
                advance(p, SHRINE);
                // Skips the stage switch this pass; the new stage is checked on the next pass.
                continue;
            }

            switch (stage) {
                case FIND_GEODE -> {
                    // Either one duskstone, or both calcite and an amethyst shard, is enough.
                    if (count(p, DuskBlocks.DUSKSTONE.asItem()) > 0
                            || (count(p, Items.CALCITE) > 0
                            && count(p, Items.AMETHYST_SHARD) > 0)) advance(p, CRAFT);
                }
                case CRAFT -> {
                    // Ten duskstone may be spread over several stacks, since count sums them.
                    if (count(p, DuskBlocks.DUSKSTONE.asItem()) >= 10
                            && count(p, DuskItems.DUSK_LENS) > 0) advance(p, BUILD);
                }
                // ENTER advances from onPortalLit; SHRINE is auto-started above.
                case SHRINE -> {
                    if (inDusk && p.blockPosition().closerThan(Ruins.SHRINE, 6)) {
                        advance(p, HEART);
                    }
                }
                case HEART -> {
                    if (count(p, DuskItems.GLIMMER_HEART) > 0) {
                        advance(p, SUMMIT);
                    }
                }
                case SUMMIT -> {
                    if (inDusk && p.blockPosition().closerThan(Ruins.BELL, 10)) {
                        advance(p, RING);
                    }
                }
                // rideTicks counts server ticks: 80 mounted passes of 10 reach 800, or 40 seconds
                // at 20 ticks per second; dismounting pauses but keeps the total.
                case RIDE -> {
                    State s = p.getAttachedOrCreate(STATE);
                    if (p.getVehicle() instanceof SkyWhale) {
                        // Ride for 40 seconds of play.
                        p.setAttached(STATE, new State(RIDE, s.rideTicks() + 10));
                        // Tests the new total: 790 + 10 = 800 finishes the ride.
                        if (s.rideTicks() + 10 >= 800) {
                            advance(p, DONE);
                            DuskNet.send(p, new DuskNet.Cutscene(DuskNet.Cutscene.ENDING, p.getVehicle().getId()));
                        }
                    }
                }
                // BUILD, ENTER, RING, BOARD, FIGHT and DONE are not advanced by this tick.
                default -> {}
            }
        }
    }

    /** The point of interest a player should navigate to right now, if any. */
    public static BlockPos target(int stage) {
        // Null for stages without a fixed place; SUMMIT and RING both lead to the bell.
        return switch (stage) {
            case SHRINE -> Ruins.SHRINE;
            case HEART -> Ruins.HEART;
            case SUMMIT, RING -> Ruins.BELL;
            default -> null;
        };
    }

    public static void init() {
        // Forces class loading so the attachment type gets registered.
        STATE.toString();
    }
}
