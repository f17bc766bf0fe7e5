// Stand-in for Minecraft's level: blocks stored per chunk plus the entity storage shared by server and client levels.
package net.minecraft.world.level;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final Codec<ResourceKey<Level>> RESOURCE_KEY_CODEC = ResourceKey.codec(Registries.DIMENSION);

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final int minY, height;
    protected final RandomSource random;
    protected long gameTime;
    protected final Map<Long, ChunkAccess> chunks = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<UUID, Entity> byUuid = new HashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide, int minY, int height) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.minY = minY;
        this.height = height;
        // Seeded from the dimension id, so the sequence repeats for a given dimension; Minecraft's
        // level random has no such fixed seed.
        this.random = RandomSource.create(dimension.identifier().hashCode());
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public boolean isClientSide() { return clientSide; }

    @Override public int getMinY() { return minY; }

    @Override public int getHeight() { return height; }

    @Override public RandomSource getRandom() { return random; }

    public long getGameTime() { return gameTime; }

    // ---- blocks ----

    protected static long chunkKey(int cx, int cz) { return ((long) cx << 32) | (cz & 0xFFFFFFFFL); }

    /** The chunk at chunk coordinates cx, cz; a plain level makes an empty (all air) one on first use. */
    public ChunkAccess getChunk(int cx, int cz) {
        return chunks.computeIfAbsent(chunkKey(cx, cz), k -> new ChunkAccess(new ChunkPos(cx, cz), minY, height));
    }

    private boolean outside(BlockPos pos) { return pos.getY() < minY || pos.getY() >= minY + height; }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Outside the height range this stub gives plain air, where Minecraft gives void air.
        if (outside(pos)) return Blocks.AIR.defaultBlockState();
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockState(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (outside(pos)) return false;
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).setBlockState(pos, state, flags) != state;
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        if (outside(pos)) return null;
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockEntity(pos);
    }

    // ---- entities ----

    /** Adds the entity to this level's storage; false if it is removed or already here. */
    public boolean addFreshEntity(Entity e) {
        if (e.isRemoved() || entities.get(e.getId()) == e) return false;
        entities.put(e.getId(), e);
        byUuid.put(e.getUUID(), e);
        return true;
    }

    /** Takes the entity out of this level's storage (when it changes level or is removed). */
    public void removeEntity(Entity e) {
        if (entities.get(e.getId()) == e) entities.remove(e.getId());
        if (byUuid.get(e.getUUID()) == e) byUuid.remove(e.getUUID());
    }

    /** Every entity in the level, in the order they were added. */
    public Iterable<Entity> getAllEntities() { return List.copyOf(entities.values()); }

    public @Nullable Entity getEntity(int id) {
        Entity e = entities.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    public @Nullable Entity getEntity(UUID uuid) {
        Entity e = byUuid.get(uuid);
        return e == null || e.isRemoved() ? null : e;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values())
            if (!e.isRemoved() && type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> getEntities(EntityType<T> type, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values())
            if (!e.isRemoved() && e.getType() == type && filter.test((T) e)) out.add((T) e);
        return out;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof Player p && !p.isRemoved()) out.add(p);
        return out;
    }

    /** Shapes of entities that block the given entity inside area: none here (this host has no solid entities such as boats). */
    public List<VoxelShape> getEntityCollisions(@Nullable Entity entity, AABB area) { return new ArrayList<>(); }

    /** Nearest non-spectator player within maxDistance of the entity (any distance if negative). */
    public @Nullable Player getNearestPlayer(Entity from, double maxDistance) {
        Player best = null;
        double bestD = Double.MAX_VALUE;
        for (Player p : players()) {
            if (p.isSpectator()) continue;
            double d = p.distanceToSqr(from.getX(), from.getY(), from.getZ());
            if ((maxDistance < 0 || d < maxDistance * maxDistance) && d < bestD) {
                best = p;
                bestD = d;
            }
        }
        return best;
    }

    /** Ticks every entity that is not a passenger, then its passengers (rideTick), and drops removed ones. */
    public void tickEntities() {
        for (Entity e : List.copyOf(entities.values())) {
            if (e.isRemoved() || e.isPassenger() || e.level() != this) continue;
            e.tick();
            tickPassengers(e);
        }
        entities.values().removeIf(e -> {
            if (!e.isRemoved()) return false;
            if (byUuid.get(e.getUUID()) == e) byUuid.remove(e.getUUID());
            return true;
        });
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity p : vehicle.getPassengers()) {
            if (p.isRemoved() || p.getVehicle() != vehicle || p.level() != this) continue;
            p.rideTick();
            tickPassengers(p);
        }
    }

    // ---- sounds and particles (the server level records them, the client level plays them) ----

    public void playSound(@Nullable Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
        playSound(source, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, category, volume, pitch);
    }

    public void playSound(@Nullable Entity source, double x, double y, double z, SoundEvent sound, SoundSource category,
                          float volume, float pitch) {}

    /** A sound heard only on this side (client levels play it; the server ignores it). */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch,
                               boolean distanceDelay) {}

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
}
