package dev.norrovo.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.norrovo.Norrovo;
import dev.norrovo.quest.Quests;
import dev.norrovo.registry.DuskSounds;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

public final class DuskDimension {
    private DuskDimension() {}

    public static final ResourceKey<Level> LEVEL =
            ResourceKey.create(Registries.DIMENSION, Norrovo.id("norrovo"));

    /**
     * Null-tolerant, so callers can pass a level that may be absent.
     */
    public static boolean is(Level level) {
        return level != null && level.dimension() == LEVEL;
    }

    /** Position saved on entering Norrovo, used by the portal back. */
    public record ReturnPoint(ResourceKey<Level> dimension,
                              double x, double y, double z, float yaw) {
        public static final Codec<ReturnPoint> CODEC = RecordCodecBuilder.create(i -> i.group(
                Level.RESOURCE_KEY_CODEC.fieldOf("dimension").forGetter(ReturnPoint::dimension),
                Codec.DOUBLE.fieldOf("x").forGetter(ReturnPoint::x),
                Codec.DOUBLE.fieldOf("y").forGetter(ReturnPoint::y),
                Codec.DOUBLE.fieldOf("z").forGetter(ReturnPoint::z),
                Codec.FLOAT.fieldOf("yaw").forGetter(ReturnPoint::yaw)
        ).apply(i, ReturnPoint::new));
    }

    /**
     * Persisted with the entity and copied on death, so a player who dies in Norrovo still
     * returns to where they entered.
     */
    public static final AttachmentType<ReturnPoint> RETURN_POINT = AttachmentRegistry.create(
            Norrovo.id("return_point"),
            b -> b.persistent(ReturnPoint.CODEC).copyOnDeath());

    /**
     * Destination logic for a portal block in {@code current}. If the entity is in
     * Norrovo it goes home (to its saved spot or overworld spawn); otherwise
     * it arrives at the ruins' arrival point and its return point is saved.
     */
    public static TeleportTransition portalDestination(ServerLevel current, Entity entity, BlockPos entry) {
        MinecraftServer server = current.getServer();

        // Leaving Norrovo: the saved point is used only if its dimension is still loaded on this
        // server.
        if (current.dimension() == LEVEL) {
            // Home: the saved return point, or the overworld spawn if there is none.
            ReturnPoint rp = entity.getAttached(RETURN_POINT);
            ServerLevel target = rp == null ? null : server.getLevel(rp.dimension());
            if (target == null) {
                target = server.overworld();
                BlockPos spawn = target.getRespawnData().pos();
                // Lands on the highest motion-blocking, non-leaf block above the overworld spawn
                // rather than at the spawn Y itself.
                BlockPos top = target.getHeightmapPos(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn);
                return new TeleportTransition(target, Vec3.atBottomCenterOf(top),
                        Vec3.ZERO, entity.getYRot(), 0, TeleportTransition.PLAY_PORTAL_SOUND);
            }
            // Land 1.6 blocks behind the saved facing, turned around, so the
            // entity doesn't end up inside the portal it used.
            double yaw = Math.toRadians(rp.yaw());
            // Negative offset moves along the opposite of the yaw's facing vector; at yaw 0 that
            // is 1.6 blocks toward -z.
            double k = -1.6;
            double bx = -Math.sin(yaw) * k;
            double bz = Math.cos(yaw) * k;
            Vec3 pos = new Vec3(rp.x() + bx, rp.y(), rp.z() + bz);
            // Turned 180 degrees so the entity faces away from the portal it came back through.
            return new TeleportTransition(target, pos, Vec3.ZERO,
                    rp.yaw() + 180f, 0, TeleportTransition.PLAY_PORTAL_SOUND
                            .then(TeleportTransition.PLACE_PORTAL_TICKET));
        }

        ServerLevel dusk = server.getLevel(LEVEL);
        // Null when the Norrovo level is not loaded, so no teleport happens and no return point
        // is saved.
        if (dusk == null) return null;
        // Saved before teleporting, overwriting any earlier point, so only the latest entry
        // location is kept.
        entity.setAttached(RETURN_POINT, new ReturnPoint(current.dimension(),
                entity.getX(), entity.getY(), entity.getZ(), entity.getYRot()));
        Vec3 arrive = Vec3.atBottomCenterOf(Ruins.ARRIVAL);
        return new TeleportTransition(dusk, arrive, Vec3.ZERO,
                IslandLayout.ARRIVAL_YAW, 4, e -> {
                    // Arrival: travel sound and arrival quest.
                    e.level().playSound(null, e.blockPosition(),
                            DuskSounds.PORTAL_TRAVEL, SoundSource.PLAYERS, 1f, 1f);
                    if (e instanceof ServerPlayer sp) Quests.onArrive(sp);
                });
    }
}
