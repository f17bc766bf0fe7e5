// Stand-in for Minecraft's tool material: durability and attack damage bonus.
package net.minecraft.world.item;

public record ToolMaterial(int durability, float attackDamageBonus) {
    public static final ToolMaterial DIAMOND = new ToolMaterial(1561, 3.0f);
}
