package dev.norrovo.entity;

import dev.norrovo.registry.DuskParticles;
import dev.norrovo.registry.DuskSounds;
import dev.norrovo.world.IslandLayout;
import dev.norrovo.world.Ruins;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A rideable sky-whale whose body shape lives in {@link WhaleBody}.
 *
 * <p>While {@code WANDER} it flies a wide loop around the islands; when
 * {@code CALLED} it flies to the pier and then holds there ({@code DOCKED}).
 * During the boss fight ({@code BOSS}) it circles the temple and runs scripted
 * maneuvers (barrel roll, dive) whose tilt shoves players via
 * {@link #applyDeckForces}. When {@code FREED} it drifts on a slower loop and can
 * be boarded and steered.
 *
 * <p>Only what clients need to render is synced (mode, corruption, roll,
 * maneuver); movement is driven on the server.
 */
public class SkyWhale extends Mob {

    public static final int WANDER = 0;  // flies the transit loop around the islands
    public static final int CALLED = 1;  // flying in to the dock
    public static final int DOCKED = 2;  // holding at the boarding pier
    public static final int BOSS = 3;    // boss fight: circles the temple, maneuvers on command
    public static final int FREED = 4;   // drifts on a slow loop, rideable

    // Scripted maneuvers used in BOSS mode; synced so clients can render them.
    public static final int MOVE_NONE = 0;
    public static final int MOVE_ROLL = 1;   // barrel roll
    public static final int MOVE_DIVE = 2;   // dive and climb

    private static final EntityDataAccessor<Integer> MODE =
            SynchedEntityData.defineId(SkyWhale.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> CORRUPTION =
            SynchedEntityData.defineId(SkyWhale.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ROLL =
            SynchedEntityData.defineId(SkyWhale.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> MANEUVER =
            SynchedEntityData.defineId(SkyWhale.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> MANEUVER_TICKS =
            SynchedEntityData.defineId(SkyWhale.class, EntityDataSerializers.INT);

    private double loopAngle;
    private int modeTicks;
    private int boardedTicks;
    private double maneuverBaseY;
    private float prevRoll;
    public float clientRoll;
    public float clientRollO;

    private int songCooldown = 200;

    public SkyWhale(EntityType<? extends SkyWhale> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
        // With removeWhenFarAway also false, the distance despawn never removes it.
        this.setPersistenceRequired();
        this.loopAngle = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 1000.0f)
                .add(Attributes.MOVEMENT_SPEED, 0.4)
                .add(Attributes.FLYING_SPEED, 0.4);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(MODE, WANDER);
        // A new whale starts fully corrupted, at the top of the clamped range.
        builder.define(CORRUPTION, 1.0f);
        builder.define(ROLL, 0.0f);
        builder.define(MANEUVER, MOVE_NONE);
        builder.define(MANEUVER_TICKS, 0);
    }

    public int mode() {
        return entityData.get(MODE);
    }

    public void setMode(int mode) {
        entityData.set(MODE, mode);
        modeTicks = 0;
        if (mode != BOSS) {
            entityData.set(MANEUVER, MOVE_NONE);
            entityData.set(MANEUVER_TICKS, 0);
        }
    }

    public float corruption() {
        return entityData.get(CORRUPTION);
    }

    public void setCorruption(float c) {
        // The 0.5 mark switches groans to song and corruption particles to sun motes.
        entityData.set(CORRUPTION, Mth.clamp(c, 0f, 1f));
    }

    /** Current bank angle in degrees (synced; 0 when level). The hull rolls with this. */
    public float roll() {
        return entityData.get(ROLL);
    }

    public int maneuver() {
        return entityData.get(MANEUVER);
    }

    public int maneuverTicks() {
        return entityData.get(MANEUVER_TICKS);
    }

    /** Kick off a scripted arena maneuver; the whale pulls through the whole arc. */
    public void startManeuver(int kind) {
        if (maneuver() != MOVE_NONE) return; // never stack / interrupt a move
        // setMode clears MANEUVER when leaving BOSS, and tickManeuver clears it when the move
        // ends.
        entityData.set(MANEUVER, kind);
        entityData.set(MANEUVER_TICKS, 0);
        maneuverBaseY = getY();
        level().playSound(null, blockPosition(), DuskSounds.WHALE_GROAN, SoundSource.HOSTILE, 6.0f, 0.8f);
    }

    public boolean maneuvering() {
        return maneuver() != MOVE_NONE;
    }

    @Override
    public void tick() {
        super.tick();

        // This runs on both sides: WhaleBody.toWorldNow and toLocalNow read clientRoll, and
        // toLocalBefore reads clientRollO.
        clientRollO = clientRoll;
        clientRoll += (roll() - clientRoll) * 0.35f; // client eases toward the synced bank

        if (level() instanceof ServerLevel sl) {
            serverTick(sl);
        } else {
            // Client-side: trail corruption (or sun motes once cleansed) off the body.
            if (random.nextInt(corruption() > 0.5f ? 2 : 6) == 0) {
                // Offsets are body-local: -22 to 12 along the spine, 2 to 6 up, ±5 sideways.
                // Corrupted, a particle spawns on half the ticks; cleansed, on one in six.
                Vec3 tail = WhaleBody.toWorld(position(), getYRot(),
                        -22 + random.nextDouble() * 34, 2 + random.nextDouble() * 4,
                        (random.nextDouble() - 0.5) * 10);
                level().addParticle(corruption() > 0.5f ? DuskParticles.CORRUPTION : DuskParticles.SUN_MOTE,
                        tail.x, tail.y, tail.z, 0, -0.02, 0);
            }
        }
    }

    private void serverTick(ServerLevel sl) {
        modeTicks++;

        // Settle to level flight unless a maneuver or a steering rider owns the roll.
        if (maneuver() == MOVE_NONE && getControllingPassenger() == null && roll() != 0f) {
            // At 2.5° per tick a 36° bank levels out in about 15 ticks.
            entityData.set(ROLL, Mth.approach(roll(), 0f, 2.5f));
        }

        // Groans while corrupted, sings once cleansed.
        if (--songCooldown <= 0) {
            // Calls come 500-1099 ticks apart; the first comes 200 ticks after the entity is
            // created.
            songCooldown = 500 + random.nextInt(600);
            sl.playSound(null, blockPosition(), corruption() > 0.5f ? DuskSounds.WHALE_GROAN : DuskSounds.WHALE_SONG,
                    SoundSource.NEUTRAL, 12.0f, 0.85f + random.nextFloat() * 0.2f);
        }

        switch (mode()) {
            case WANDER -> flyLoop(IslandLayout.WHALE_LOOP_CENTER, IslandLayout.WHALE_LOOP_RADIUS, IslandLayout.WHALE_ALTITUDE, 0.32, 0.0021);
            case CALLED -> flyToDock();
            case DOCKED -> holdDock();
            case BOSS -> {
                flyLoop(IslandLayout.WHALE_LOOP_CENTER, 112, Ruins.TEMPLE.getY() + 6, 0.30, 0.0027);
                tickManeuver();
            }
            case FREED -> {
                // Slow drift, unless someone is flying it
                if (getControllingPassenger() == null) {
                    flyLoop(IslandLayout.WHALE_LOOP_CENTER, 120, Ruins.TEMPLE.getY() + 10, 0.22, 0.0018);
                }
            }
            default -> {}
        }

        // Once freed, remaining corruption recedes
        if (corruption() < 1f && mode() == FREED) setCorruption(corruption() - 0.0125f);
    }

    // ---- Movement: banked orbits and concrete destinations (server-authoritative) ----

    /** Circle over a fixed point at an altitude — wide enough that the lazy turn reads. */
    private void flyLoop(Vec3 center, double radius, double altitude, double speed, double angularSpeed) {
        // At 0.0021 rad per tick one loop takes about 2990 ticks. The speeds passed in track
        // radius × angular speed (BOSS 112 × 0.0027 ≈ 0.30, FREED 120 × 0.0018 ≈ 0.22), so the
        // whale keeps pace with its moving target.
        loopAngle += angularSpeed;
        double ang = loopAngle;
        // The target also bobs ±6 blocks about the altitude, 2.3 times per loop.
        Vec3 target = new Vec3(
                center.x + Math.cos(ang) * radius,
                altitude + Math.sin(ang * 2.3) * 6.0,
                center.z + Math.sin(ang) * radius);
        // At 1.2° per tick a full turn of the nose takes 300 ticks.
        steerToward(target, speed, 1.2f);
    }

    /** Fly the nose toward a point: eased turn, pitch to the climb, velocity applied. */
    private void steerToward(Vec3 target, double speed, float maxTurnDeg) {
        Vec3 to = target.subtract(position());
        double flat = Math.sqrt(to.x * to.x + to.z * to.z);

        // Yaw 0 faces +Z and forward is (-sin yaw, cos yaw), hence the -90° on atan2.
        float wantYaw = (float) (Mth.atan2(to.z, to.x) * Mth.RAD_TO_DEG) - 90f;
        float yaw = Mth.approachDegrees(getYRot(), wantYaw, maxTurnDeg);
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;

        double rad = Math.toRadians(yaw);
        // Climb rate saturates at ±0.25 once the target is 12.5 blocks above or below. Pitch
        // follows it, nose up for a climb, capped at ±20°.
        double vy = Mth.clamp(to.y * 0.02, -0.25, 0.25);
        float pitch = (float) Mth.clamp(-Math.toDegrees(Math.atan2(vy, speed)), -20.0, 20.0);
        if (maneuver() == MOVE_NONE) {
            setXRot(Mth.approach(getXRot(), pitch, 1.0f)); // maneuvers own the pitch
        }

        Vec3 vel = new Vec3(-Math.sin(rad) * speed, vy, Math.cos(rad) * speed);
        // Within a block in every direction, moving 20% of the remaining offset per tick closes in
        // without overshooting.
        if (flat < 1.0 && Math.abs(to.y) < 1.0) vel = to.scale(0.2); // settle into hovering
        setDeltaMovement(vel);
        move(MoverType.SELF, vel);
    }

    // ---- The boarding pier ----

    /** World point where the whale hovers beside the end of the pier. */
    private Vec3 dockPoint() {
        return new Vec3(Ruins.TEMPLE.getX() + 0.5, Ruins.TEMPLE.getY() - 5.4, Ruins.PIER_END + 7.9);
    }

    // ---- CALLED: fly in to the pier ----

    private void flyToDock() {
        Vec3 dock = dockPoint();
        double d = position().distanceTo(dock);
        // Full speed 0.55 until 27.5 blocks out, then 2% of the distance per tick, never below
        // 0.12 inside 6 blocks.
        double speed = Mth.clamp(d * 0.02, 0.12, 0.55); // decelerates as it lines up
        steerToward(dock, speed, 2.0f);

        // Docking triggers within 2.5 blocks. setMode resets modeTicks, which holdDock uses for
        // its bob and its timeout.
        if (d < 2.5) {
            setMode(DOCKED);
            level().playSound(null, blockPosition(), DuskSounds.WHALE_GROAN, SoundSource.HOSTILE, 10.0f, 0.7f);
        }
    }

    // ---- DOCKED: bob gently at the pier ----

    private void holdDock() {
        // The bob is ±0.3 blocks with a period of about 157 ticks. Moving 10% of the offset per
        // tick keeps the whale pinned without overshoot.
        Vec3 dock = dockPoint().add(0, Math.sin(modeTicks * 0.04) * 0.3, 0);
        Vec3 to = dock.subtract(position());
        setDeltaMovement(to.scale(0.1));
        move(MoverType.SELF, getDeltaMovement());
        float wantYaw = 90f; // facing -X
        setYRot(Mth.approachDegrees(getYRot(), wantYaw, 1.5f));
        yBodyRot = getYRot();
        setXRot(Mth.approach(getXRot(), 0f, 1.0f));

        // 2400 ticks is two minutes at 20 ticks per second.
        if (modeTicks > 2400) setMode(WANDER); // docked too long: return to wandering
    }

    // ---- BOSS: scripted arena attacks, synced for the client to render ----

    private void tickManeuver() {
        int kind = maneuver();
        if (kind == MOVE_NONE) {
            // In BOSS this runs after the settle in serverTick, so an idle whale's roll falls by
            // up to 5° per tick.
            entityData.set(ROLL, Mth.approach(roll(), 0f, 2.5f));
            return;
        }
        int t = maneuverTicks() + 1;
        entityData.set(MANEUVER_TICKS, t);

        if (kind == MOVE_ROLL) {
            // Barrel roll: wobble, bank over, hold, ease back
            float target = t < 30 ? (float) Math.sin(t * 1.3) * 4f
                    : t < 70 ? Mth.lerp((t - 30) / 40f, 0f, 36f)
                    : t < 120 ? 36f + (float) Math.sin(t * 0.3) * 3f
                    : t < 160 ? Mth.lerp((t - 120) / 40f, 36f, 0f)
                    : 0f;
            entityData.set(ROLL, target);
            if (t >= 160) entityData.set(MANEUVER, MOVE_NONE);
        } else if (kind == MOVE_DIVE) {
            // Pitch over, dive, pull up, level out
            float pitch = t < 30 ? (float) Math.sin(t * 1.1) * 2f
                    : t < 80 ? Mth.lerp((t - 30) / 50f, 0f, 28f)   // nose over
                    : t < 120 ? 28f                                 // the dive proper
                    : t < 180 ? Mth.lerp((t - 120) / 60f, 28f, -18f) // pull up
                    : t < 220 ? Mth.lerp((t - 180) / 40f, -18f, 0f)
                    : 0f;
            setXRot(pitch);
            // Vertical displacement: sink during the dive, climb back afterwards.
            double dy = (t >= 30 && t < 120) ? -0.55 : (t >= 120 && t < 220) ? 0.48 : 0.0;
            move(MoverType.SELF, new Vec3(0, dy, 0));
            if (t >= 220) entityData.set(MANEUVER, MOVE_NONE);
        }
    }

    // ---- Deck forces ----

    /**
     * A tilted deck shoves the entity: the roll pushes it sideways, the pitch pushes it
     * along the spine. Only kicks in past ~12° of roll or 10° of pitch. Sneaking
     * mostly holds you in place.
     */
    public void applyDeckForces(Entity e, Vec3 local) {
        float roll = roll();
        float pitch = getXRot();
        boolean holding = e.isShiftKeyDown();
        Vec3 push = Vec3.ZERO;
        // At the barrel roll's 36° the push is sin 36° × 0.11 ≈ 0.065 per call, or about 0.0024
        // while sneaking.
        if (Math.abs(roll) > 12f) {
            // Lateral: along local Z (rotated with the yaw)
            double s = Math.sin(Math.toRadians(roll)) * (holding ? 0.004 : 0.11);
            // With Vec3.ZERO as origin, toWorld only rotates, so s becomes a world-space shove.
            push = push.add(WhaleBody.toWorld(Vec3.ZERO, getYRot(), 0, 0, s));
        }
        // Only nose-down pitch pushes. The dive's 28° gives sin 28° × 0.09 ≈ 0.042 toward the
        // tail, and the pull-up phase pushes nothing.
        if (pitch > 10f) {
            // Along local -X
            double s = Math.sin(Math.toRadians(pitch)) * (holding ? 0.003 : 0.09);
            push = push.add(WhaleBody.toWorld(Vec3.ZERO, getYRot(), -s, 0, 0));
        }
        if (push.lengthSqr() > 0) {
            e.setDeltaMovement(e.getDeltaMovement().add(push));
            e.needsSync = true; // movement the server applied; make the mover feel it
        }
    }

    // ---- Vehicle ----

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Freed and riderless: right-click climbs aboard.
        if (mode() == FREED && !isVehicle()) {
            // Only the server starts the ride. SUCCESS is returned on both sides, so the client
            // uses up the click as well.
            if (!level().isClientSide()) player.startRiding(this);
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public @Nullable LivingEntity getControllingPassenger() {
        // Only a player in the first seat steers, and only in FREED. The roll settle and the FREED
        // drift both key off this returning null.
        return (mode() == FREED && getFirstPassenger() instanceof Player p) ? p : null;
    }

    @Override
    protected Vec3 getRiddenInput(Player controller, Vec3 selfInput) {
        float forward = controller.zza;
        float up = controller.isJumping() ? 1f : 0f;
        // travel reads z as the throttle and y as lift, which is 1 while jumping.
        return new Vec3(controller.xxa, up, forward);
    }

    @Override
    protected void tickRidden(Player controller, Vec3 riddenInput) {
        super.tickRidden(controller, riddenInput);
        // The whale turns where the camera looks, slowed enough that the turn reads as mass
        float yaw = Mth.approachDegrees(getYRot(), controller.getYRot(), 2.4f);
        float pitch = Mth.clamp(controller.getXRot() * 0.6f, -30f, 30f);
        setRot(yaw, Mth.approach(getXRot(), pitch, 1.5f));
        yHeadRot = yaw;
        yBodyRot = yaw;
        yRotO = yaw;
        // The hull leans into the turn
        float bank = Mth.clamp(Mth.wrapDegrees(controller.getYRot() - yaw) * 0.6f, -30f, 30f);
        entityData.set(ROLL, Mth.approach(roll(), -bank, 1.2f));
    }

    @Override
    public void travel(Vec3 input) {
        if (getControllingPassenger() instanceof Player p) {
            double rad = Math.toRadians(getYRot());
            double pr = Math.toRadians(getXRot());
            // W thrusts, S slows, sprint boosts — speed eases toward the target,
            // so the whale pulls away slowly and decelerates gracefully
            boolean boost = p.isSprinting();
            // Throttle targets: 1.25 boosted, 0.75 forward, 0.35 with no input, 0.08 when backing
            // off.
            double target = input.z > 0 ? (boost ? 1.25 : 0.75) : input.z < 0 ? 0.08 : 0.35;
            Vec3 cur = getDeltaMovement();
            // the speed along the path, the horizontal part over the pitch's cosine
            double speed = Mth.lerp(0.05, cur.horizontalDistance() / Math.cos(pr), target);
            // Pitch climbs/dives; jump adds lift on top
            double vy = -Math.sin(pr) * speed + input.y * 0.3;
            // Terrain clearance: never thrust the keel into the islands
            int ground = IslandLayout.groundAt(
                    (int) Math.floor(getX() - Math.sin(rad) * 20), (int) Math.floor(getZ() + Math.cos(rad) * 20));
            // The probe looks 20 blocks ahead along the heading. Within 8 blocks above that
            // ground, the lift is at least 0.35; a ground of 0 or less skips the check.
            if (ground > 0 && getY() - 8 < ground) vy = Math.max(vy, 0.35);
            if (getY() < 80) vy = Math.max(vy, 0.3);
            // Applied last, so above Y 330 it cancels even the terrain and floor lifts.
            if (getY() > 330) vy = Math.min(vy, 0.0);

            Vec3 vel = new Vec3(-Math.sin(rad) * Math.cos(pr) * speed, vy, Math.cos(rad) * Math.cos(pr) * speed);
            setDeltaMovement(vel);
            move(MoverType.SELF, vel); // noPhysics: flies through everything
            // travel also runs on the rider's client, the only side that adds particles.
            if (level().isClientSide() && boost && random.nextInt(2) == 0) {
                Vec3 w = position().add(random.nextGaussian() * 6, 4 + random.nextGaussian() * 2, random.nextGaussian() * 6);
                level().addParticle(DuskParticles.WIND, w.x, w.y, w.z, -vel.x * 2, -vel.y * 2, -vel.z * 2);
            }
            return;
        }
        super.travel(input);
    }

    /** The rider sits on the deck at the saddle point. */
    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        // At the saddle (x 9) the back stands 6.61 above the origin and rounds to a deck height of
        // 6.5. The seat follows yaw only, not pitch or roll.
        float top = WhaleBody.deckHeight((float) WhaleBody.SADDLE.x, 0.0f);
        return WhaleBody.toWorld(Vec3.ZERO, getYRot(), WhaleBody.SADDLE.x, top, 0.0);
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return getPassengers().isEmpty() && mode() == FREED;
    }

    // ---- Damage ----

    /** Only creative players and invulnerability-bypassing damage can hurt the whale. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        if (source.isCreativePlayer() || source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return super.hurtServer(level, source, damage);
        }
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return mode() == FREED; // only targetable once it can be ridden
    }

    @Override
    public boolean removeWhenFarAway(double distSqr) {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The distance is squared, so the whale renders out to 640 blocks.
        return distance < 640.0 * 640.0;
    }

    @Override
    protected void doPush(Entity entity) {
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    // ---- Persistence ----

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Mode", mode());
        output.putFloat("Corruption", corruption());
        // Keeps the whale's place on its loop across reloads.
        output.putFloat("LoopAngle", (float) loopAngle);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        int m = input.getIntOr("Mode", WANDER);
        // Only WANDER and FREED survive a reload. CALLED, DOCKED and BOSS restart as WANDER, and
        // setMode also clears any maneuver and the mode timer.
        setMode(m == CALLED || m == DOCKED || m == BOSS ? WANDER : m); // transient modes reset to wandering
        setCorruption(input.getFloatOr("Corruption", 1f));
        loopAngle = input.getFloatOr("LoopAngle", 0f);
    }
}
