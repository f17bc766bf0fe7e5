// Stand-in for Minecraft's living entity: health, attributes, effects, damage and death, walking and riding.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Much simpler than Minecraft's living entity: no armor, knockback, invulnerability ticks after a
 * hit, loot or experience on death, and only the main hand's item modifiers.
 */
public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    private final Map<Holder<Attribute>, AttributeInstance> attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    /** Movement input: sideways, up, forward. */
    public float xxa, yya, zza;
    protected boolean jumping;
    private float speed;
    public int hurtTime, deathTime;
    private @Nullable LivingEntity lastHurtByMob;
    private int lastHurtByMobTime;
    private ItemStack lastMainHand = ItemStack.EMPTY;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.getSupplier(type).createInstances();
        setHealth(getMaxHealth());
        AttributeInstance move = attributes.get(Attributes.MOVEMENT_SPEED);
        if (move != null) speed = (float) move.getValue();
    }

    /**
     * Only four attributes; Minecraft's base set also has gravity, scale, step height and others.
     */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0f);
    }

    // ---- attributes ----

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance i = attributes.get(attribute);
        if (i == null) throw new IllegalArgumentException("Can't find attribute " + attribute + " on " + this);
        return i.getValue();
    }

    /**
     * Always empty in this stub, while Minecraft returns the stack held in that hand; subclasses
     * must override it for held items to count.
     */
    public ItemStack getItemInHand(InteractionHand hand) { return ItemStack.EMPTY; }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }

    /** Swaps the main-hand item's attribute modifiers in when the held stack changed. */
    protected void refreshEquipmentModifiers() {
        ItemStack now = getMainHandItem();
        if (now == lastMainHand) return;
        applyModifiers(lastMainHand, false);
        applyModifiers(now, true);
        lastMainHand = now;
    }

    private void applyModifiers(ItemStack stack, boolean add) {
        if (stack.isEmpty()) return;
        for (ItemAttributeModifiers.Entry e : stack.getItem().getDefaultAttributeModifiers().modifiers()) {
            AttributeInstance i = attributes.get(e.attribute());
            if (i == null) continue;
            if (add) i.addTransientModifier(e.modifier());
            else i.removeModifier(e.modifier().id());
        }
    }

    // ---- health and damage ----

    public float getHealth() { return entityData.get(DATA_HEALTH_ID); }
    public void setHealth(float health) { entityData.set(DATA_HEALTH_ID, Mth.clamp(health, 0.0f, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0f; }

    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0.0f; }
    /** Projectiles may hit it while it is not removed; a spectating player is not pickable. */
    @Override public boolean isPickable() { return !isRemoved() && !isSpectator(); }
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) { return isRemoved(); }

    /** The mob that hurt it in the last 100 ticks, if any. */
    public @Nullable LivingEntity getLastHurtByMob() { return tickCount - lastHurtByMobTime > 100 ? null : lastHurtByMob; }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Each hit lands in full here, and the source is checked only for removal; Minecraft also
        // weighs the invulnerable flag, fire and fall immunity, armor and resistance.
        if (isInvulnerableTo(level, source) || isDeadOrDying() || amount <= 0) return false;
        if (source.getEntity() instanceof LivingEntity by) {
            lastHurtByMob = by;
            lastHurtByMobTime = tickCount;
        }
        hurtTime = 10;
        setHealth(getHealth() - amount);
        if (isDeadOrDying()) {
            playSound(getDeathSound());
            die(source);
        } else {
            playSound(getHurtSound(source));
        }
        return true;
    }

    /** Dead: non-players leave the level 20 ticks later (see tick). */
    public void die(DamageSource source) { deathTime = 0; }

    @Override
    public void kill(ServerLevel level) { hurtServer(level, damageSources().genericKill(), Float.MAX_VALUE); }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        int damage = (int) Math.ceil((fallDistance - 3.0) * multiplier);
        return damage > 0 && level() instanceof ServerLevel sl && hurtServer(sl, source, damage);
    }

    protected @Nullable SoundEvent getHurtSound(DamageSource source) { return null; }
    protected @Nullable SoundEvent getDeathSound() { return null; }
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    protected void playSound(@Nullable SoundEvent sound) {
        if (sound != null) level().playSound(null, blockPosition(), sound, getSoundSource(), 1.0f, 0.9f + random.nextFloat() * 0.2f);
    }

    // ---- effects ----

    /** Adds the effect, or replaces a weaker or shorter one of the same kind. */
    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old != null && old.getAmplifier() > effect.getAmplifier()) return false;
        if (old != null && old.getAmplifier() == effect.getAmplifier() && old.getDuration() >= effect.getDuration()) return false;
        // A stronger effect just replaces the old one, whereas Minecraft keeps a longer, weaker
        // one hidden to resume afterward.
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
    public @Nullable MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }

    // ---- ticking and movement ----

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (hurtTime > 0) hurtTime--;
        if (!level().isClientSide()) activeEffects.values().removeIf(e -> !e.tick());
        refreshEquipmentModifiers();
        if (isDeadOrDying()) {
            if (++deathTime >= 20 && !(this instanceof Player)) remove(RemovalReason.KILLED);
            return;
        }
        aiStep();
    }

    /** Input (AI on the server), then the move: ridden by a player it follows the rider's input. */
    public void aiStep() {
        if (isImmobile()) {
            jumping = false;
            xxa = 0;
            zza = 0;
        } else if (!level().isClientSide()) {
            serverAiStep();
        }
        if (level().isClientSide() || isPassenger()) return;
        // Jump speed is fixed at 0.42; Minecraft derives it from the jump strength attribute and
        // the block's jump factor.
        if (jumping && onGround()) setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
        Vec3 input = new Vec3(xxa, yya, zza);
        if (getControllingPassenger() instanceof Player rider && isAlive()) {
            Vec3 ridden = getRiddenInput(rider, input);
            tickRidden(rider, ridden);
            travel(ridden);
        } else {
            travel(input);
        }
    }

    protected void serverAiStep() {}
    protected boolean isImmobile() { return isDeadOrDying(); }
    protected Vec3 getRiddenInput(Player controller, Vec3 selfInput) { return selfInput; }
    protected void tickRidden(Player controller, Vec3 riddenInput) {}
    protected boolean hasGravity() { return !isNoGravity(); }

    /** Input turned by the yaw and scaled by the speed, gravity (slow falling caps it), drag. */
    public void travel(Vec3 input) {
        // Ground friction is fixed at a plain block's 0.6 × 0.91; block slipperiness, fluids and
        // climbing are not handled as in Minecraft.
        float friction = onGround() ? 0.546f : 0.91f;
        float s = onGround() ? getSpeed() * (0.216f / (friction * friction * friction)) : 0.02f;
        Vec3 v = getDeltaMovement().add(inputVector(input, s, getYRot()));
        setDeltaMovement(v);
        move(MoverType.SELF, v);
        v = getDeltaMovement();
        double vy = v.y;
        if (hasGravity()) {
            boolean slow = vy <= 0 && hasEffect(MobEffects.SLOW_FALLING);
            if (slow) resetFallDistance();
            vy -= slow ? 0.01 : 0.08;
        }
        setDeltaMovement(v.x * friction, vy * 0.98, v.z * friction);
    }

    private static Vec3 inputVector(Vec3 input, float speed, float yRot) {
        double len = input.lengthSqr();
        if (len < 1.0E-7) return Vec3.ZERO;
        Vec3 v = (len > 1.0 ? input.normalize() : input).scale(speed);
        double sin = Math.sin(Math.toRadians(yRot)), cos = Math.cos(Math.toRadians(yRot));
        return new Vec3(v.x * cos - v.z * sin, v.y, v.z * cos + v.x * sin);
    }

    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public boolean isJumping() { return jumping; }

    /** Pushing between entities is not simulated by the stand-in; overrides only opt out. */
    protected void doPush(Entity entity) {}

    // ---- saving ----

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        // Only health is saved; Minecraft also stores active effects, attributes and more.
        out.putFloat("Health", getHealth());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        setHealth(in.getFloatOr("Health", getMaxHealth()));
    }
}
