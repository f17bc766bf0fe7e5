// Stand-in for Minecraft's spawn egg item (its entity type is set through Item.Properties.spawnEgg).
package net.minecraft.world.item;

public class SpawnEggItem extends Item {
    public SpawnEggItem(Properties properties) { super(properties); }
}
