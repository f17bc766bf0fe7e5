// Stand-in for Minecraft's vanilla items the mod names, registered in the item registry on class load.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Only three vanilla items exist here, unlike Minecraft, which registers every vanilla item.
 */
public final class Items {
    private Items() {}

    public static final Item AIR = register("air", new Item.Properties());
    public static final Item CALCITE = registerBlock("calcite", Blocks.CALCITE);
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item.Properties());

    private static ResourceKey<Item> key(String name) {
        return ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
    }

    private static Item register(String name, Item.Properties props) {
        return Registry.register(BuiltInRegistries.ITEM, key(name), new Item(props.setId(key(name))));
    }

    private static Item registerBlock(String name, Block block) {
        BlockItem item = new BlockItem(block, new Item.Properties().setId(key(name)).useBlockDescriptionPrefix());
        item.registerBlocks(Item.BY_BLOCK, item);
        return Registry.register(BuiltInRegistries.ITEM, key(name), item);
    }
}
