// Stand-in for Minecraft's thrown projectile that shows an item (its default item unless set).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public abstract class ThrowableItemProjectile extends ThrowableProjectile {
    private @Nullable ItemStack item;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) { super(type, level); }

    /** Made at a point, showing the item. */
    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, double x, double y, double z, Level level, ItemStack item) {
        this(type, level);
        setPos(x, y, z);
        setOldPosAndRot();
        this.item = item;
    }

    protected abstract Item getDefaultItem();

    /**
     * This stores the stack as given. The game keeps a copy of one item.
     */
    public void setItem(ItemStack item) { this.item = item; }

    public ItemStack getItem() { return item == null ? new ItemStack(getDefaultItem()) : item; }
}
