/*
 * Turns the island layout into blocks for one chunk at a time, plus the vanilla height and column
 * queries. buildTerrain wraps the chunk in a ChunkSinkImpl and calls generate. generate runs a
 * fixed order of passes over the islands near the chunk: rock columns, glimmer caves, cascades,
 * surface plants and vines, trees, then bridges and ruins. Later passes read what earlier ones
 * wrote through the Sink, so reordering them changes the result. Chests go through a separate
 * path: the sink ignores them, and applyBiomeDecoration places them later through the level.
 * getBaseHeight and getBaseColumn answer from IslandLayout directly and never run the passes.
 */
package dev.norrovo.world;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.norrovo.registry.DuskBlocks;
import dev.norrovo.util.Noise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jspecify.annotations.Nullable;

/**
 * Norrovo's terrain generator.  The entire geography is defined by {@link IslandLayout}; this class
 * turns that data into blocks, one 16x16 chunk at a time, through a common {@link Sink}.  It also
 * places the set pieces (ruins, bridges) and the loot chests that travel with them, and reports base
 * height/columns to vanilla.
 */
public class IslandChunkGenerator extends ChunkGenerator {
    /**
     * The serialised form holds only the biome, and decoding rebuilds the generator through the
     * constructor, so that one holder is all the state the generator persists.
     */
    public static final MapCodec<IslandChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(Biome.CODEC.fieldOf("biome").forGetter(gen -> gen.biome))
            .apply(instance, instance.stable(IslandChunkGenerator::new)));
    private final Holder<Biome> biome;

    public IslandChunkGenerator(Holder<Biome> biome) {
        // FixedBiomeSource reports this same biome at every position, so the realm has one biome.
        super(new FixedBiomeSource(biome));
        this.biome = biome;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        // Returning CODEC lets the generator be written out and read back with the dimension.
        return CODEC;
    }

    // ===== materials =========================================================

    private static BlockState S(Block b) {
        // Shorthand used throughout for a block's default state.
        return b.defaultBlockState();
    }

    /**
     * Shared states that the sink returns for out-of-range reads and the cave carver writes.
     */
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState WATER = Blocks.WATER.defaultBlockState();

    /**
     * Stratum rock for flanks and caps, banded along lightly tilted, gently curving strata planes.  The
     * band index advances with height so each island reads as stacked geologic beds.
     */
    private static BlockState strata(IslandLayout.Island is, int x, int y, int z) {
        // tilt shifts y by two sinusoids in x and z plus noise, so band boundaries are wavy
        // surfaces rather than flat planes.
        int s = is.seed();
        float tilt = 2.2f * (float) Math.sin(x * 0.045 + s) + 1.8f * (float) Math.cos(z * 0.038 + s * 0.7)
                + 1.2f * Noise.value2(x * 0.1f, z * 0.1f, s + 9);
        // Beds are 3 or 4 blocks thick by seed parity; a negative odd seed gives -1 here, making
        // them 2 thick.
        int thick = 3 + (s % 2);
        // floorDiv keeps bands even below zero. Example: y 70, tilt 2.4 rounds to 72, and with
        // thick 3 that is band 24, shared by every shifted height from 72 to 74.
        int band = Math.floorDiv(Math.round(y + tilt), thick);
        // r depends only on band and seed, so a whole bed gets one rock type across the island.
        float r = Noise.rand(band, 0, 0, s * 7 + 3);

        // The thresholds are cumulative cut points; for a needle, r 0.5 falls between 0.4 and 0.7
        // and gives ochre.
        return switch (is.style()) {
            case NEEDLE, NEEDLE_BASE -> r < 0.4f ? S(DuskBlocks.PALE_STRATA)
                    : r < 0.7f ? S(DuskBlocks.OCHRE_STRATA)
                    : r < 0.85f ? S(DuskBlocks.RUST_STRATA) : S(DuskBlocks.SKYSTONE);
            case GLIMMER, WILD_CRYSTAL -> r < 0.35f ? S(DuskBlocks.SLATE_STRATA)
                    : r < 0.65f ? S(DuskBlocks.SKYSTONE)
                    : r < 0.8f ? S(DuskBlocks.GLIMMERSTONE) : S(DuskBlocks.RUST_STRATA);
            case SUMMIT -> r < 0.35f ? S(DuskBlocks.PALE_STRATA)
                    : r < 0.65f ? S(DuskBlocks.SKYSTONE)
                    : r < 0.82f ? S(DuskBlocks.SLATE_STRATA) : S(DuskBlocks.OCHRE_STRATA);
            case STEP -> S(DuskBlocks.SKYSTONE);
            default -> r < 0.28f ? S(DuskBlocks.OCHRE_STRATA)
                    : r < 0.46f ? S(DuskBlocks.RUST_STRATA)
                    : r < 0.62f ? S(DuskBlocks.PALE_STRATA)
                    : r < 0.84f ? S(DuskBlocks.SKYSTONE) : S(DuskBlocks.SLATE_STRATA);
        };
    }

    /** True when this style wears a turf cap rather than exposed stone. */
    private static boolean grassy(IslandLayout.Style s) {
        // NEEDLE_BASE counts as grassy here, although trees() still skips it.
        return s != IslandLayout.Style.STEP && s != IslandLayout.Style.NEEDLE;
    }

    // ===== terrain ===========================================================

    @Override
    public CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender, RandomState randomState,
                                                       StructureManager structureManager, BiomeManager biomeManager,
                                                       @Nullable WorldGenRegion carverBiomeRegion,
                                                       Set<Holder<Biome>> possibleBiomes) {
        // The sink keeps writes inside this chunk, so generate can aim at cells past the edge
        // without spilling.
        ChunkSinkImpl sink = new ChunkSinkImpl(chunk, null);
        generate(sink, chunk.getPos().getMinBlockX(), chunk.getPos().getMinBlockZ());
        // All work is done synchronously before the future is returned, already complete.
        return CompletableFuture.completedFuture(chunk);
    }

    /**
     * Builds one chunk's worth of the realm into {@code sink} (world-coordinate origin {@code minX/minZ}).
     * Works against any {@link Sink}, not only a chunk.  Everything here is deterministic in world
     * position, so filling many chunks gives a glued-together landscape.
     */
    public static void generate(Sink sink, int minX, int minZ) {
        // Inclusive last block coordinates of the 16-wide chunk.
        int maxX = minX + 15;
        int maxZ = minZ + 15;

        // The query box is widened by 8 blocks on each side so that islands beside the chunk can
        // still reach in with caves, falls and trees.
        List<IslandLayout.Island> islands = IslandLayout.islandsNear(minX - 8, minZ - 8, maxX + 8, maxZ + 8);
        // Every island's rock goes down before any carving, so later passes see finished columns;
        // where islands overlap, the later island in the list overwrites shared cells.
        for (IslandLayout.Island is : islands) {
            terrain(sink, is, minX, minZ);
        }
        // Hollow out the glimmer caves before laying down cascades.
        for (IslandLayout.Island is : islands) {
            if (is.style() == IslandLayout.Style.GLIMMER) {
                glimmerCave(sink, is, minX, minZ, 1f);
            }
            if (is.style() == IslandLayout.Style.WILD_CRYSTAL && is.radius() > 12f) {
                glimmerCave(sink, is, minX, minZ, 0.6f);
            }
        }
        // Falls come after the caves, so a fall through a grotto fills the carved air instead of
        // being carved back out.
        cascades(sink, islands, minX, minZ);
        // Decorate + forest islands, then set pieces on top.
        for (IslandLayout.Island is : islands) {
            // Plants go in before trees. Leaves only fill air, so plants under a canopy remain,
            // while a trunk base replaces any plant on its spot.
            decorate(sink, is, minX, minZ);
        }
        for (IslandLayout.Island is : islands) {
            trees(sink, is, minX, minZ);
        }
        // Every bridge in the layout is offered to each chunk; with ChunkSinkImpl, writes outside
        // the chunk are dropped.
        for (IslandLayout.Bridge b : IslandLayout.BRIDGES) {
            Bridges.build(sink, b, minX, minZ);
        }
        // Ruins are last, so they overwrite terrain, plants and trees.
        Ruins.build(sink, minX, minZ);
    }

    private static void terrain(Sink sink, IslandLayout.Island is, int minX, int minZ) {
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int x = minX + lx;
                int z = minZ + lz;
                // IslandLayout.NONE marks a column this island does not cover; any other value packs
                // the top and bottom heights that top()/bottom() unpack.
                long col = IslandLayout.column(is, x, z);
                if (col == IslandLayout.NONE) {
                    continue;
                }
                int top = IslandLayout.top(col);
                int bottom = IslandLayout.bottom(col);
                // soil depth under the turf: two or three blocks, jittered for an uneven pelt
                int soil = 2 + (Noise.hash2(x, z, is.seed()) & 1);
                boolean grass = grassy(is.style());
                // Both ends are inclusive, so a column is top - bottom + 1 blocks tall.
                for (int y = bottom; y <= top; y++) {
                    int fromTop = top - y;
                    BlockState st;
                    // The turf and soil checks come before the moss and strata choice, so on
                    // grassy islands they win even on very short columns.
                    if (grass && fromTop == 0) {
                        st = S(DuskBlocks.DUSK_GRASS);
                    } else if (grass && fromTop <= soil) {
                        st = S(DuskBlocks.DUSK_SOIL);
                    } else {
                        // a sparse dressing of moss where the flank meets the belly
                        if (y - bottom < 2 && Noise.rand(x, y, z, is.seed()) < 0.5f) {
                            st = S(DuskBlocks.MOSSY_SKYSTONE);
                        } else {
                            st = strata(is, x, y, z);
                        }
                    }
                    // STEP is not grassy, so this replaces the strata block on its top face.
                    if (is.style() == IslandLayout.Style.STEP && fromTop == 0) {
                        st = S(DuskBlocks.MOSSY_SKYSTONE_BRICKS);
                    }
                    // patchy moss on the bare stone pinnacle of a needle
                    if (is.style() == IslandLayout.Style.NEEDLE && fromTop == 0 && Noise.rand(x, y, z, 5) < 0.6f) {
                        st = S(DuskBlocks.MOSSY_SKYSTONE);
                    }
                    sink.set(x, y, z, st);
                }
            }
        }
    }

    /**
     * A partly water-filled grotto hollowed out of the rock, its walls studded with glimmer crystal.
     * Carved by a 3-D domain test so the chamber has a lobed, irregular skin.
     */
    private static void glimmerCave(Sink sink, IslandLayout.Island is, int minX, int minZ, float scale) {
        // The chamber is an ellipsoid centred at cy with radii rx, ry, rz. Example: top 120 at
        // scale 1 gives cy 105 and ry 10; at 0.6, cy 111 and ry 6, while the horizontal radii stay
        // the same.
        float cy = is.top() - 15f * scale;          // sunken beneath the crown
        float rx = is.radius() * 0.62f;
        float ry = 10f * scale;
        float rz = is.radius() * 0.55f;
        int s = is.seed();
        // the cells hollowed out here, so the crystal field below grows only inside the cave
        Set<BlockPos> carved = new HashSet<>();
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int x = minX + lx;
                int z = minZ + lz;
                float dx = (x + 0.5f - is.cx()) / rx;
                float dz = (z + 0.5f - is.cz()) / rz;
                // The bound is 1.8 rather than 1 so the noise term can push the chamber wall past
                // the plain ellipse.
                if (dx * dx + dz * dz > 1.8f) {
                    continue;
                }
                // Padding of 4 beyond ry leaves room for the noisy skin above and below.
                for (int y = (int) (cy - ry - 4); y <= (int) (cy + ry + 4); y++) {
                    float dy = (y + 0.5f - cy) / ry;
                    float d = dx * dx + dy * dy + dz * dz;
                    // f is below 0 inside the chamber; the fbm term moves the boundary up to 0.38
                    // times the noise, giving the lobes.
                    float f = d - 1f + 0.38f * Noise.fbm3(x * 0.09f, y * 0.12f, z * 0.09f, s + 13, 3);
                    // a passage opening out one side of the grotto
                    float tx = (x + 0.5f - is.cx()) / is.radius();
                    float ty = (y + 0.5f - (is.top() - 12f * scale)) / 2.6f;
                    float tz = (z + 0.5f - is.cz() - 4f) / 2.6f;
                    boolean tunnel = tx > 0.2f && tx < 1.3f && ty * ty + tz * tz < 1f;
                    BlockState cur = sink.get(x, y, z);
                    // Only existing rock is touched, so the cave never writes glimmer walls or
                    // water into open sky beside the island.
                    if (cur.isAir()) {
                        continue;
                    }
                    if (f < 0f || tunnel) {
                        // flood the lower sunken room; air in the upper chamber
                        boolean floor = y < cy - ry * 0.55f && f < -0.15f;
                        sink.set(x, y, z, floor && y < cy - ry * 0.7f ? WATER : AIR);
                        // Both water and air cells are recorded; the crystal pass then also
                        // requires air, so water cells never grow clusters.
                        carved.add(new BlockPos(x, y, z));
                    } else if (f < 0.42f) {
                        // chamber wall: thick glimmerstone shell
                        float r = Noise.rand(x, y, z, s + 21);
                        // r below 0.06 gives crystal, 0.06 to 0.09 teal crystal, and the rest
                        // glimmerstone.
                        BlockState wall = r < 0.06f ? S(DuskBlocks.GLIMMER_CRYSTAL)
                                : r < 0.09f ? S(DuskBlocks.TEAL_GLIMMER_CRYSTAL)
                                : S(DuskBlocks.GLIMMERSTONE);
                        sink.set(x, y, z, wall);
                    }
                }
            }
        }
        // Then erupt a sparse crystal field up out of the floor and down off the roof.
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int x = minX + lx;
                int z = minZ + lz;
                // The set is built fresh on every call, so only cells carved while filling this
                // chunk can grow clusters.
                for (int y = (int) (cy - ry - 3); y <= (int) (cy + ry + 3); y++) {
                    BlockState here = sink.get(x, y, z);
                    if (!here.isAir() || !carved.contains(new BlockPos(x, y, z))) {
                        continue;
                    }
                    float r = Noise.rand(x, y, z, s + 33);
                    // Cells at r up to 0.22 can sprout from the floor, but ceiling growths need r
                    // under 0.12, so roofs are sparser.
                    if (r > 0.22f) {
                        continue;
                    }
                    BlockState below = sink.get(x, y - 1, z);
                    BlockState above = sink.get(x, y + 1, z);
                    boolean teal = Noise.rand(x, y, z, s + 34) < 0.4f;
                    Block cluster = teal ? DuskBlocks.TEAL_GLIMMER_CLUSTER : DuskBlocks.GLIMMER_CLUSTER;
                    // growing up from glimmerstone floor / hanging from a ceiling (amethyst-cluster pattern)
                    if (below.is(DuskBlocks.GLIMMERSTONE) || below.is(DuskBlocks.GLIMMER_CRYSTAL)) {
                        sink.set(x, y, z, cluster.defaultBlockState().setValue(AmethystClusterBlock.FACING, Direction.UP));
                    } else if (above.is(DuskBlocks.GLIMMERSTONE) && r < 0.12f) {
                        sink.set(x, y, z, cluster.defaultBlockState().setValue(AmethystClusterBlock.FACING, Direction.DOWN));
                    }
                }
            }
        }
    }

    /**
     * Waterfalls: a column of cascade blocks falling from each source down to y 50, plus a short water
     * channel traced from the source toward the centre of the island it belongs to.
     */
    private static void cascades(Sink sink, List<IslandLayout.Island> islands, int minX, int minZ) {
        // Copied so the procedural falls added below do not change the shared CASCADES list.
        List<IslandLayout.Cascade> all = new ArrayList<>(IslandLayout.CASCADES);
        // procedural cascades off wild-falls islands
        for (IslandLayout.Island is : islands) {
            if (is.style() == IslandLayout.Style.WILD_FALLS) {
                // The seed picks an angle in radians up to 6.27; e.g. seed 1000 gives 372 and 3.72
                // rad. A negative seed gives a negative angle, which cos and sin accept.
                double a = (is.seed() % 628) / 100.0;
                // Starts half a block beyond the rim radius measured at the island centre, in the
                // chosen direction.
                int x = (int) Math.floor(is.cx() + Math.cos(a) * (IslandLayout.rimRadius(is, is.cx(), is.cz()) + 0.5));
                int z = (int) Math.floor(is.cz() + Math.sin(a) * (IslandLayout.rimRadius(is, is.cx(), is.cz()) + 0.5));
                // walk outward until past the rim
                for (int k = 0; k < 6; k++) {
                    long c = IslandLayout.column(is, x, z);
                    if (c == IslandLayout.NONE) break;
                    x += (int) Math.round(Math.cos(a));
                    z += (int) Math.round(Math.sin(a));
                }
                // A procedural fall starts at the island's top height.
                all.add(new IslandLayout.Cascade(x, z, is.top()));
            }
        }
        for (IslandLayout.Cascade c : all) {
            // The chunk spans minX to minX + 15; the window adds 6 on each side so a source just
            // outside can still send its channel, up to 5 steps long, into this chunk.
            if (c.x() < minX - 6 || c.x() > minX + 21 || c.z() < minZ - 6 || c.z() > minZ + 21) {
                continue;
            }
            // carve the fall
            for (int y = c.top(); y >= 50; y--) {
                BlockState at = sink.get(c.x(), y, c.z());
                // fill open air, and always the top two blocks so the fall has a clean start
                if (at.isAir() || y >= c.top() - 1) {
                    sink.set(c.x(), y, c.z(), S(DuskBlocks.CASCADE));
                }
            }
            // find the island the cascade belongs to, preferring the main islands
            IslandLayout.Island owner = null;
            // Uses a square test with half-width 1.5 radii; the whole list is scanned, so the last
            // matching island wins.
            for (IslandLayout.Island is : IslandLayout.MAIN) {
                if (Math.abs(is.cx() - c.x()) < is.radius() * 1.5 && Math.abs(is.cz() - c.z()) < is.radius() * 1.5) {
                    owner = is;
                }
            }
            // Falls near no main island fall back to the islands found near this chunk.
            if (owner == null) {
                for (IslandLayout.Island is : islands) {
                    if (Math.abs(is.cx() - c.x()) < is.radius() * 1.5 && Math.abs(is.cz() - c.z()) < is.radius() * 1.5) {
                        owner = is;
                    }
                }
            }
            if (owner == null) {
                continue;
            }
            // step toward the owner's centre, laying water while the ground stays at the cascade's level
            double ux = owner.cx() - c.x();
            double uz = owner.cz() - c.z();
            double len = Math.sqrt(ux * ux + uz * uz);
            ux /= len;
            uz /= len;
            // Up to five steps; columns the owner does not cover are skipped without stopping, and
            // the first column whose top differs from the fall's height ends the channel.
            for (int k = 1; k <= 5; k++) {
                // The 0.5 offset measures from the middle of the source block.
                int x = (int) Math.floor(c.x() + 0.5 + ux * k);
                int z = (int) Math.floor(c.z() + 0.5 + uz * k);
                long col = IslandLayout.column(owner, x, z);
                if (col == IslandLayout.NONE) {
                    continue;
                }
                int top = IslandLayout.top(col);
                if (top != c.top()) {
                    break;
                }
                // Water takes the place of the top block, so the channel lies flush with the
                // ground.
                sink.set(x, top, z, WATER);
            }
        }
    }

    private static void decorate(Sink sink, IslandLayout.Island is, int minX, int minZ) {
        int s = is.seed();
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int x = minX + lx;
                int z = minZ + lz;
                long col = IslandLayout.column(is, x, z);
                if (col == IslandLayout.NONE) {
                    continue;
                }
                int top = IslandLayout.top(col);
                int bottom = IslandLayout.bottom(col);
                // surface plants
                if (sink.get(x, top, z).is(DuskBlocks.DUSK_GRASS) && sink.get(x, top + 1, z).isAir()) {
                    float r = Noise.rand(x, top, z, s + 41);
                    // meadow scales all three thresholds. At meadow 1, r under 0.34 gives a tuft,
                    // up to 0.40 a sunbloom and up to 0.43 a duskbell; at meadow 0.5 every cut
                    // point halves.
                    float meadow = 0.5f + 0.5f * Noise.value2(x * 0.08f, z * 0.08f, s + 42);
                    if (r < 0.34f * meadow) {
                        sink.set(x, top + 1, z, S(DuskBlocks.DUSK_TUFT));
                    } else if (r < 0.40f * meadow) {
                        sink.set(x, top + 1, z, S(DuskBlocks.SUNBLOOM));
                    } else if (r < 0.43f * meadow) {
                        sink.set(x, top + 1, z, S(DuskBlocks.DUSKBELL));
                    }
                }
                // skyvines dripping from undersides, longer on larger islands
                if (!sink.get(x, bottom, z).isAir()) {
                    float v = Noise.rand(x, bottom, z, s + 43);
                    if (v < 0.16f) {
                        // Length is 1 plus the truncated product. Example: radius 15 and a draw of
                        // 0.5 give 1 + 4 = 5 blocks.
                        int len = 1 + (int) (Noise.rand(x, bottom, z, s + 44) * (is.radius() > 12f ? 9 : 4));
                        // Stops at the first non-air cell so vines never overwrite another island
                        // below.
                        for (int k = 1; k <= len && sink.get(x, bottom - k, z).isAir(); k++) {
                            sink.set(x, bottom - k, z, S(DuskBlocks.SKY_VINES));
                        }
                    }
                }
            }
        }
    }

    private static void trees(Sink sink, IslandLayout.Island is, int minX, int minZ) {
        // STEP, NEEDLE and NEEDLE_BASE get no trees.
        if (!grassy(is.style()) || is.style() == IslandLayout.Style.NEEDLE_BASE) {
            return;
        }
        int count = switch (is.style()) {
            case LANTERN -> 5;
            case OCHRE -> 3;
            case SUMMIT -> 3;
            case HEARTH -> 4;
            case FALLWATER -> 3;
            case GLIMMER -> 4;
            // Truncated, so radius 20 gives 3 trees and any radius under 6 gives none.
            default -> (int) (is.radius() / 6f);
        };
        // Seeded from the island, so every chunk replays the same placements. All draws for a tree
        // happen before the skip checks, so skipping one tree does not shift the values of the
        // next.
        RandomSource rand = RandomSource.createThreadLocalInstance(is.seed() * 31L + 7L);
        for (int i = 0; i < count; i++) {
            double a = rand.nextDouble() * Math.PI * 2;
            // Trees stand between 0.25 and 0.70 of the radius from the centre.
            double r = is.radius() * (0.25 + rand.nextDouble() * 0.45);
            int x = (int) Math.round(is.cx() + Math.cos(a) * r);
            int z = (int) Math.round(is.cz() + Math.sin(a) * r);
            // Trunks are 4 to 6 blocks; crowns range from 2.2 up to 3.4.
            int h = 4 + rand.nextInt(3);
            float crown = 2.2f + rand.nextFloat() * 1.2f;
            int treeSeed = rand.nextInt();
            if (Ruins.keepClear(x, z)) {
                continue;
            }
            // only plant where the chunk we're filling is actually in reach
            if (x + 5 < minX || x - 5 > minX + 15 || z + 5 < minZ || z - 5 > minZ + 15) {
                continue;
            }
            // Ground comes from the layout, not the sink, so the spot is not rechecked after caves
            // or channels.
            long col = IslandLayout.column(is, x, z);
            if (col == IslandLayout.NONE) {
                continue;
            }
            int ground = IslandLayout.top(col);
            tree(sink, x, ground + 1, z, h, crown, treeSeed);
        }
    }

    /** One Skywood tree: trunk, a noisy rounded canopy, a couple of side branches and a leaf skirt. */
    public static void tree(Sink sink, int x, int y, int z, int h, float crown, int seed) {
        // Builds a tree with its trunk starting at y, using only sink reads and writes, so it
        // works with any Sink.
        BlockState log = S(DuskBlocks.SKYWOOD_LOG);
        BlockState leaves = S(DuskBlocks.SKYWOOD_LEAVES);
        for (int k = 0; k < h; k++) {
            sink.set(x, y + k, z, log);
        }
        // The crown centre sits one block above the last trunk log at y + h - 1.
        int cy = y + h;
        // The scan cube reaches crown rounded up plus one; crown 2.2 gives r 4, a 9 by 9 by 9
        // block.
        int r = (int) Math.ceil(crown) + 1;
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Vertical offsets count 1.6 times in the distance, flattening the canopy; dy
                    // 2 contributes 6.4 against 4 for dx 2.
                    float d = (float) Math.sqrt(dx * dx + dy * dy * 1.6f + dz * dz);
                    float bump = 0.7f * Noise.value3((x + dx) * 0.6f, (cy + dy) * 0.6f, (z + dz) * 0.6f, seed);
                    // Leaves only fill air, so existing trunks, other trees and terrain are kept.
                    if (d <= crown + bump && sink.get(x + dx, cy + dy, z + dz).isAir()) {
                        sink.set(x + dx, cy + dy, z + dz, leaves);
                    }
                }
            }
        }
        // Runs after the canopy, replacing the leaf at the centre so the trunk continues into the
        // crown.
        sink.set(x, cy, z, log);
        // short horizontal side branches just below the crown centre
        if ((seed & 1) == 0) sink.set(x + 1, cy - 1, z, S(DuskBlocks.SKYWOOD_LOG).setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
        if ((seed & 2) == 0) sink.set(x, cy - 1, z - 1, S(DuskBlocks.SKYWOOD_LOG).setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z));
        // leaf skirt: scatter leaves beneath the crown's edge
        for (int k = 0; k < 6; k++) {
            // Each offset's magnitude is at most r, keeping the skirt under the canopy's
            // footprint.
            int dx = (Noise.hash(seed, k, 1, 3) % (r + 1));
            int dz = (Noise.hash(seed, k, 2, 3) % (r + 1));
            // The same level for all six tries; crown 3 gives ceil 1.8 = 2, so the skirt hangs at
            // cy - 3.
            int yy = cy - (int) Math.ceil(crown * 0.6f) - 1;
            // A skirt leaf is only hung directly under an existing leaf and only into air.
            if (sink.get(x + dx, yy + 1, z + dz).is(DuskBlocks.SKYWOOD_LEAVES) && sink.get(x + dx, yy, z + dz).isAir()) {
                sink.set(x + dx, yy, z + dz, leaves);
            }
        }
    }

    // ===== decoration + structures ===========================================

    @Override
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        // The level is available here, unlike in buildTerrain, so chests can get block entities
        // and loot tables.
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        for (Ruins.ChestSpot c : Ruins.chestsIn(minX, minZ)) {
            BlockPos pos = new BlockPos(c.x(), c.y(), c.z());
            // Flag 2 sends the change to clients without neighbour updates.
            level.setBlock(pos, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, c.facing()), 2);
            // The loot id is norrovo:chests/ followed by the spot's loot name.
            ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE,
                    Identifier.fromNamespaceAndPath("norrovo", "chests/" + c.loot()));
            // Stores the table and a random seed on the chest's block entity.
            RandomizableContainer.setBlockEntityLootTable(level, level.getRandom(), pos, key);
        }
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
    }

    @Override
    public int getGenDepth() {
        // The vertical span matches IslandLayout's, the same range the sink accepts.
        return IslandLayout.HEIGHT;
    }

    @Override
    public int getSeaLevel() {
        return -64;                // there is no ocean; keep it under the world
    }

    @Override
    public int getMinY() {
        return IslandLayout.MIN_Y;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState) {
        // A negative ground value means no island at this column, reported as the world floor;
        // otherwise one above the top, e.g. ground 80 gives 81. Every heightmap type gets the same
        // answer.
        int g = IslandLayout.groundAt(x, z);
        return g < 0 ? heightAccessor.getMinY() : g + 1;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor heightAccessor, RandomState randomState) {
        // One entry per level of the accessor, indexed from its minimum Y.
        BlockState[] states = new BlockState[heightAccessor.getHeight()];
        Arrays.fill(states, AIR);
        // A single-point query box returns just the islands that can cover this column.
        for (IslandLayout.Island is : IslandLayout.islandsNear(x, z, x, z)) {
            long c = IslandLayout.column(is, x, z);
            if (c == IslandLayout.NONE) {
                continue;
            }
            for (int y = IslandLayout.bottom(c); y <= IslandLayout.top(c); y++) {
                int i = y - heightAccessor.getMinY();
                // Cells outside the accessor's range are ignored.
                if (i >= 0 && i < states.length) {
                    // Only solidity is reported: every covered cell is skystone, and turf, caves
                    // and plants are not modelled.
                    states[i] = S(DuskBlocks.SKYSTONE);
                }
            }
        }
        return new NoiseColumn(heightAccessor.getMinY(), states);
    }

    @Override
    public void addDebugScreenInfo(List<String> result, RandomState randomState, BlockPos feetPos, SamplerContext samplerContext) {
        result.add("Norrovo islands");
    }

    // ===== sink ==============================================================

    /** Writes straight into a {@link ChunkAccess}. */
    static final class ChunkSinkImpl implements Sink {
        private final ChunkAccess chunk;
        private final int minX;
        private final int minZ;
        private final Heightmap ocean;
        private final Heightmap surface;
        /**
         * One mutable position reused by every get and set instead of allocating.
         */
        private final BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();

        ChunkSinkImpl(ChunkAccess chunk, Object unused) {
            this.chunk = chunk;
            this.minX = chunk.getPos().getMinBlockX();
            this.minZ = chunk.getPos().getMinBlockZ();
            // Heightmaps are fetched unprimed and updated on every set, so the worldgen heightmaps
            // follow the terrain.
            this.ocean = chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.OCEAN_FLOOR_WG);
            this.surface = chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.WORLD_SURFACE_WG);
        }

        @Override
        public boolean contains(int x, int z) {
            // Half-open bounds: minX through minX + 15.
            return x >= minX && x < minX + 16 && z >= minZ && z < minZ + 16;
        }

        @Override
        public void set(int x, int y, int z, BlockState state) {
            // Writes outside this chunk or the layout's height range are dropped, which is why the
            // passes can write freely past edges.
            if (!contains(x, z) || y < IslandLayout.MIN_Y || y >= IslandLayout.MIN_Y + IslandLayout.HEIGHT) {
                return;
            }
            // Flag 0: no updates during generation.
            chunk.setBlockState(mp.set(x, y, z), state, 0);
            // & 15 gives local coordinates even for negatives, since chunk origins are multiples
            // of 16: x -17 in the chunk at -32 maps to 15.
            ocean.update(x & 15, y, z & 15, state);
            surface.update(x & 15, y, z & 15, state);
        }

        @Override
        public BlockState get(int x, int y, int z) {
            if (!contains(x, z) || y < IslandLayout.MIN_Y || y >= IslandLayout.MIN_Y + IslandLayout.HEIGHT) {
                // Cells outside read as air, so passes treat neighbouring chunks as empty.
                return AIR;
            }
            return chunk.getBlockState(mp.set(x, y, z));
        }

        @Override
        public void chest(int x, int y, int z, Direction facing, String lootTable) {
            // Chests are placed in applyBiomeDecoration, where the level is available.
        }
    }

    /**
     * Sets only the facing; other stair properties keep their defaults.
     */
    public static BlockState stair(Block block, Direction facing) {
        return block.defaultBlockState().setValue(StairBlock.FACING, facing);
    }

    /**
     * true gives the upper half slab, false the lower.
     */
    public static BlockState slab(Block block, boolean top) {
        return block.defaultBlockState().setValue(SlabBlock.TYPE, top ? SlabType.TOP : SlabType.BOTTOM);
    }
}
