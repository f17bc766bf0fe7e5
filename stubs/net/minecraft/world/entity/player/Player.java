// Stand-in for Minecraft's player: inventory, abilities and game mode, and the actions a player takes.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private GameType gameMode = GameType.SURVIVAL;

    /** Offline-style identity: the UUID comes from the name. */
    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED).add(Attributes.ENTITY_INTERACTION_RANGE);
    }

    public String getScoreboardName() { return name; }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public GameType gameMode() { return gameMode; }

    /** Creative: instant build, may fly, invulnerable. Spectator: flying, no physics. */
    public void setGameMode(GameType mode) {
        gameMode = mode;
        abilities.instabuild = mode == GameType.CREATIVE;
        // Adventure mode also passes these tests, so it gets invulnerability and may-fly here; in
        // Minecraft adventure is treated like survival and gets neither.
        abilities.invulnerable = mode != GameType.SURVIVAL;
        abilities.mayfly = mode != GameType.SURVIVAL;
        abilities.flying = mode == GameType.SPECTATOR || (abilities.flying && abilities.mayfly);
        noPhysics = mode == GameType.SPECTATOR;
    }

    public boolean isCreative() { return gameMode == GameType.CREATIVE; }

    @Override
    public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return super.isInvulnerableTo(level, source) || abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public SoundSource getSoundSource() { return SoundSource.PLAYERS; }

    @Override
    protected boolean hasGravity() { return super.hasGravity() && !abilities.flying; }

    @Override
    public void aiStep() {
        setSpeed((float) getAttributeValue(Attributes.MOVEMENT_SPEED) * (isSprinting() ? 1.3f : 1.0f));
        super.aiStep();
    }

    // ---- actions (the launcher and tests drive a player through these) ----

    /** Right-click on a block face: the block's item use, else its empty-hand use, else the item's useOn. */
    public InteractionResult useItemOn(InteractionHand hand, BlockPos pos, Direction face) {
        // Spectators get PASS at once; in Minecraft a spectator can still open a block's menu,
        // such as a chest's.
        if (isSpectator()) return InteractionResult.PASS;
        Level level = level();
        BlockState state = level.getBlockState(pos);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5),
                face, pos, false);
        ItemStack stack = getItemInHand(hand);
        boolean suppress = isShiftKeyDown() && !(getItemInHand(InteractionHand.MAIN_HAND).isEmpty() && getItemInHand(InteractionHand.OFF_HAND).isEmpty());
        if (!suppress) {
            InteractionResult r = state.useItemOn(stack, level, this, hand, hit);
            if (r.consumesAction()) return r;
            if (r == InteractionResult.TRY_WITH_EMPTY_HAND && hand == InteractionHand.MAIN_HAND) {
                r = state.useWithoutItem(level, this, hit);
                if (r.consumesAction()) return r;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResult r = stack.useOn(new UseOnContext(this, hand, hit));
        if (abilities.instabuild) stack.setCount(count);
        return r;
    }

    /** Right-click in the air: the held item's use. */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        // No item cooldown is checked; Minecraft passes while the held item is on cooldown.
        if (isSpectator() || stack.isEmpty()) return InteractionResult.PASS;
        return stack.use(level(), this, hand);
    }

    /** Right-click on an entity: the entity's interact. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        if (isSpectator()) return InteractionResult.PASS;
        // Only the entity's interact is tried; Minecraft then falls back to the held item's
        // interactLivingEntity for a living entity, as with a name tag.
        return entity.interact(this, hand);
    }

    /** Left-click on an entity: a player-attack hit for the attack damage attribute (held item modifiers included). */
    public void attack(Entity target) {
        if (isSpectator() || !(level() instanceof ServerLevel sl) || target == this) return;
        refreshEquipmentModifiers();
        // The full attribute is dealt every time, with none of the cooldown scaling, critical
        // hits, sweeping or knockback of Minecraft's attack.
        target.hurtServer(sl, damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    /** Drops the stack as an item entity just below the eyes; the thrower's name is not kept. */
    public @Nullable ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // Made with no motion and no pickup delay, while Minecraft throws the item forward along
        // the look direction and delays its pickup.
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    // ---- saving ----

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        // Keys here are the stub's own; Minecraft uses playerGameType, SelectedItemSlot and an
        // Inventory list with a Slot per stack.
        out.putString("GameMode", gameMode.name());
        out.putInt("SelectedSlot", inventory.getSelectedSlot());
        ValueOutput inv = out.child("Inventory");
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack s = inventory.getItem(i);
            if (s.isEmpty()) continue;
            ValueOutput slot = inv.child(Integer.toString(i));
            // Only id, count and damage are kept per stack, so other item components are lost,
            // unlike Minecraft, which saves the whole stack.
            slot.putString("id", BuiltInRegistries.ITEM.getKey(s.getItem()).toString());
            slot.putInt("count", s.getCount());
            slot.putInt("damage", s.getDamageValue());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        setGameMode(GameType.valueOf(in.getStringOr("GameMode", "SURVIVAL")));
        inventory.setSelectedSlot(in.getIntOr("SelectedSlot", 0));
        inventory.clearContent();
        ValueInput inv = in.childOrEmpty("Inventory");
        for (String key : inv.keySet()) {
            ValueInput slot = inv.childOrEmpty(key);
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(slot.getStringOr("id", "minecraft:air")));
            if (item == null) continue;
            ItemStack s = new ItemStack(item, slot.getIntOr("count", 1));
            s.setDamageValue(slot.getIntOr("damage", 0));
            inventory.setItem(Integer.parseInt(key), s);
        }
    }
}
