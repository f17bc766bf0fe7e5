// Stand-in for Minecraft's vanilla block list: the vanilla blocks the mod and the host use, registered.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * Only six vanilla blocks exist here, unlike Minecraft's full list.
 */
public final class Blocks {
    private Blocks() {}

    public static final Block AIR = register("air", Block::new, Properties.of().air().replaceable().noCollision().noLootTable());
    public static final Block STONE = register("stone", Block::new,
            Properties.of().mapColor(MapColor.STONE).strength(1.5f, 6f).requiresCorrectToolForDrops());
    /**
     * Uses the stone sound, unlike Minecraft's grass sound.
     */
    public static final Block GRASS_BLOCK = register("grass_block", Block::new,
            Properties.of().mapColor(MapColor.GRASS).strength(0.6f).sound(SoundType.STONE));
    /**
     * A plain Block here, unlike Minecraft's liquid block holding a fluid.
     */
    public static final Block WATER = register("water", Block::new, Properties.of().mapColor(MapColor.WATER)
            .replaceable().noCollision().strength(100f).pushReaction(PushReaction.POPPED).noLootTable().liquid());
    public static final Block CALCITE = register("calcite", Block::new,
            Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(0.75f).requiresCorrectToolForDrops());
    public static final Block CHEST = register("chest", ChestBlock::new,
            Properties.of().mapColor(MapColor.WOOD).strength(2.5f).ignitedByLava());

    private static Block register(String name, Function<Properties, Block> factory, Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("minecraft", name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }
}
