/*
 * Registers the mod's sound events and builds block sound sets from them, all in static
 * initializers. Plain events go through reg and music through regHolder; both record the path in
 * ALL_IDS, then register a variable-range event under the matching id. The SoundType fields at the
 * end pass those events straight into their constructors. They therefore rely on text-order
 * initialization placing them after every event they use.
 */
package dev.norrovo.registry;

import dev.norrovo.Norrovo;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.SoundType;

/**
 * Sound events for Norrovo.
 *
 * <p>These are registered with a <em>variable-range</em> attenuation. Music entries are registered
 * as holders via {@link #regHolder}.
 */
public final class DuskSounds {
    private DuskSounds() {}

    /** All sound-event IDs (paths) we register. */
    public static final List<String> ALL_IDS = new ArrayList<>();

    /**
     * Variable range means the event has no fixed hearing distance; it is derived from the played
     * volume: 16 blocks at volume 1.0 or below, 16 times the volume above that, so volume 2.0
     * reaches 32 blocks.
     */
    private static SoundEvent reg(final String path) {
        final Identifier id = Norrovo.id(path);
        // ALL_IDS is declared above every reg call, so it exists here; it receives the bare path
        // rather than the namespaced id and keeps registration order.
        ALL_IDS.add(path);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    // -- Block sounds ----------------------------------------------------------
    public static final SoundEvent SKYSTONE_BREAK = reg("block.skystone.break");
    public static final SoundEvent SKYSTONE_STEP = reg("block.skystone.step");
    public static final SoundEvent SKYSTONE_PLACE = reg("block.skystone.place");
    public static final SoundEvent SKYSTONE_HIT = reg("block.skystone.hit");
    public static final SoundEvent GLIMMER_BREAK = reg("block.glimmer.break");
    public static final SoundEvent GLIMMER_STEP = reg("block.glimmer.step");
    public static final SoundEvent GLIMMER_PLACE = reg("block.glimmer.place");
    public static final SoundEvent GLIMMER_HIT = reg("block.glimmer.hit");
    /**
     * Registered on its own; none of the SoundType sets below uses the chime.
     */
    public static final SoundEvent GLIMMER_CHIME = reg("block.glimmer.chime");
    public static final SoundEvent GRASS_BREAK = reg("block.dusk_grass.break");
    public static final SoundEvent GRASS_STEP = reg("block.dusk_grass.step");
    public static final SoundEvent GRASS_PLACE = reg("block.dusk_grass.place");
    public static final SoundEvent WOOD_BREAK = reg("block.skywood.break");
    public static final SoundEvent WOOD_STEP = reg("block.skywood.step");
    public static final SoundEvent WOOD_PLACE = reg("block.skywood.place");
    public static final SoundEvent PLANT_BREAK = reg("block.sky_plant.break");
    public static final SoundEvent PLANT_STEP = reg("block.sky_plant.step");
    public static final SoundEvent CASCADE_ROAR = reg("block.cascade.roar");
    public static final SoundEvent PORTAL_AMBIENT = reg("block.dusk_portal.ambient");
    public static final SoundEvent PORTAL_IGNITE = reg("block.dusk_portal.ignite");
    public static final SoundEvent PORTAL_TRAVEL = reg("block.dusk_portal.travel");
    public static final SoundEvent BELL_RING = reg("block.whale_bell.ring");
    public static final SoundEvent LANTERN_BREAK = reg("block.sky_lantern.break");
    public static final SoundEvent LANTERN_PLACE = reg("block.sky_lantern.place");

    // -- Entity sounds ---------------------------------------------------------
    public static final SoundEvent WHALE_SONG = reg("entity.sky_whale.song");
    public static final SoundEvent WHALE_GROAN = reg("entity.sky_whale.groan");
    public static final SoundEvent WHALE_WHOOSH = reg("entity.sky_whale.whoosh");
    public static final SoundEvent WHALE_FREED = reg("entity.sky_whale.freed");
    public static final SoundEvent MALGRIN_VOICE = reg("entity.malgrin.voice");
    public static final SoundEvent MALGRIN_LAUGH = reg("entity.malgrin.laugh");
    public static final SoundEvent MALGRIN_HURT = reg("entity.malgrin.hurt");
    public static final SoundEvent MALGRIN_EYE_POP = reg("entity.malgrin.eye_pop");
    public static final SoundEvent MALGRIN_ROAR = reg("entity.malgrin.roar");
    public static final SoundEvent MALGRIN_DEATH = reg("entity.malgrin.death");
    public static final SoundEvent MALGRIN_CHARGE = reg("entity.malgrin.charge");
    public static final SoundEvent MALGRIN_SLAM = reg("entity.malgrin.slam");
    public static final SoundEvent MALGRIN_CLANG = reg("entity.malgrin.clang");
    public static final SoundEvent GLOAMLING_AMBIENT = reg("entity.gloamling.ambient");
    public static final SoundEvent GLOAMLING_HURT = reg("entity.gloamling.hurt");
    public static final SoundEvent GLOAMLING_DEATH = reg("entity.gloamling.death");
    public static final SoundEvent DUSKRAY_AMBIENT = reg("entity.duskray.ambient");
    public static final SoundEvent DUSKRAY_FLAP = reg("entity.duskray.flap");
    public static final SoundEvent DUSKRAY_HURT = reg("entity.duskray.hurt");
    public static final SoundEvent DUSKRAY_DEATH = reg("entity.duskray.death");
    public static final SoundEvent SHARDBACK_AMBIENT = reg("entity.shardback.ambient");
    public static final SoundEvent SHARDBACK_CURL = reg("entity.shardback.curl");
    public static final SoundEvent SHARDBACK_HURT = reg("entity.shardback.hurt");
    public static final SoundEvent SHARDBACK_DEATH = reg("entity.shardback.death");

    // -- Ambience loops --------------------------------------------------------
    public static final SoundEvent AMBIENT_WIND = reg("ambient.norrovo.wind");
    public static final SoundEvent AMBIENT_NIGHT = reg("ambient.norrovo.night");
    public static final SoundEvent AMBIENT_CAVE = reg("ambient.norrovo.cave");
    public static final SoundEvent AMBIENT_GUST = reg("ambient.norrovo.gust");

    // -- Events / stings -------------------------------------------------------
    public static final SoundEvent FALL_WIND = reg("event.fall.wind");
    public static final SoundEvent FALL_CLOUD = reg("event.fall.cloud");
    public static final SoundEvent QUEST_CHIME = reg("event.quest.chime");
    public static final SoundEvent REVEAL_STING = reg("event.reveal.sting");
    public static final SoundEvent VICTORY = reg("event.victory");
    public static final SoundEvent IMPACT = reg("event.impact");

    // -- Music (holders, for Music playlists) ----------------------------------
    public static final Holder.Reference<SoundEvent> MUSIC_DUSK = regHolder("music.norrovo.dusk");
    /**
     * Each music field keeps the reference returned by registerForHolder rather than the raw
     * event; regHolder being declared further down is fine because methods, unlike fields, need no
     * textual order.
     */
    public static final Holder.Reference<SoundEvent> MUSIC_NIGHT = regHolder("music.norrovo.night");
    public static final Holder.Reference<SoundEvent> MUSIC_BOSS = regHolder("music.norrovo.boss");
    public static final Holder.Reference<SoundEvent> MUSIC_RIDE = regHolder("music.norrovo.ride");

    /**
     * Same bookkeeping as reg, but Registry.registerForHolder returns a Holder.Reference already
     * bound to the registered event, the form the music fields hold.
     */
    private static Holder.Reference<SoundEvent> regHolder(final String path) {
        final Identifier id = Norrovo.id(path);
        ALL_IDS.add(path);
        return Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    // -- SoundType helpers (break, step, place, hit, fall) ---------------------
    public static final SoundType SKYSTONE_SOUNDS = new SoundType(1.0F, 1.0F, SKYSTONE_BREAK, SKYSTONE_STEP, SKYSTONE_PLACE, SKYSTONE_HIT, SKYSTONE_STEP);
    /**
     * Constructor order is volume, pitch, then break, step, place, hit and fall sounds. Glimmer
     * reuses its step sound for falling, and volume and pitch of 1.0 leave each event unscaled.
     */
    public static final SoundType GLIMMER_SOUNDS = new SoundType(1.0F, 1.0F, GLIMMER_BREAK, GLIMMER_STEP, GLIMMER_PLACE, GLIMMER_HIT, GLIMMER_STEP);
    /**
     * Grass has no hit sound of its own, so both hit and fall use the step event.
     */
    public static final SoundType GRASS_SOUNDS = new SoundType(1.0F, 1.0F, GRASS_BREAK, GRASS_STEP, GRASS_PLACE, GRASS_STEP, GRASS_STEP);
    /**
     * Wood likewise falls back to its step event for hit and fall.
     */
    public static final SoundType WOOD_SOUNDS = new SoundType(1.0F, 1.0F, WOOD_BREAK, WOOD_STEP, WOOD_PLACE, WOOD_STEP, WOOD_STEP);
    /**
     * Plants place with their break sound and use step for hit and fall, since only two plant
     * events exist.
     */
    public static final SoundType PLANT_SOUNDS = new SoundType(1.0F, 1.0F, PLANT_BREAK, PLANT_STEP, PLANT_BREAK, PLANT_STEP, PLANT_STEP);
    /**
     * Lanterns keep their own break and place sounds but borrow the skystone step, hit and fall
     * events, which are already initialized above.
     */
    public static final SoundType LANTERN_SOUNDS = new SoundType(1.0F, 1.0F, LANTERN_BREAK, SKYSTONE_STEP, LANTERN_PLACE, SKYSTONE_HIT, SKYSTONE_STEP);

    /**
     * The first call triggers initialization of every field above, and later calls have no further
     * effect.
     */
    public static void init() {
        // touching the class triggers registration
    }
}
