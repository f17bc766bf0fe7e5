// Stand-in for Minecraft's entity: pose, motion, box, synched data, riding, portals, attachments, saving.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Portal;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private EntityDimensions dimensions;

    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    public double xo, yo, zo;
    public float yRotO, xRotO;
    private AABB bb;
    private boolean onGround, noGravity, shiftKeyDown, sprinting;
    public boolean noPhysics;
    /** Set when the server changed the motion itself, so the mover's client must take it. */
    public boolean needsSync;
    public int tickCount;
    public double fallDistance;
    private @Nullable RemovalReason removalReason;

    private @Nullable Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    private @Nullable Portal portal;
    private @Nullable BlockPos portalEntrance;
    private boolean portalLocked;

    private final Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.bb = dimensions.makeBoundingBox(0, 0, 0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    public SynchedEntityData getEntityData() { return entityData; }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public RandomSource getRandom() { return random; }

    // ---- pose and motion ----

    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public int getBlockX() { return Mth.floor(position.x); }
    public int getBlockZ() { return Mth.floor(position.z); }
    public BlockPos blockPosition() { return BlockPos.containing(position.x, position.y, position.z); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = dimensions.makeBoundingBox(x, y, z);
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    /** Places the entity and resets its previous pose to the same values (no interpolation). */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void setOldPosAndRot() {
        xo = position.x;
        yo = position.y;
        zo = position.z;
        yRotO = yRot;
        xRotO = xRot;
    }

    public Vec3 getPosition(float partial) {
        return new Vec3(Mth.lerp(partial, xo, getX()), Mth.lerp(partial, yo, getY()), Mth.lerp(partial, zo, getZ()));
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void push(double x, double y, double z) { deltaMovement = deltaMovement.add(x, y, z); }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    protected void setRot(float yRot, float xRot) {
        setYRot(yRot % 360.0f);
        setXRot(xRot % 360.0f);
    }

    public float getViewYRot(float partial) { return partial == 1.0f ? yRot : Mth.lerp(partial, yRotO, yRot); }
    public float getViewXRot(float partial) { return partial == 1.0f ? xRot : Mth.lerp(partial, xRotO, xRot); }

    /** Unit look vector from pitch and yaw (yaw 0 looks toward +z). */
    public Vec3 getViewVector(float partial) {
        double p = Math.toRadians(getViewXRot(partial));
        double y = Math.toRadians(-getViewYRot(partial));
        return new Vec3(Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    public double getEyeY() { return position.y + dimensions.eyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(position.x, getEyeY(), position.z); }
    public AABB getBoundingBox() { return bb; }
    public float getBbWidth() { return dimensions.width(); }
    public double getRandomX(double scale) { return position.x + (2.0 * random.nextDouble() - 1.0) * dimensions.width() * scale; }
    public double getRandomZ(double scale) { return position.z + (2.0 * random.nextDouble() - 1.0) * dimensions.width() * scale; }

    public double distanceToSqr(double x, double y, double z) {
        double dx = position.x - x, dy = position.y - y, dz = position.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isSpectator() { return false; }
    public boolean isPushable() { return false; }
    public boolean isPickable() { return false; }

    public boolean shouldRenderAtSqrDistance(double distance) {
        double d = (dimensions.width() * 2 + dimensions.height()) / 3.0 * 64.0;
        return distance < d * d;
    }

    public void resetFallDistance() { fallDistance = 0; }
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) { return false; }

    /** Adds the motion to the position; without noPhysics a fall stops on what collide finds below. */
    public void move(MoverType type, Vec3 delta) {
        if (noPhysics) {
            setPos(position.add(delta));
            return;
        }
        Vec3 d = collide(delta);
        boolean landed = delta.y < 0 && d.y > delta.y;
        setPos(position.add(d));
        if (landed) {
            double fell = fallDistance - d.y;
            resetFallDistance();
            causeFallDamage(fell, 1.0f, damageSources().fall());
            deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
        } else if (d.y < 0) {
            fallDistance -= d.y;
        }
        onGround = landed || (delta.y == 0 && onGround);
    }

    /**
     * Downward motion cut at the highest top under the moved box: motion-blocking blocks (as full
     * cubes) and the level's entity collision shapes (no sideways or upward collision).
     */
    protected Vec3 collide(Vec3 delta) {
        if (delta.y >= 0) return delta;
        AABB box = bb.move(delta.x, 0, delta.z);
        AABB area = new AABB(box.minX, box.minY + delta.y, box.minZ, box.maxX, box.minY, box.maxZ);
        List<AABB> below = new ArrayList<>();
        for (VoxelShape shape : level.getEntityCollisions(this, area)) below.addAll(shape.toAabbs());
        for (int x = Mth.floor(area.minX); x <= Mth.floor(area.maxX - 1.0E-7); x++)
            for (int z = Mth.floor(area.minZ); z <= Mth.floor(area.maxZ - 1.0E-7); z++)
                for (int y = Mth.floor(area.minY); y <= Mth.floor(area.maxY - 1.0E-7); y++)
                    if (level.getBlockState(new BlockPos(x, y, z)).blocksMotion()) below.add(new AABB(x, y, z, x + 1, y + 1, z + 1));
        double dy = delta.y;
        for (AABB t : below)
            if (t.maxX > box.minX && t.minX < box.maxX && t.maxZ > box.minZ && t.minZ < box.maxZ
                    && t.maxY <= box.minY + 1.0E-7 && t.maxY > box.minY + dy) dy = t.maxY - box.minY;
        return new Vec3(delta.x, dy, delta.z);
    }

    // ---- ticking ----

    /** Base bookkeeping: previous pose, age, discarded once more than 64 below the world, portal travel. */
    public void tick() {
        setOldPosAndRot();
        tickCount++;
        if (getY() < level.getMinY() - 64) discard();
        if (!level.isClientSide() && !isPassenger()) handlePortal();
    }

    /** A passenger's tick: no own motion, then placed on its vehicle. */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null) vehicle.positionRider(this);
    }

    public void setAsInsidePortal(Portal portal, BlockPos pos) {
        this.portal = portal;
        this.portalEntrance = pos;
    }

    /** Finds a Portal block inside the box; travels once per entry (must leave the portal to use one again). */
    private void handlePortal() {
        // Travel starts on the first tick spent inside a portal block, with no transition wait and
        // no portal cooldown, unlike Minecraft, where the portal's transition time and the
        // entity's portal cooldown both apply.
        AABB box = bb.inflate(-1.0E-5);
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX) && portal == null; x++)
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY) && portal == null; y++)
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ) && portal == null; z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState s = level.getBlockState(p);
                    if (s.getBlock() instanceof Portal found) setAsInsidePortal(found, p);
                }
        Portal in = portal;
        BlockPos at = portalEntrance;
        portal = null;
        portalEntrance = null;
        if (in == null) {
            portalLocked = false;
            return;
        }
        if (portalLocked || !(level instanceof ServerLevel server)) return;
        TeleportTransition t = in.getPortalDestination(server, this, at);
        if (t != null) {
            portalLocked = true;
            teleport(t);
        }
    }

    /** Moves to the transition's level, position, motion and rotation, then runs its callbacks. */
    public @Nullable Entity teleport(TeleportTransition t) {
        // The same object moves to the new level and is returned, whereas Minecraft creates a
        // fresh entity in the target dimension and removes the old one when the dimension changes.
        ServerLevel target = t.newLevel();
        changeLevel(target);
        snapTo(t.position().x, t.position().y, t.position().z, t.yRot(), t.xRot());
        setDeltaMovement(t.deltaMovement());
        resetFallDistance();
        t.postTeleportTransition().onTransition(this);
        return this;
    }

    /**
     * Ignores relatives and setCamera and always places at the given values, unlike Minecraft,
     * where the relative flags make the given coordinates and rotations offsets from the current
     * ones.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot, boolean setCamera) {
        changeLevel(level);
        snapTo(x, y, z, yRot, xRot);
        return true;
    }

    /** Leaves the current level's storage and joins the target's (no-op inside one level). */
    protected void changeLevel(ServerLevel target) {
        if (target == level) return;
        stopRiding();
        ejectPassengers();
        level.removeEntity(this);
        level = target;
        target.addFreshEntity(this);
    }

    // ---- riding ----

    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false, true); }

    public boolean startRiding(Entity vehicle, boolean force, boolean sendEvents) {
        if (vehicle == this.vehicle || vehicle == this) return false;
        if (!force && !vehicle.canAddPassenger(this)) return false;
        if (isPassenger()) stopRiding();
        this.vehicle = vehicle;
        onGround = false;
        resetFallDistance();
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void ejectPassengers() {
        for (Entity p : new ArrayList<>(passengers)) p.stopRiding();
    }

    public @Nullable Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public @Nullable Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public @Nullable LivingEntity getControllingPassenger() { return null; }
    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }

    public void positionRider(Entity passenger) {
        if (!passengers.contains(passenger)) return;
        Vec3 at = position.add(getPassengerAttachmentPoint(passenger, dimensions, 1.0f));
        passenger.setPos(at);
    }

    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return new Vec3(0, dimensions.height() * scale, 0);
    }

    // ---- interaction and damage ----

    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public DamageSources damageSources() { return DamageSources.INSTANCE; }
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
    public void kill(ServerLevel level) { remove(RemovalReason.KILLED); }
    public boolean isAlive() { return removalReason == null; }
    public boolean isRemoved() { return removalReason != null; }
    public void discard() { remove(RemovalReason.DISCARDED); }

    /**
     * Only marks the entity and frees riders and vehicle; the level is not told, unlike Minecraft,
     * where removal reaches the level's entity callback and takes the entity out of its storage.
     */
    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        ejectPassengers();
        stopRiding();
    }

    /**
     * Only two reasons here, while Minecraft also has reasons for unloading with a chunk or a
     * player and for changing dimension.
     */
    public enum RemovalReason { KILLED, DISCARDED }

    // ---- attachments (Fabric) ----

    @SuppressWarnings("unchecked")
    public <A> @Nullable A getAttached(AttachmentType<A> type) { return (A) attachments.get(type); }

    public <A> A getAttachedOrCreate(AttachmentType<A> type) {
        A v = getAttached(type);
        if (v == null) {
            if (type.initializer() == null) throw new IllegalArgumentException(type + " has no initializer");
            v = type.initializer().get();
            attachments.put(type, v);
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    public <A> @Nullable A setAttached(AttachmentType<A> type, @Nullable A value) {
        return (A) (value == null ? attachments.remove(type) : attachments.put(type, value));
    }

    public boolean hasAttached(AttachmentType<?> type) { return attachments.containsKey(type); }

    /** Every attached value by type (the client mirror and death copies read these). */
    public Map<AttachmentType<?>, Object> getAttachments() { return attachments; }

    // ---- saving ----

    public void saveWithoutId(ValueOutput out) {
        // Writes position, motion and rotation under separate keys and the UUID as a string,
        // whereas Minecraft writes Pos, Motion and Rotation lists and stores the UUID as an int
        // array, so data saved here does not match Minecraft's format.
        out.putDouble("X", position.x);
        out.putDouble("Y", position.y);
        out.putDouble("Z", position.z);
        out.putDouble("MotionX", deltaMovement.x);
        out.putDouble("MotionY", deltaMovement.y);
        out.putDouble("MotionZ", deltaMovement.z);
        out.putFloat("Yaw", yRot);
        out.putFloat("Pitch", xRot);
        out.putBoolean("OnGround", onGround);
        out.putBoolean("NoGravity", noGravity);
        out.putString("UUID", uuid.toString());
        ValueOutput att = out.child("fabric:attachments");
        attachments.forEach((type, value) -> saveAttachment(att, type, value));
        addAdditionalSaveData(out);
    }

    @SuppressWarnings("unchecked")
    private static <A> void saveAttachment(ValueOutput out, AttachmentType<A> type, Object value) {
        if (type.isPersistent()) out.store(type.identifier().toString(), type.persistenceCodec(), (A) value);
    }

    public void load(ValueInput in) {
        setPos(in.getDoubleOr("X", 0), in.getDoubleOr("Y", 0), in.getDoubleOr("Z", 0));
        setDeltaMovement(in.getDoubleOr("MotionX", 0), in.getDoubleOr("MotionY", 0), in.getDoubleOr("MotionZ", 0));
        setYRot(in.getFloatOr("Yaw", 0));
        setXRot(in.getFloatOr("Pitch", 0));
        setOldPosAndRot();
        onGround = in.getBooleanOr("OnGround", false);
        noGravity = in.getBooleanOr("NoGravity", false);
        String u = in.getStringOr("UUID", "");
        if (!u.isEmpty()) uuid = UUID.fromString(u);
        ValueInput att = in.childOrEmpty("fabric:attachments");
        for (String key : att.keySet()) {
            AttachmentType<?> type = AttachmentRegistry.get(Identifier.parse(key));
            if (type != null && type.isPersistent()) loadAttachment(att, type, key);
        }
        readAdditionalSaveData(in);
    }

    private <A> void loadAttachment(ValueInput in, AttachmentType<A> type, String key) {
        in.read(key, type.persistenceCodec()).ifPresent(v -> attachments.put(type, v));
    }

    protected void addAdditionalSaveData(ValueOutput out) {}
    protected void readAdditionalSaveData(ValueInput in) {}

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " " + EntityType.getKey(type) + " @ " + String.format("%.2f, %.2f, %.2f", getX(), getY(), getZ()) + "]";
    }
}
