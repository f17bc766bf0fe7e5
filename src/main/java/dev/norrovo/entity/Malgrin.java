/*
 * Runs a multi-phase boss that is pinned each tick to a spot on a bound SkyWhale's deck and fights
 * the players on it. On the server, tick moves it, advances synced counters, picks and faces a
 * target, checks phase thresholds and drives one attack at a time. In that attack cycle, begin
 * aims at a clamped deck spot and sends warnings, runAttack fires on fixed tick counts, and
 * endAttack frees the slot. hurtServer estimates where a hit landed and sends it to a living eye
 * node's own pool, to the open Big Eye at triple strength, or to a clang that deals nothing.
 * Phase, eye mask, attack and aim spot are synced for the client; dying runs a 140-tick sequence,
 * notifies WhaleDirector and discards the entity.
 */
package dev.norrovo.entity;

import dev.norrovo.boss.WhaleDirector;
import dev.norrovo.net.DuskNet;
import dev.norrovo.registry.DuskEntities;
import dev.norrovo.registry.DuskParticles;
import dev.norrovo.registry.DuskSounds;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Boss bound to a SkyWhale. Every tick it moves itself to the whale's parasite root so it rides
 * along with the whale; eye and node positions are given in its own local frame.
 */
public class Malgrin extends Monster {

    /* ---------- phases (synced) ---------- */
    public static final int DORMANT = 0;
    public static final int REVEAL = 1;
    public static final int PHASE_EYES = 2;
    public static final int PHASE_WHALE = 3;
    public static final int PHASE_CROWN = 4;
    /**
     * Phases are ordered numbers, and code compares them with < and >=, so DYING also matches
     * phase() >= PHASE_EYES; hurtServer excludes it by name.
     */
    public static final int DYING = 5;

    /**
     * Attack ids live in the synced ATTACK slot; ATK_NONE means idle, which is the only state in
     * which tickAttacks picks a new attack.
     */
    public static final int ATK_NONE = 0;
    public static final int ATK_SLAM = 1;
    public static final int ATK_BOLT = 2;
    public static final int ATK_SPAWN = 3;
    public static final int ATK_RAIN = 4;
    public static final int ATK_COMMAND = 5;

    /** Total health. */
    public static final float MAX_HP = 300f;

    /* ---------- node positions (local frame) ---------- */
    /**
     * The eight eye nodes. Each has 20 hp of its own; popping one takes 20 off the main pool.
     */
    public static final Vec3[] EYES = {
            new Vec3(1.8, 5.73, 1.74), new Vec3(0.75, 6.62, 1.97),
            new Vec3(-0.75, 6.62, 1.97), new Vec3(-1.8, 5.73, 1.74),
            new Vec3(-1.8, 4.47, 1.71), new Vec3(-0.75, 3.58, 1.89),
            new Vec3(0.75, 3.58, 1.89), new Vec3(1.8, 4.47, 1.71) };

    /** The Big Eye: takes triple damage while open, outside the eye phase. */
    public static final Vec3 BIG_EYE = new Vec3(0, 5.10, 2.25);

