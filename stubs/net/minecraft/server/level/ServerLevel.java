// Stand-in for Minecraft's server level: generates chunks on first use, ticks entities, records sounds and particles.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

import org.jspecify.annotations.Nullable;

public class ServerLevel extends Level {
    /** Lines for every sound played and particle burst sent by any server level; the launcher prints and clears it. */
    public static final List<String> RECORDED = new ArrayList<>();

    private final MinecraftServer server;
    private final ChunkGenerator generator;
    private final RandomState randomState = new RandomState();
    private final StructureManager structureManager = new StructureManager();
    private final BiomeManager biomeManager = new BiomeManager();
    private final ChunkSource chunkSource = new ChunkSource();
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private @Nullable BlockPos spawn;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator, int minY, int height) {
        super(dimension, false, minY, height);
        this.server = server;
        this.generator = generator;
    }

    public MinecraftServer getServer() { return server; }

    public ChunkGenerator getGenerator() { return generator; }

    public ChunkSource getChunkSource() { return chunkSource; }

    /** One tick: the game time advances and the entities tick. */
    public void tick() {
        gameTime++;
        tickEntities();
    }

    // ---- chunk generation ----

    /** The chunk with its terrain built (not yet decorated); what a generation region sees of its neighbours. */
    ChunkAccess terrainChunk(int cx, int cz) {
        ChunkAccess c = chunks.get(chunkKey(cx, cz));
        if (c == null) {
            c = new ChunkAccess(new ChunkPos(cx, cz), getMinY(), getHeight());
            chunks.put(chunkKey(cx, cz), c);
            c.status = 1;
            generator.buildTerrain(c, Blender.empty(), randomState, structureManager, biomeManager, null, Set.of()).join();
        }
        return c;
    }

    /** The fully generated chunk: terrain, then decoration through a WorldGenRegion (done once). */
    @Override
    public ChunkAccess getChunk(int cx, int cz) {
        ChunkAccess c = terrainChunk(cx, cz);
        if (c.status < 2) {
            c.status = 2;
            generator.applyBiomeDecoration(new WorldGenRegion(this, c), c, structureManager);
        }
        return c;
    }

    /** The column's top as the heightmap sees it: x, first free Y, z. */
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        int y = getChunk(pos.getX() >> 4, pos.getZ() >> 4).getOrCreateHeightmapUnprimed(type).getFirstAvailable(pos.getX() & 15, pos.getZ() & 15);
        return new BlockPos(pos.getX(), y, pos.getZ());
    }

    /** World spawn: the surface at 0, 0 unless set. */
    public RespawnData getRespawnData() {
        if (spawn == null) spawn = getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.ZERO);
        return new RespawnData(spawn);
    }

    public record RespawnData(BlockPos pos) {}

    // ---- players, attachments ----

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p);
        return out;
    }

    @SuppressWarnings("unchecked")
    public <A> @Nullable A getAttached(AttachmentType<A> type) { return (A) attachments.get(type); }

    @SuppressWarnings("unchecked")
    public <A> @Nullable A setAttached(AttachmentType<A> type, @Nullable A value) {
        return (A) (value == null ? attachments.remove(type) : attachments.put(type, value));
    }

    // ---- recorded sounds and particles ----

    public void record(String line) { RECORDED.add("[" + dimension().identifier() + " t" + gameTime + "] " + line); }

    @Override
    public void playSound(@Nullable Entity source, double x, double y, double z, SoundEvent sound, SoundSource category,
                          float volume, float pitch) {
        // Only records the line, while Minecraft sends the sound to nearby players other than the
        // source.
        record(String.format("sound %s %s at %.1f %.1f %.1f vol %.2f pitch %.2f", sound.location(), category, x, y, z, volume, pitch));
    }

    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz,
                             double speed) {
        record(String.format("particles %s x%d at %.1f %.1f %.1f spread %.2f %.2f %.2f speed %.2f",
                BuiltInRegistries.PARTICLE_TYPE.getKey(particle.getType()), count, x, y, z, dx, dy, dz, speed));
        // Returns the requested count, while Minecraft returns how many players the particles were
        // sent to.
        return count;
    }

    /** Chunk tickets with their expiry game time (kept for reading; every chunk stays loaded here). */
    public final class ChunkSource {
        public final Map<String, Long> tickets = new HashMap<>();

        public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
            tickets.values().removeIf(until -> until < gameTime);
            tickets.put(type + " " + pos + " r" + radius, gameTime + type.timeout);
        }
    }
}
