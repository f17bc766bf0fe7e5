// Stand-in for Minecraft's client level: the client's own copies of a server level's entities (same types and ids), its blocks, particles and local sounds.
package net.minecraft.client.multiplayer;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(server.dimension(), true, server.getMinY(), server.getHeight());
        this.server = server;
    }

    /** The server level this one mirrors. */
    public ServerLevel server() { return server; }

    /** The client is sent the server's blocks, so it reads them from there. */
    @Override
    public BlockState getBlockState(BlockPos pos) { return server.getBlockState(pos); }

    public long getDefaultClockTime() { return gameTime; }

    public Iterable<Entity> entitiesForRendering() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (!e.isRemoved()) out.add(e);
        return out;
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        // This stub never culls particles; Minecraft skips most particles more than 32 blocks from
        // the camera or cut by the particle setting.
        Minecraft.getInstance().particleEngine.createParticle(particle, x, y, z, dx, dy, dz);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
        // distanceDelay is ignored; Minecraft delays such sounds by the listener's distance.
        Minecraft.getInstance().getSoundManager().record(sound, source, volume, pitch,
                String.format(java.util.Locale.ROOT, " at %.1f %.1f %.1f", x, y, z));
    }

    /**
     * One client tick of the mirror: copies made for new server entities (the viewer's copy is the local
     * player), gone ones removed, riding copied, the copies ticked, then their synched data, pose and
     * synced attachments copied from the server.
     */
    public void sync(ServerPlayer viewer, LocalPlayer local) {
        gameTime = server.getGameTime();
        for (Entity s : server.getAllEntities()) {
            if (s.isRemoved()) continue;
            Entity c = getEntity(s.getId());
            if (c != null && c.getType() != s.getType()) {
                drop(c);
                c = null;
            }
            if (c == null) {
                c = s == viewer ? local : s.getType().create(this, EntitySpawnReason.LOAD);
                if (c == null) continue;
                c.setId(s.getId());
                addFreshEntity(c);
                copy(s, c, viewer);
            }
        }
        for (Entity c : getAllEntities()) {
            Entity s = server.getEntity(c.getId());
            if (s == null || s.getType() != c.getType()) drop(c);
        }
        for (Entity c : getAllEntities()) {
            Entity s = server.getEntity(c.getId()), sv = s == null ? null : s.getVehicle();
            Entity cv = sv == null ? null : getEntity(sv.getId());
            if (cv == null) c.stopRiding();
            else if (c.getVehicle() != cv) c.startRiding(cv, true, false);
        }
        for (Entity c : getAllEntities()) {
            if (c.isRemoved() || c instanceof Player) continue;
            if (c.isPassenger()) c.rideTick(); else c.tick();
        }
        for (Entity c : getAllEntities()) {
            Entity s = server.getEntity(c.getId());
            if (s != null) copy(s, c, viewer); else drop(c);
        }
    }

    /** Display ticks: blocks picked at random within 16 of the player show their effects. */
    public void animateTick(BlockPos at) {
        // Minecraft also runs a second pass within 32 blocks and offsets by nextInt(16) -
        // nextInt(16), so positions cluster near the player.
        for (int i = 0; i < 667; i++) {
            BlockPos p = at.offset(random.nextInt(33) - 16, random.nextInt(33) - 16, random.nextInt(33) - 16);
            BlockState state = getBlockState(p);
            state.getBlock().animateTick(state, this, p, random);
        }
    }

    private void drop(Entity c) {
        if (!c.isRemoved()) c.discard();
        removeEntity(c);
    }

    private static void copy(Entity s, Entity c, ServerPlayer viewer) {
        c.getEntityData().copyFrom(s.getEntityData());
        c.setPos(s.position());
        c.setYRot(s.getYRot());
        c.setXRot(s.getXRot());
        c.xo = s.xo;
        c.yo = s.yo;
        c.zo = s.zo;
        c.yRotO = s.yRotO;
        c.xRotO = s.xRotO;
        c.setDeltaMovement(s.getDeltaMovement());
        c.setOnGround(s.onGround());
        c.setShiftKeyDown(s.isShiftKeyDown());
        c.setSprinting(s.isSprinting());
        c.setNoGravity(s.isNoGravity());
        c.noPhysics = s.noPhysics;
        for (Map.Entry<AttachmentType<?>, Object> e : s.getAttachments().entrySet()) {
            AttachmentType<?> type = e.getKey();
            if (type.syncCodec() != null && type.syncPredicate().test(s, viewer)) syncAttachment(type, e.getValue(), c);
        }
        c.getAttachments().keySet().removeIf(t -> t.syncCodec() != null && !s.hasAttached(t));
    }

    /** Sends the value through its sync codec, as the network would, and attaches the decoded copy. */
    @SuppressWarnings("unchecked")
    private static <A> void syncAttachment(AttachmentType<A> type, Object value, Entity c) {
        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        type.syncCodec().encode(buf, (A) value);
        c.setAttached(type, type.syncCodec().decode(buf));
    }
}