    /* ---------- synced state ---------- */
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.defineId(Malgrin.class, EntityDataSerializers.INT);
    /**
     * Bit i is set while EYES[i] is alive, so 0xFF means all eight eyes and 0 means none.
     */
    private static final EntityDataAccessor<Integer> EYES_ALIVE =
            SynchedEntityData.defineId(Malgrin.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> BIG_OPEN =
            SynchedEntityData.defineId(Malgrin.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> ATTACK =
            SynchedEntityData.defineId(Malgrin.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ATTACK_TICKS =
            SynchedEntityData.defineId(Malgrin.class, EntityDataSerializers.INT);
    /**
     * Aim point in whale-local deck coordinates, clamped in begin to x -13..17 and z -5..5.
     */
    private static final EntityDataAccessor<Float> TARGET_X =
            SynchedEntityData.defineId(Malgrin.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> TARGET_Z =
            SynchedEntityData.defineId(Malgrin.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> STATE_TICKS =
            SynchedEntityData.defineId(Malgrin.class, EntityDataSerializers.INT);
    /**
     * Entity id of the bound whale, -1 while unbound; whale() resolves it on every call.
     */
    private static final EntityDataAccessor<Integer> WHALE =
            SynchedEntityData.defineId(Malgrin.class, EntityDataSerializers.INT);
    /**
     * Countdown set to 6 by flashHurt and lowered by one each server tick until it reaches 0.
     */
    private static final EntityDataAccessor<Integer> HURT_FLASH =
            SynchedEntityData.defineId(Malgrin.class, EntityDataSerializers.INT);

    /* ---------- server-side fight state ---------- */
    private final float[] eyeHp = new float[8];
    /**
     * Ticks until the next slam, bolt or rain; it only counts down on idle ticks with a target
     * that start no command or spawn.
     */
    private int attackCooldown = 60;
    /**
     * Counts down only in the whale and crown phases; reset to 80 or 140 on a phase change and to
     * 420 or 360 after a command.
     */
    private int commandCooldown = 220;
    private int bigEyeTimer; // ticks the Big Eye stays open
    private int spawnCooldown = 240;
    /**
     * Ticks until the clang voice line may play again; one shared 200-tick gap for all players.
     */
    private int clangLineCooldown;
    /**
     * Rotates through the four eye voice lines, one step per pop.
     */
    private int eyeLineIndex;
    private boolean saidPhase2, saidPhase3;

    public Malgrin(EntityType<? extends Malgrin> type, Level level) {
        super(type, level);
        this.noPhysics = true; // floats over the decks; the whale carries him
        this.setNoGravity(true);
        this.setPersistenceRequired();
        // Each eye's own pool; hits on an eye lower only this value until popEye runs.
        for (int i = 0; i < 8; i++) eyeHp[i] = 20f;
    }

    /**
     * Knockback resistance 1.0 cancels all knockback; the 300 health here is the pool the phase
     * thresholds measure.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HP)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 64.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Every accessor declared above must get a default here before any get or set on it.
        super.defineSynchedData(builder);
        builder.define(PHASE, DORMANT);
        builder.define(EYES_ALIVE, 0xFF);
        builder.define(BIG_OPEN, false);
        builder.define(ATTACK, ATK_NONE);
        builder.define(ATTACK_TICKS, 0);
        builder.define(TARGET_X, 0f);
        builder.define(TARGET_Z, 0f);
        builder.define(STATE_TICKS, 0);
        // With -1, whale() returns null, so an unbound Malgrin is discarded by tick after its
        // 40-tick grace period.
        builder.define(WHALE, -1);
        builder.define(HURT_FLASH, 0);
    }

    /* ---------- synced accessors ---------- */

    public int phase() {
        return entityData.get(PHASE);
    }

    /**
     * Resetting STATE_TICKS makes stateTicks() count time spent in the current phase, which
     * tickDying relies on.
     */
    public void setPhase(int phase) {
        entityData.set(PHASE, phase);
        entityData.set(STATE_TICKS, 0);
    }

    public int stateTicks() {
        return entityData.get(STATE_TICKS);
    }

    public int eyesAlive() {
        return entityData.get(EYES_ALIVE);
    }

    /**
     * Index runs 0 to 7; for example, a mask of 0xFB has bit 2 clear, so eyeAlive(2) is false and
     * every other index is true.
     */
    public boolean eyeAlive(int index) {
        return (eyesAlive() & (1 << index)) != 0;
    }

    public boolean bigEyeOpen() {
        return entityData.get(BIG_OPEN);
    }

    public int attack() {
        return entityData.get(ATTACK);
    }

    public int attackTicks() {
        return entityData.get(ATTACK_TICKS);
    }

    public float targetX() {
        return entityData.get(TARGET_X);
    }

    public float targetZ() {
        return entityData.get(TARGET_Z);
    }

    public int hurtFlash() {
        return entityData.get(HURT_FLASH);
    }

    public void bindWhale(SkyWhale whale) {
        // Only the numeric id is kept, so the link holds only while that whale can be found by id
        // in this level.
        entityData.set(WHALE, whale.getId());
    }

    public @Nullable SkyWhale whale() {
        // Returns null when the id is -1, the entity is gone, or the id now belongs to something
        // other than a SkyWhale.
        Entity e = level().getEntity(entityData.get(WHALE));
        return e instanceof SkyWhale s ? s : null;
    }

    /**
     * Last facing computed in serverTick.
     */
    private float lookYaw;

    public float lookYaw() {
        return lookYaw;
    }

    /* ---------- frames ---------- */

    /**
     * Converts a point in Malgrin's own frame to world space: z runs along his facing (his yaw),
     * x sideways to it, y straight up from his position.
     */
    public Vec3 local(Vec3 p) {
        // At yaw 0 the facing vector is (0, 0, 1), so a local point (1.8, 5.73, 1.74) lands at
        // position + (1.8, 5.73, 1.74).
        double yaw = Math.toRadians(getYRot());
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        // The sideways vector is the facing turned a quarter turn; at yaw 90, facing is (-1, 0, 0)
        // and sideways is (0, 0, 1), so local z moves along -x and local x moves along +z.
        double rx = fz, rz = -fx;
        Vec3 base = position();
        return new Vec3(
                base.x + fx * p.z + rx * p.x,
                base.y + p.y,
                base.z + fz * p.z + rz * p.x);
    }

    /* ---------- lifecycle ---------- */

    @Override
    public void tick() {
        SkyWhale whale = whale();
        if (whale != null) {
            // Follow the whale's parasite root every tick so he rides along as it moves.
            float top = WhaleBody.deckHeight((float) WhaleBody.PARASITE_ROOT.x, 0f);
            // The root is set on the deck's centre line (local z 0), at the deck height sampled at
            // that spot.
            Vec3 root = WhaleBody.toWorldNow(whale,
                    WhaleBody.PARASITE_ROOT.x, top, 0.0);
            setPos(root.x, root.y, root.z);
            // Cleared motion keeps super.tick from carrying him off the spot just set.
            setDeltaMovement(Vec3.ZERO);
        }
        // Vanilla ticking runs after the reposition, so it sees the position on the whale for this
        // tick.
        super.tick();
        if (level() instanceof ServerLevel server) {
            // STATE_TICKS advances before the whale check, so it counts even during the unbound
            // grace period.
            entityData.set(STATE_TICKS, stateTicks() + 1);
            if (hurtFlash() > 0) entityData.set(HURT_FLASH, hurtFlash() - 1);
            if (whale == null) {
                // Not bound to a whale: remove after a short grace period.
                if (tickCount > 40) {
                    discard();
                }
                return;
            }
            serverTick(server, whale);
        } else {
            clientTick();
        }
    }

    /** Corruption motes drifting around the body. */
    private void clientTick() {
        // One chance in three per tick, from the eye phase onward, and this includes DYING.
        if (phase() >= PHASE_EYES && random.nextInt(3) == 0) {
            Vec3 p = local(new Vec3(
                    (random.nextDouble() - 0.5) * 5, 2 + random.nextDouble() * 8, (random.nextDouble() - 0.5) * 3));
            level().addParticle(DuskParticles.CORRUPTION, p.x, p.y, p.z, 0, 0.03, 0);
        }
    }

    /**
     * Finds the nearest eligible player within 40 blocks, measured as squared distance against
     * 1600.
     */
    private @Nullable Player target(ServerLevel level, SkyWhale whale) {
        Player best = null;
        double bestD = 40.0 * 40.0;
        for (Player p : level.players()) {
            // Creative players are skipped unless WhaleDirector.TEST_MODE is set.
            if (p.isSpectator() || (p.isCreative() && !WhaleDirector.TEST_MODE)) continue;
            double d = p.distanceToSqr(this);
            // WhaleDeck.under must return this whale, so players on another whale or in the air
            // are passed over in this pass.
            if (d < bestD && WhaleDeck.under(p) == whale) {
                bestD = d;
                best = p;
            }
        }
        if (best == null) {
            // Nobody eligible on this whale: fall back to the nearest non-spectator.
            for (Player p : level.players()) {
                double d = p.distanceToSqr(this);
                if (!p.isSpectator() && d < bestD) {
                    bestD = d;
                    best = p;
                }
            }
        }
        return best;
    }

    private void serverTick(ServerLevel level, SkyWhale whale) {
        Player target = target(level, whale);
        if (target != null) {
            // Turn toward the target, at most 4 degrees per tick.
            float want = (float) (Mth.atan2(target.getZ() - getZ(), target.getX() - getX()) * Mth.RAD_TO_DEG) - 90f;
            // At 4 degrees per tick, a full half-turn takes 45 ticks; the atan2 angle minus 90
            // turns "along +x" into yaw, so a target straight along +z gives yaw 0.
            lookYaw = Mth.approachDegrees(getYRot(), want, 4f);
            setYRot(lookYaw);
            yBodyRot = lookYaw;
            yHeadRot = lookYaw;
        }

        int phase = phase();
        // Turning above still runs in these phases, since it comes before this return.
        if (phase == DORMANT || phase == REVEAL) return;
        if (phase == DYING) {
            tickDying(level, whale);
            return;
        }

        // The eye closes on the tick the timer reaches zero; the timer does not run before the
        // fight, which starts only at PHASE_EYES, or while dying.
        if (bigEyeTimer > 0 && --bigEyeTimer == 0) entityData.set(BIG_OPEN, false);
        if (clangLineCooldown > 0) clangLineCooldown--;

        float hp = getHealth();
        // The else-if allows one transition per tick. The eye phase ends at an empty mask, with
        // health at most 180 because of popEye. The whale phase ends at 105 health or less, which
        // is 75 more points, for example 25 raw damage tripled by the Big Eye.
        if (phase == PHASE_EYES && eyesAlive() == 0) {
            // All eyes popped: move on to the whale phase.
            setPhase(PHASE_WHALE);
            say("phase2");
            roar(level);
            // A short cooldown, so the first roll or dive order comes soon after the phase change.
            commandCooldown = 80;
        } else if (phase == PHASE_WHALE && hp <= MAX_HP - 195f) {
            setPhase(PHASE_CROWN);
            say("phase3");
            roar(level);
            commandCooldown = 140;
        }

        tickAttacks(level, whale, target);
    }

    private void roar(ServerLevel level) {
        level.playSound(null, blockPosition(), DuskSounds.MALGRIN_ROAR, SoundSource.HOSTILE, 8f, 0.9f);
        // Screen shake goes to players within 80 blocks.
        DuskNet.sendNear(level, position(), 80, new DuskNet.Shake(0.8f, 30));
    }

    /* ---------- combat AI ---------- */

    private void tickAttacks(ServerLevel level, SkyWhale whale, @Nullable Player target) {
        // An attack already running always advances first and blocks new choices. Otherwise the
        // order is command, then spawn, then a normal attack, and each cooldown only counts down
        // on ticks that reach its check, so none count during an attack or without a target.
        int atk = attack();
        if (atk != ATK_NONE) {
            int t = attackTicks() + 1;
            entityData.set(ATTACK_TICKS, t);
            runAttack(level, whale, target, atk, t);
            return;
        }
        if (target == null) return;

        // Phase 3+ command: ask the whale to roll or dive.
        int phase = phase();
        // Short-circuit order means commandCooldown falls only in the whale and crown phases;
        // while the whale is maneuvering it keeps falling below zero and fires on the first free
        // tick.
        if ((phase == PHASE_WHALE || phase == PHASE_CROWN) && --commandCooldown <= 0
                && !whale.maneuvering()) {
            commandCooldown = phase == PHASE_CROWN ? 360 : 420;
            begin(ATK_COMMAND, target, whale);
            return;
        }

        if (--spawnCooldown <= 0) {
            // The spawn cooldown restarts at 320 in the eye phase and 260 in later phases.
            spawnCooldown = phase == PHASE_EYES ? 320 : 260;
            begin(ATK_SPAWN, target, whale);
            return;
        }

        if (--attackCooldown > 0) return;
        float r = random.nextFloat();
        // In the crown phase r below 0.35 is rain, 0.35 to 0.62 is slam (27 percent) and the rest
        // is bolt; in other phases it is 62 percent slam and 38 percent bolt.
        if (phase == PHASE_CROWN && r < 0.35f) {
            begin(ATK_RAIN, target, whale);
        } else if (r < 0.62f) {
            begin(ATK_SLAM, target, whale);
        } else {
            begin(ATK_BOLT, target, whale);
        }
        // A faster pace in later phases: 75, then 60, then 45 idle ticks between normal attacks.
        attackCooldown = phase == PHASE_CROWN ? 45 : (phase == PHASE_WHALE ? 60 : 75);
    }

    /** Starts an attack aimed at the target's predicted spot on the whale. */
    private void begin(int atk, Player target, SkyWhale whale) {
        // ATTACK_TICKS restarts at 0, so runAttack first sees t = 1 on the next tick.
        entityData.set(ATTACK, atk);
        entityData.set(ATTACK_TICKS, 0);
        // Leading adds eight ticks of the player's current velocity before converting into whale
        // space.
        Vec3 localPos = WhaleBody.toLocal(whale.position(), whale.getYRot(),
                target.position().add(target.getDeltaMovement().scale(8))); // lead him a touch
        // Clamping keeps the aim on the deck area; for example, a local x of 20 becomes 17 and a z
        // of -7 becomes -5.
        float lx = Mth.clamp((float) localPos.x, -13f, 17f);
        float lz = Mth.clamp((float) localPos.z, -5f, 5f);
        entityData.set(TARGET_X, lx);
        entityData.set(TARGET_Z, lz);
        ServerLevel level = (ServerLevel) level();
        switch (atk) {
            case ATK_SLAM -> {
                float top = WhaleBody.deckHeight(lx, lz);
                // The last Telegraph argument, 32, matches the tick on which runAttack lands the
                // slam.
                DuskNet.sendNear(level, position(), 96,
                        new DuskNet.Telegraph(whale.getId(), lx, top, lz, 2.6f, 32));
                level.playSound(null, blockPosition(), DuskSounds.MALGRIN_CHARGE, SoundSource.HOSTILE,
                        3f, 0.6f);
            }
            case ATK_BOLT -> level.playSound(null, blockPosition(), DuskSounds.MALGRIN_CHARGE,
                    SoundSource.HOSTILE, 4f, 1.2f);
            case ATK_SPAWN -> say(random.nextBoolean() ? "spawn1" : "spawn2");
            case ATK_RAIN -> {
                say("rain");
                // Spot 0 is the aim point itself; spots 1 to 5 scatter up to 7 along x and 4 along
                // z, then are clamped to the deck area.
                for (int i = 0; i < 6; i++) {
                    float rx = Mth.clamp(lx + (random.nextFloat() - 0.5f) * 14f, -13f, 17f);
                    float rz = Mth.clamp(lz + (random.nextFloat() - 0.5f) * 8f, -5f, 5f);
                    if (i == 0) {
                        rx = lx;
                        rz = lz;
                    }
                    DuskNet.sendNear(level, position(), 96,
                            new DuskNet.Telegraph(whale.getId(), rx, WhaleBody.deckHeight(rx, rz), rz, 1.8f, 28));
                    // The spots are stored so the strike on tick 28 lands exactly where these
                    // warnings were shown.
                    rainSpots[i * 2] = rx;
                    rainSpots[i * 2 + 1] = rz;
                }
            }
            case ATK_COMMAND -> {
                // && binds tighter than ||, so a roll is chosen 70 percent of the time in the
                // whale phase (0.5 + 0.5 × 0.4) and 50 percent in the crown phase.
                boolean roll = random.nextBoolean() || phase() == PHASE_WHALE && random.nextFloat() < 0.4f;
                commandRoll = roll;
                say(roll ? "roll" : "dive");
                // The hold-on hint goes only to server players within 60 blocks.
                for (Player p : level.players())
                    if (p instanceof ServerPlayer sp && p.distanceToSqr(this) < 60 * 60)
                        DuskNet.send(sp, new DuskNet.Hint("hint.hold_on", 120));
            }
            default -> {
            }
        }
    }

    /**
     * Six x,z pairs stored one after another, written by begin and read once, on tick 28 of
     * ATK_RAIN.
     */
    private final float[] rainSpots = new float[12];
    /**
     * Set in begin and read on tick 30 of the command to pick roll or dive.
     */
    private boolean commandRoll;

    /**
     * t is the number of ticks since begin, starting at 1, and each case acts on exact tick
     * numbers before ending itself.
     */
    private void runAttack(ServerLevel level, SkyWhale whale, @Nullable Player target, int atk, int t) {
        switch (atk) {
            case ATK_SLAM -> {
                if (t == 32) {
                    float lx = targetX(), lz = targetZ();
                    // The hit point uses the whale's current pose, so the slam lands on the marked
                    // deck spot even if the whale has moved since begin.
                    Vec3 hit = WhaleBody.toWorld(whale.position(), whale.getYRot(), lx, WhaleBody.deckHeight(lx, lz), lz);
                    // Dark shockwave: the slam reads as a wave of corruption across the deck.
                    level.playSound(null, BlockPos.containing(hit), DuskSounds.MALGRIN_SLAM, SoundSource.HOSTILE, 4f, 0.8f + random.nextFloat() * 0.2f);
                    level.sendParticles(DuskParticles.CORRUPTION, hit.x, hit.y + 0.5, hit.z, 40, 1.5, 0.3, 1.5, 0.15);
                    level.sendParticles(DuskParticles.SPARK, hit.x, hit.y + 0.5, hit.z, 16, 1.0, 0.2, 1.0, 0.3);
                    DuskNet.sendNear(level, hit, 40, new DuskNet.Shake(0.6f, 12));
                    // Every player within 2.8 blocks sideways and 3 vertically of the impact takes
                    // 7 damage and is pushed away from the centre with a 0.5 upward lift.
                    for (Player p : level.getEntitiesOfClass(Player.class, new AABB(hit, hit).inflate(2.8, 3.0, 2.8))) {
                        p.hurtServer(level, damageSources().mobAttack(this), 7f);
                        Vec3 kb = p.position().subtract(hit).normalize().scale(0.9).add(0, 0.5, 0);
                        p.push(kb.x, kb.y, kb.z);
                        // Marks the player so the pushed velocity is sent to their client.
                        p.needsSync = true;
                    }
                }
                // Twelve ticks of recovery after the slam lands before the next choice.
                if (t >= 44) endAttack();
            }
            case ATK_BOLT -> {
                // Fires only if a target exists on that exact tick; otherwise the attack just
                // plays out with no shards.
                if (t == 22 && target != null) {
                    Vec3 from = local(BIG_EYE.add(0, 0, 0.6));
                    // A fan of three shards.
                    for (int i = -1; i <= 1; i++) {
                        CrystalShard shard = new CrystalShard(level, this, from);
                        Vec3 aim = target.getEyePosition().subtract(from).normalize();
                        // The horizontal perpendicular to the aim, scaled by -0.12, 0 and 0.12,
                        // spreads the three shards into a fan.
                        Vec3 side = aim.cross(new Vec3(0, 1, 0)).normalize().scale(i * 0.12);
                        shard.shoot(aim.x + side.x, aim.y + 0.05, aim.z + side.z, 1.1f, 2f);
                        level.addFreshEntity(shard);
                    }
                    level.playSound(null, blockPosition(), DuskSounds.GLIMMER_BREAK, SoundSource.HOSTILE, 3f, 0.6f);
                }
                // The bolt opens the Big Eye for at least 50 ticks, but never in the eye phase, where
                // the eight eyes are the only weak points.
                if (t == 30 && phase() != PHASE_EYES)
                    openBigEye(50, false);
                // Ends at 34, shortly after the eye-opening tick 30.
                if (t >= 34) endAttack();
            }
            case ATK_SPAWN -> {
                if (t == 20) {
                    // Two brood in the eye phase and three later, each placed within 3 blocks of
                    // the parasite root at deck height plus 0.2.
                    int n = phase() == PHASE_EYES ? 2 : 3;
                    for (int i = 0; i < n; i++) {
                        Gloamling g = DuskEntities.GLOAMLING.create(level, EntitySpawnReason.MOB_SUMMONED);
                        // create can return null, in which case that brood member is skipped and
                        // the loop goes on.
                        if (g != null) {
                            double lx = WhaleBody.PARASITE_ROOT.x + (random.nextDouble() - 0.5) * 6;
                            double lz = (random.nextDouble() - 0.5) * 6;
                            Vec3 p = WhaleBody.toWorld(whale.position(), whale.getYRot(), lx, WhaleBody.deckHeight((float) lx, (float) lz) + 0.2, lz);
                            g.setPos(p.x, p.y, p.z);
                            level.addFreshEntity(g);
                            level.sendParticles(DuskParticles.CORRUPTION, p.x, p.y + 0.5, p.z, 20, 0.4, 0.4, 0.4, 0.05);
                        }
                    }
                    level.playSound(null, blockPosition(), DuskSounds.GLOAMLING_AMBIENT, SoundSource.HOSTILE, 3f, 0.7f);
                }
                // Ends ten ticks after the spawn.
                if (t >= 30) endAttack();
            }
            case ATK_RAIN -> {
                // Strikes all six stored spots together, each dealing 5 damage to players within
                // 1.9 blocks sideways and 3 vertically.
                if (t == 28) {
                    for (int i = 0; i < 6; i++) {
                        float rx = rainSpots[i * 2], rz = rainSpots[i * 2 + 1];
                        Vec3 hit = WhaleBody.toWorld(whale.position(), whale.getYRot(), rx, WhaleBody.deckHeight(rx, rz), rz);
                        level.sendParticles(DuskParticles.GLITTER, hit.x, hit.y + 0.5, hit.z, 20, 0.8, 0.8, 0.8, 0.1);
                        level.sendParticles(DuskParticles.SPARK, hit.x, hit.y + 0.3, hit.z, 8, 0.6, 0.1, 0.6, 0.2);
                        for (Player p : level.getEntitiesOfClass(Player.class, new AABB(hit, hit).inflate(1.9, 3.0, 1.9)))
                            p.hurtServer(level, damageSources().mobAttack(this), 5f);
                    }
                    level.playSound(null, blockPosition(), DuskSounds.GLIMMER_BREAK, SoundSource.HOSTILE, 4f, 0.5f);
                    DuskNet.sendNear(level, position(), 60, new DuskNet.Shake(0.35f, 10));
                }
                if (t >= 36) endAttack();
            }
            case ATK_COMMAND -> {
                // A roll or a dive is sent, matching commandRoll chosen in begin.
                if (t == 30) whale.startManeuver(commandRoll ? SkyWhale.MOVE_ROLL : SkyWhale.MOVE_DIVE);
                // Checked only after tick 40; if the whale is not maneuvering by then, the eye
                // opens at once, on tick 41.
                if (t > 40 && !whale.maneuvering()) {
                    // Once the maneuver is over, the Big Eye opens.
                    openBigEye(220, true);
                    endAttack();
                }
            }
            // An unknown attack id is cleared right away.
            default -> endAttack();
        }
    }

    /**
     * Back to idle, so tickAttacks may choose again on the next tick.
     */
    private void endAttack() {
        entityData.set(ATTACK, ATK_NONE);
        entityData.set(ATTACK_TICKS, 0);
    }

    private void openBigEye(int ticks, boolean announce) {
        entityData.set(BIG_OPEN, true);
        // A window already open is kept if it runs longer, so a bolt never cuts a command's short.
        bigEyeTimer = Math.max(bigEyeTimer, ticks);
        // Only the post-command opening passes true; the bolt opens the eye without a voice line
        // or hints.
        if (announce && level() instanceof ServerLevel server) {
            say("bigeye");
            for (Player p : server.players())
                if (p instanceof ServerPlayer sp && p.distanceToSqr(this) < 60 * 60)
                    DuskNet.send(sp, new DuskNet.Hint("hint.big_eye", 100));
        }
    }

    /* ---------- voice (server -> subtitles everywhere nearby) ---------- */

    public void say(String line) {
        // Does nothing on the client; the server sends the dialogue instead.
        if (!(level() instanceof ServerLevel server)) return;
        // Goes to players within 120 blocks, using the translation key norrovo.malgrin. plus the
        // line name.
        DuskNet.sendNear(server, position(), 120,
                new DuskNet.Dialogue("malgrin", "norrovo.malgrin." + line, 70));
        server.playSound(null, blockPosition(), DuskSounds.MALGRIN_VOICE, SoundSource.HOSTILE,
                5f, 0.9f + random.nextFloat() * 0.2f);
    }

    /* ---------- damage law ---------- */

    /**
     * Estimates where a hit landed: the projectile's position for ranged hits, otherwise a point
     * along the attacking player's view ray through the bounding box.
     */
    private Vec3 hitPoint(DamageSource source) {
        Entity direct = source.getDirectEntity();
        Entity attacker = source.getEntity();
        // A direct entity different from the attacker marks a ranged hit.
        if (direct != null && direct != attacker) {
            return direct.position(); // ranged hits land where the projectile lives
        }
        if (attacker instanceof Player p) {
            Vec3 eye = p.getEyePosition();
            Vec3 look = p.getViewVector(1f);
            AABB box = getBoundingBox();
            // The view ray is cut at 12 blocks; no hit against the bounding box falls through to
            // the fallback below.
            Optional<Vec3> clip = box.clip(eye, eye.add(look.scale(12)));
            if (clip.isPresent()) {
                // Sample the ray past the clip point and pick the sample nearest any eye node.
                Vec3 best = clip.get();
                double bestD = Double.MAX_VALUE;
                // 24 samples 0.25 apart cover 5.75 blocks past the entry point; targets 0 to 7 are
                // the eye positions whatever their state, and 8 is the Big Eye.
                for (int k = 0; k < 24; k++) {
                    Vec3 pt = clip.get().add(look.scale(k * 0.25));
                    for (int i = 0; i < 9; i++) {
                        Vec3 eyePos = i < 8 ? local(EYES[i]) : local(BIG_EYE);
                        double d = eyePos.distanceToSqr(pt);
                        if (d < bestD) {
                            bestD = d;
                            best = pt;
                        }
                    }
                }
                return best;
            }
            // The ray misses the box: assume a point 3 blocks ahead of the player's eye.
            return eye.add(look.scale(3));
        }
        // A non-player attacker with no projectile is treated as a hit 6 blocks above his feet.
        return position().add(0, 6, 0);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage that bypasses invulnerability skips every rule below and goes to vanilla
        // handling.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return super.hurtServer(level, source, amount);
        }
        int phase = phase();
        // Immune before the eye phase and while dying.
        if (phase < PHASE_EYES || phase == DYING) return false;
        // His own brood and his own attacks never hurt him.
        if (source.getEntity() instanceof Gloamling || source.getEntity() == this) return false;

        Vec3 hit = hitPoint(source);

        // Eyes first.
        int eye = -1;
        // Only living eyes within 1.7 blocks count, and the nearest one wins.
        double best = 1.7 * 1.7;
        for (int i = 0; i < 8; i++) {
            if (!eyeAlive(i)) continue;
            double d = local(EYES[i]).distanceToSqr(hit);
            if (d < best) {
                best = d;
                eye = i;
            }
        }
        if (eye >= 0) {
            // Eye hits lower only that eye's pool; for example, three 7-point hits take 20 to 13,
            // 6, then -1, which pops it.
            eyeHp[eye] -= amount;
            flashHurt(level, local(EYES[eye]));
            if (eyeHp[eye] <= 0) popEye(level, eye);
            return true;
        }

        // The Big Eye zone has a 2.4-block radius, and it only takes damage when open and outside
        // the eye phase.
        boolean nearBig = local(BIG_EYE).distanceToSqr(hit) < 2.4 * 2.4;
        if (nearBig && bigEyeOpen() && phase != PHASE_EYES) {
            // Tripled and applied with setHealth, so armor does not reduce it; for example, a
            // 6-point hit removes 18.
            float dealt = amount * 3f;
            float hp = getHealth() - dealt;
            flashHurt(level, local(BIG_EYE));
            level.playSound(null, blockPosition(), DuskSounds.MALGRIN_HURT, SoundSource.HOSTILE, 5f,
                    0.8f + random.nextFloat() * 0.3f);
            // Health stops at 1 and the dying sequence starts instead of a vanilla death.
            if (hp <= 1f) {
                setHealth(1f);
                beginDying(level);
            } else {
                setHealth(hp);
            }
            // A one-in-four chance of a pain line, picked from hurt1 to hurt3.
            if (random.nextInt(4) == 0) say("hurt" + (1 + random.nextInt(3)));
            return true;
        }

        // Body or a closed Big Eye: his flesh clangs tools off.
        level.playSound(null, BlockPos.containing(hit), DuskSounds.MALGRIN_CLANG, SoundSource.HOSTILE, 2f,
                0.9f + random.nextFloat() * 0.3f);
        level.sendParticles(DuskParticles.SPARK, hit.x, hit.y, hit.z, 6, 0.1, 0.1, 0.1, 0.15);
        // Only a server player attacker can start the line and hint, at most once per 200 ticks;
        // the hint key depends on whether the eye phase is on.
        if (clangLineCooldown == 0 && source.getEntity() instanceof ServerPlayer sp) {
            clangLineCooldown = 200;
            say("clang");
            DuskNet.send(sp, new DuskNet.Hint(phase == PHASE_EYES ? "hint.eyes" : "hint.wait_eye", 90));
        }
        // False reports that the hit did no damage.
        return false;
    }

    private void flashHurt(ServerLevel level, Vec3 at) {
        // Six ticks of flash, counted down in tick.
        entityData.set(HURT_FLASH, 6);
        level.sendParticles(DuskParticles.SPARK, at.x, at.y, at.z, 10, 0.2, 0.2, 0.2, 0.25);
        level.sendParticles(DuskParticles.CORRUPTION, at.x, at.y, at.z, 8, 0.3, 0.3, 0.3, 0.1);
        level.playSound(null, BlockPos.containing(at), DuskSounds.MALGRIN_HURT, SoundSource.HOSTILE, 3f,
                1.2f + random.nextFloat() * 0.2f);
    }

    private void popEye(ServerLevel level, int eye) {
        // Clears this eye's bit, so the eye search and eyeAlive skip it from now on.
        entityData.set(EYES_ALIVE, eyesAlive() & ~(1 << eye));
        // Each popped eye takes 20 off the main pool, never below 180.
        setHealth(Math.max(MAX_HP - 120f, getHealth() - 20f));
        Vec3 at = local(EYES[eye]);
        level.playSound(null, BlockPos.containing(at), DuskSounds.MALGRIN_EYE_POP, SoundSource.HOSTILE, 5f, 1f);
        level.sendParticles(DuskParticles.CORRUPTION, at.x, at.y, at.z, 40, 0.4, 0.4, 0.4, 0.2);
        level.sendParticles(DuskParticles.GLITTER, at.x, at.y, at.z, 20, 0.3, 0.3, 0.3, 0.2);
        DuskNet.sendNear(level, at, 60, new DuskNet.Shake(0.4f, 8));
        String[] lines = {"eye1", "eye2", "eye3", "eye4"};
        // The last pop says nothing here, since the phase2 line follows on the next server tick.
        if (eyesAlive() != 0) say(lines[eyeLineIndex++ % lines.length]);
    }

    /**
     * Phase stays DYING with health held at 1 until tickDying discards him.
     */
    private void beginDying(ServerLevel level) {
        setPhase(DYING);
        entityData.set(BIG_OPEN, false);
        endAttack();
        say("death1");
        level.playSound(null, blockPosition(), DuskSounds.MALGRIN_DEATH, SoundSource.HOSTILE, 10f, 1f);
        // The nearby brood dies with him.
        for (Gloamling g : level.getEntitiesOfClass(Gloamling.class, getBoundingBox().inflate(40)))
            g.kill(level);
        WhaleDirector.onMalgrinDying(level, this);
    }

    private void tickDying(ServerLevel level, SkyWhale whale) {
        // The first call after beginDying sees t = 1, since setPhase zeroed the counter and tick
        // adds one before calling serverTick.
        int t = stateTicks();
        if (t % 4 == 0) {
            Vec3 p = local(new Vec3((random.nextDouble() - 0.5) * 5, 2 + random.nextDouble() * 8,
                    (random.nextDouble() - 0.5) * 4));
            level.sendParticles(DuskParticles.CORRUPTION, p.x, p.y, p.z, 12, 0.5, 0.5, 0.5, 0.12);
        }
        if (t == 60) say("death2");
        if (t % 20 == 0)
            DuskNet.sendNear(level, position(), 80,
                    new DuskNet.Shake(0.5f * (1f - t / 140f), 14));
        // Ends on tick 140 with a final burst, then calls WhaleDirector.onMalgrinDead before
        // discard.
        if (t >= 140) {
            Vec3 c = local(new Vec3(0, 6, 0));
            level.sendParticles(DuskParticles.CORRUPTION, c.x, c.y, c.z, 200, 2.5, 3.5, 2.5, 0.35);
            level.sendParticles(DuskParticles.SUN_MOTE, c.x, c.y, c.z, 80, 3, 3, 3, 0.1);
            level.playSound(null, blockPosition(), DuskSounds.MALGRIN_EYE_POP, SoundSource.HOSTILE, 10f, 0.5f);
            WhaleDirector.onMalgrinDead(level, this, whale);
            discard();
        }
    }

    /** Starts the eye phase of the fight. */
    public void beginFight() {
        // Shorter than the field defaults: the first normal attack comes after 50 idle ticks with
        // a target, and the first spawn after 200.
        setPhase(PHASE_EYES);
        attackCooldown = 50;
        spawnCooldown = 200;
    }

    /* ---------- no normal lifecycle ---------- */

    public boolean isPushable() {
        // Other entities cannot push him off his spot on the whale.
        return false;
    }

    /**
     * Left empty, so he does not push other entities either.
     */
    protected void doPush(Entity entity) {
    }

    public boolean removeWhenFarAway(double distSqr) {
        // Never despawns by distance, like setPersistenceRequired in the constructor.
        return false;
    }

    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance < 640.0 * 640.0; // he is large
    }

    /**
     * Returning false means he takes no fall damage.
     */
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Of the fight state, only the eye mask is written; eye pools, phase, attack and cooldowns
        // start from their defaults after a load.
        output.putInt("Eyes", eyesAlive());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // If the key is missing, all eight eyes count as alive.
        entityData.set(EYES_ALIVE, input.getIntOr("Eyes", 0xFF));
    }

    /** All Malgrins within 300 blocks of the given position. */
    public static List<Malgrin> near(ServerLevel level, Vec3 pos) {
        // The search box is a cube reaching 300 blocks along each axis from pos, so its corners
        // reach further than 300.
        return level.getEntitiesOfClass(Malgrin.class, new AABB(pos, pos).inflate(300));
    }
}
