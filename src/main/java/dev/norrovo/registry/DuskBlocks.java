/*
 * Builds and registers the mod's blocks while the class initialises, in field declaration order,
 * and optionally gives each one a block item with the same id. Each field passes a factory and a
 * properties builder to register. Shared helpers supply the common settings for terrain, stone,
 * clusters and plants. register appends every block to ALL, and appends to WITH_ITEMS only those
 * that got an item. init has no body; calling it loads the class, which runs all the
 * registrations.
 */
package dev.norrovo.registry;

import dev.norrovo.Norrovo;
import dev.norrovo.block.CascadeBlock;
import dev.norrovo.block.DuskPortalBlock;
import dev.norrovo.block.GlimmerCrystalBlock;
import dev.norrovo.block.SkyVinesBlock;
import dev.norrovo.block.WhaleBellBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TallGrassBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public final class DuskBlocks {
    private DuskBlocks() {}

    /** Registered blocks in registration order; WITH_ITEMS holds those that also got a block item. */
    public static final List<Block> WITH_ITEMS = new ArrayList<>();
    /**
     * Static fields initialise top to bottom, so both lists must stay above the block fields, or
     * register would add to a null list.
     */
    public static final List<Block> ALL = new ArrayList<>();

    // ---------- Terrain ----------
    public static final Block DUSK_GRASS = register("dusk_grass", Block::new,
            props(MapColor.GRASS, 0.6f, DuskSounds.GRASS_SOUNDS), true);
    /**
     * The props helper gives one strength value, so hardness and blast resistance are equal (0.5
     * here).
     */
    public static final Block DUSK_SOIL = register("dusk_soil", Block::new,
            props(MapColor.DIRT, 0.5f, DuskSounds.GRASS_SOUNDS), true);

    /**
     * Stone variants share a blast resistance of 6.0 and need the correct tool to drop; only the
     * hardness varies.
     */
    public static final Block SKYSTONE = register("skystone", Block::new, stone(MapColor.STONE, 1.5f), true);
    public static final Block MOSSY_SKYSTONE = register("mossy_skystone", Block::new, stone(MapColor.COLOR_GREEN, 1.5f), true);
    public static final Block OCHRE_STRATA = register("ochre_strata", Block::new, stone(MapColor.COLOR_ORANGE, 1.2f), true);
    public static final Block RUST_STRATA = register("rust_strata", Block::new, stone(MapColor.TERRACOTTA_RED, 1.2f), true);
    public static final Block PALE_STRATA = register("pale_strata", Block::new, stone(MapColor.SAND, 1.2f), true);
    public static final Block SLATE_STRATA = register("slate_strata", Block::new, stone(MapColor.DEEPSLATE, 1.8f), true);

    // ---------- Skystone bricks and glimmer ----------
    public static final Block SKYSTONE_BRICKS = register("skystone_bricks", Block::new, stone(MapColor.STONE, 1.8f), true);
    public static final Block CRACKED_SKYSTONE_BRICKS = register("cracked_skystone_bricks", Block::new, stone(MapColor.STONE, 1.8f), true);
    public static final Block MOSSY_SKYSTONE_BRICKS = register("mossy_skystone_bricks", Block::new, stone(MapColor.STONE, 1.8f), true);
    public static final Block GILDED_SKYSTONE = register("gilded_skystone", Block::new, stone(MapColor.GOLD, 2.0f), true);
    /**
     * The factory runs inside register right away, so SKYSTONE_BRICKS must already be initialised
     * above this field to supply the stair's base state.
     */
    public static final Block SKYSTONE_BRICK_STAIRS = register("skystone_brick_stairs",
            p -> new StairBlock(SKYSTONE_BRICKS.defaultBlockState(), p), stone(MapColor.STONE, 1.8f), true);
    public static final Block SKYSTONE_BRICK_SLAB = register("skystone_brick_slab", SlabBlock::new, stone(MapColor.STONE, 1.8f), true);
    /**
     * Adds a constant light level of 2 on top of the shared stone settings.
     */
    public static final Block GLIMMERSTONE = register("glimmerstone", Block::new,
            stone(MapColor.COLOR_PURPLE, 1.6f).lightLevel(s -> 2), true);

    /**
     * Purple crystals emit light 13 and teal ones 12; both drop only with the correct tool.
     */
    public static final Block GLIMMER_CRYSTAL = register("glimmer_crystal", GlimmerCrystalBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(1.2f)
                    .sound(DuskSounds.GLIMMER_SOUNDS).lightLevel(s -> 13).requiresCorrectToolForDrops(), true);
    public static final Block TEAL_GLIMMER_CRYSTAL = register("teal_glimmer_crystal", GlimmerCrystalBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN).strength(1.2f)
                    .sound(DuskSounds.GLIMMER_SOUNDS).lightLevel(s -> 12).requiresCorrectToolForDrops(), true);
    /**
     * The light level passed to cluster is captured by its lambda, so every state of this block
     * emits 9 (teal: 8).
     */
    public static final Block GLIMMER_CLUSTER = register("glimmer_cluster",
            p -> new AmethystClusterBlock(7.0f, 10.0f, p), cluster(MapColor.COLOR_PURPLE, 9), true);
    public static final Block TEAL_GLIMMER_CLUSTER = register("teal_glimmer_cluster",
            p -> new AmethystClusterBlock(7.0f, 10.0f, p), cluster(MapColor.COLOR_CYAN, 8), true);

    // ---------- Skywood ----------
    public static final Block SKYWOOD_LOG = register("skywood_log", RotatedPillarBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0f)
                    .sound(DuskSounds.WOOD_SOUNDS).ignitedByLava(), true);
    /**
     * Planks and their shapes use hardness 2.0 with resistance 3.0, while the log uses 2.0 for
     * both.
     */
    public static final Block SKYWOOD_PLANKS = register("skywood_planks", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0f, 3.0f)
                    .sound(DuskSounds.WOOD_SOUNDS).ignitedByLava(), true);
    public static final Block SKYWOOD_FENCE = register("skywood_fence", FenceBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0f, 3.0f)
                    .sound(DuskSounds.WOOD_SOUNDS).ignitedByLava().forceSolidOn(), true);
    public static final Block SKYWOOD_SLAB = register("skywood_slab", SlabBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0f, 3.0f)
                    .sound(DuskSounds.WOOD_SOUNDS).ignitedByLava(), true);
    public static final Block SKYWOOD_STAIRS = register("skywood_stairs",
            p -> new StairBlock(SKYWOOD_PLANKS.defaultBlockState(), p),
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0f, 3.0f)
                    .sound(DuskSounds.WOOD_SOUNDS).ignitedByLava(), true);
    /**
     * A plain Block with leaf-like flags: mobs never spawn on it, it never suffocates, blocks view
     * or conducts redstone, and pistons pop it.
     */
    public static final Block SKYWOOD_LEAVES = register("skywood_leaves", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(0.2f)
                    .sound(DuskSounds.PLANT_SOUNDS).noOcclusion().isValidSpawn((s, l, p, e) -> false)
                    .isSuffocating((s, l, p) -> false).isViewBlocking((s, l, p, b) -> false)
                    .ignitedByLava().pushReaction(PushReaction.POPPED).isRedstoneConductor((s, l, p) -> false), true);

    // ---------- Plants ----------
    public static final Block DUSK_TUFT = register("dusk_tuft", TallGrassBlock::new,
            plant(MapColor.PLANT), true);
    /**
     * The mob effect and float value are passed to FlowerBlock; duskbell also gives off light
     * level 4.
     */
    public static final Block SUNBLOOM = register("sunbloom",
            p -> new FlowerBlock(MobEffects.SATURATION, 0.35f, p),
            plant(MapColor.COLOR_ORANGE), true);
    public static final Block DUSKBELL = register("duskbell",
            p -> new FlowerBlock(MobEffects.NIGHT_VISION, 5.0f, p),
            plant(MapColor.COLOR_PURPLE).lightLevel(s -> 4), true);
    /**
     * Replaceable, walk-through and broken instantly, like the plants, but uses its own block
     * class and no random offset.
     */
    public static final Block SKY_VINES = register("sky_vines", SkyVinesBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).replaceable().noCollision().instabreak()
                    .sound(DuskSounds.PLANT_SOUNDS).pushReaction(PushReaction.POPPED), true);

    // ---------- Cascade (no item) ----------
    public static final Block CASCADE = register("cascade", CascadeBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.WATER).noCollision().strength(-1.0f, 3_600_000f)
                    .noLootTable().noOcclusion().sound(SoundType.EMPTY).pushReaction(PushReaction.IMMOVEABLE)
                    .isViewBlocking((s, l, p, b) -> false), false);

    // ---------- Lanterns ----------
    public static final Block SKY_LANTERN = register("sky_lantern", LanternBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).forceSolidOn().strength(3.5f)
                    .sound(DuskSounds.LANTERN_SOUNDS).lightLevel(s -> 15).noOcclusion().pushReaction(PushReaction.POPPED), true);

    // ---------- Duskstone ----------
    public static final Block DUSKSTONE = register("duskstone", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(3.0f, 9.0f)
                    .sound(DuskSounds.SKYSTONE_SOUNDS).requiresCorrectToolForDrops().lightLevel(s -> 3), true);

    // ---------- Portal and bell ----------
    public static final Block DUSK_PORTAL = register("dusk_portal", DuskPortalBlock::new,
            BlockBehaviour.Properties.of().noCollision().strength(-1.0f).sound(SoundType.GLASS)
                    .lightLevel(s -> 12).pushReaction(PushReaction.IMMOVEABLE).noLootTable(), false);
    /**
     * Strength -1 makes it unbreakable by mining, and the huge resistance resists explosions, yet
     * unlike the portal it still gets an item.
     */
    public static final Block WHALE_BELL = register("whale_bell", WhaleBellBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).strength(-1.0f, 3_600_000f)
                    .sound(SoundType.ANVIL).lightLevel(s -> 10).noOcclusion(), true);

    // ---------- Property helpers ----------
    private static BlockBehaviour.Properties props(MapColor color, float hardness, SoundType sound) {
        // A single strength value sets both hardness and resistance.
        return BlockBehaviour.Properties.of().mapColor(color).strength(hardness).sound(sound);
    }

    private static BlockBehaviour.Properties stone(MapColor color, float hardness) {
        // Fixes resistance at 6.0 and requires the correct tool, so a block breaks without
        // dropping when mined by hand.
        return BlockBehaviour.Properties.of().mapColor(color).strength(hardness, 6.0f)
                .sound(DuskSounds.SKYSTONE_SOUNDS).requiresCorrectToolForDrops();
    }

    private static BlockBehaviour.Properties cluster(MapColor color, int light) {
        // Force-solid and non-occluding, broken at 1.5 hardness, and popped rather than pushed by
        // pistons.
        return BlockBehaviour.Properties.of().mapColor(color).forceSolidOn().noOcclusion()
                .sound(DuskSounds.GLIMMER_SOUNDS).strength(1.5f).lightLevel(s -> light).pushReaction(PushReaction.POPPED);
    }

    private static BlockBehaviour.Properties plant(MapColor color) {
        // The XZ offset shifts each plant horizontally by an amount derived from its position, so
        // neighbouring plants do not line up.
        return BlockBehaviour.Properties.of().mapColor(color).replaceable().noCollision().instabreak()
                .sound(DuskSounds.PLANT_SOUNDS).offsetType(BlockBehaviour.OffsetType.XZ).pushReaction(PushReaction.POPPED);
    }

    /**
     * Registers one block and, when createItem is true, a block item under the same id. Returns
     * the registered block so it can be stored in a field.
     */
    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory,
                                  BlockBehaviour.Properties settings, boolean createItem) {
        ResourceKey<Block> blockKey = ResourceKey.create(Registries.BLOCK, Norrovo.id(name));
        // The block key is set on the properties before the factory runs, because the block is
        // built from those properties.
        Block block = Registry.register(BuiltInRegistries.BLOCK, blockKey, factory.apply(settings.setId(blockKey)));
        ALL.add(block);
        if (createItem) {
            ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, Norrovo.id(name));
            // The item takes its display name from the block's translation key instead of its own
            // item key.
            BlockItem item = new BlockItem(block, new Item.Properties().setId(itemKey).useBlockDescriptionPrefix());
            // Puts this item in Item.BY_BLOCK, which is what asItem uses; Quests counts
            // DUSKSTONE.asItem(), so that lookup depends on this mapping.
            item.registerBlocks(Item.BY_BLOCK, item);
            Registry.register(BuiltInRegistries.ITEM, itemKey, item);
            WITH_ITEMS.add(block);
        }
        return block;
    }

    /**
     * Empty on purpose; calling it loads the class, which runs every register call above.
     */
    public static void init() {}
}
