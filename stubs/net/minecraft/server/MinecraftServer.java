// Stand-in for Minecraft's server: tick count, player list, the overworld and every data/*/dimension/*.json level.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private int tickCount;

    /** Builds the overworld (flat) and one level per dimension JSON on the classpath. */
    public MinecraftServer() {
        // Here the overworld always uses the flat generator below with a fixed -64 to 320 range,
        // instead of the generator and dimension type from the world's settings as in Minecraft.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, new FlatGenerator(), -64, 384));
        for (Identifier id : findDimensions()) {
            JsonObject dim = readJson("data/" + id.getNamespace() + "/dimension/" + id.getPath() + ".json");
            JsonObject genJson = dim.getAsJsonObject("generator");
            Identifier genType = Identifier.parse(genJson.get("type").getAsString());
            MapCodec<? extends ChunkGenerator> codec = BuiltInRegistries.CHUNK_GENERATOR.getValue(genType);
            if (codec == null) throw new IllegalStateException("Unknown chunk generator " + genType + " in dimension " + id);
            ChunkGenerator gen = codec.decode(genJson);
            int minY = gen.getMinY(), height = gen.getGenDepth();
            // Only a named dimension type is looked up, and only its min_y and height are used; an
            // inline type object keeps the generator's range, whereas Minecraft decodes the full
            // dimension type.
            if (dim.has("type") && dim.get("type").isJsonPrimitive()) {
                Identifier t = Identifier.parse(dim.get("type").getAsString());
                JsonObject type = readJsonOrNull("data/" + t.getNamespace() + "/dimension_type/" + t.getPath() + ".json");
                if (type != null && type.has("min_y")) minY = type.get("min_y").getAsInt();
                if (type != null && type.has("height")) height = type.get("height").getAsInt();
            }
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
            levels.put(key, new ServerLevel(this, key, gen, minY, height));
        }
    }

    public int getTickCount() { return tickCount; }

    public PlayerList getPlayerList() { return playerList; }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }


    /** One server tick: every level ticks its entities, the tick count advances, then END_SERVER_TICK runs. */
    public void tickServer() {
        // In Minecraft the count advances before the levels tick, and Fabric's START_SERVER_TICK
        // also fires; here only END_SERVER_TICK runs, after the count advances.
        for (ServerLevel level : levels.values()) level.tick();
        tickCount++;
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /**
     * Only SERVER_STOPPED fires here, with no SERVER_STOPPING event or world saving before it as
     * in Minecraft.
     */
    public void stop() { ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this); }

    // ---- reading the dimensions from the classpath ----

    /** Ids ns:path of every data/<ns>/dimension/<path>.json in the classpath roots (directories and jars). */
    private static Set<Identifier> findDimensions() {
        Set<Identifier> out = new TreeSet<>(java.util.Comparator.comparing(Identifier::toString));
        try {
            for (URL url : Collections.list(MinecraftServer.class.getClassLoader().getResources("data"))) {
                URI uri = url.toURI();
                if ("jar".equals(uri.getScheme())) {
                    try (FileSystem fs = FileSystems.newFileSystem(uri, Map.of())) {
                        collect(fs.getPath("/data"), out);
                    } catch (java.nio.file.FileSystemAlreadyExistsException e) {
                        collect(FileSystems.getFileSystem(uri).getPath("/data"), out);
                    }
                } else {
                    collect(Path.of(uri), out);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot list the dimensions on the classpath", e);
        }
        return out;
    }

    private static void collect(Path data, Set<Identifier> out) throws IOException {
        try (Stream<Path> files = Files.walk(data)) {
            files.filter(p -> p.toString().endsWith(".json")).forEach(p -> {
                List<String> parts = new ArrayList<>();
                for (Path part : data.relativize(p)) parts.add(part.toString());
                if (parts.size() >= 3 && parts.get(1).equals("dimension")) {
                    String path = String.join("/", parts.subList(2, parts.size()));
                    out.add(Identifier.fromNamespaceAndPath(parts.get(0), path.substring(0, path.length() - 5)));
                }
            });
        }
    }

    private static JsonObject readJsonOrNull(String path) {
        try (InputStream in = MinecraftServer.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }

    private static JsonObject readJson(String path) {
        JsonObject o = readJsonOrNull(path);
        if (o == null) throw new IllegalStateException("Missing " + path);
        return o;
    }

    /** The overworld's plain generator: three stone layers from the bottom, then grass at y -61. */
    static final class FlatGenerator extends ChunkGenerator {
        private static final MapCodec<FlatGenerator> CODEC = new MapCodec<>() {
            @Override public FlatGenerator decode(JsonObject obj) { return new FlatGenerator(); }
            @Override public void encode(FlatGenerator value, JsonObject obj) {}
        };

        FlatGenerator() { super(null); }

        private static BlockState layer(int y) {
            return y < -64 || y > -61 ? Blocks.AIR.defaultBlockState()
                    : y == -61 ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.STONE.defaultBlockState();
        }

        @Override protected MapCodec<? extends ChunkGenerator> codec() { return CODEC; }

        @Override
        public CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender, RandomState randomState,
                StructureManager structureManager, BiomeManager biomeManager, WorldGenRegion region, Set<Holder<Biome>> biomes) {
            BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) for (int y = -64; y <= -61; y++)
                chunk.setBlockState(p.set(chunk.getPos().getMinBlockX() + x, y, chunk.getPos().getMinBlockZ() + z), layer(y), 0);
            return CompletableFuture.completedFuture(chunk);
        }

        @Override public int getGenDepth() { return 384; }

        @Override public int getSeaLevel() { return -63; }

        @Override public int getMinY() { return -64; }

        @Override
        public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor h, RandomState r) { return -60; }

        @Override
        public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor h, RandomState r) {
            BlockState[] states = new BlockState[h.getHeight()];
            for (int i = 0; i < states.length; i++) states[i] = layer(h.getMinY() + i);
            return new NoiseColumn(h.getMinY(), states);
        }
    }
}
