// Stand-in for Minecraft's short grass plant.
package net.minecraft.world.level.block;

public class TallGrassBlock extends Block {
    public TallGrassBlock(Properties properties) { super(properties); }
}
