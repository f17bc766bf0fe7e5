// Stand-in for Minecraft's item stack: an item, a count and a damage value.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private int damage;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { grow(-n); }
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }
    public boolean isDamageableItem() { return !isEmpty() && getItem().getMaxDamage() > 0; }
    public int getDamageValue() { return damage; }
    public void setDamageValue(int damage) { this.damage = Math.max(0, damage); }
    public int getMaxDamage() { return getItem().getMaxDamage(); }

    /** Wears the stack by the amount (not for creative players); at max damage it breaks and empties. */
    public void hurtAndBreak(int amount, LivingEntity owner, InteractionHand hand) {
        // Damage is never reduced by Unbreaking and is applied on both sides, unlike Minecraft,
        // which does both only on the server level.
        if (!isDamageableItem() || owner instanceof Player p && p.getAbilities().instabuild) return;
        setDamageValue(damage + amount);
        if (damage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        }
    }

    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }
    public InteractionResult use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack s = new ItemStack(item, count);
        s.damage = damage;
        return s;
    }

    /** Same item and same damage (the stand-in's only component). */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        // Only the item and the damage are compared, unlike Minecraft, which compares every data
        // component.
        return a.getItem() == b.getItem() && a.damage == b.damage;
    }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}
