/*
 * Registers the mod's items and its creative tab as static fields while the class initializes.
 * Each item passes through register, which keys it in the item registry, builds it and appends it
 * to ALL. The tab's display callback later lists the blocks in DuskBlocks.WITH_ITEMS, then ALL.
 * Static initializers run in text order, so ALL must sit above every register call.
 */
package dev.norrovo.registry;

import dev.norrovo.Norrovo;
import dev.norrovo.item.DuskLensItem;
import dev.norrovo.item.WhalesongHornItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.Block;

/** Item registry for Norrovo. */
public final class DuskItems {
    private DuskItems() {}

    /**
     * Filled by register in declaration order. If it were declared below any item field, that
     * field's register call would add to a null list and class initialization would fail.
     */
    public static final List<Item> ALL = new ArrayList<>();

    private static Item register(final String name, final Function<Item.Properties, Item> factory, final Item.Properties props) {
        final ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Norrovo.id(name));
        // setId stores the key in the properties before the factory runs, since the item
        // constructor reads its id from them; Registry.register returns the item it was given,
        // which the caller keeps.
        final Item item = Registry.register(BuiltInRegistries.ITEM, key, factory.apply(props.setId(key)));
        ALL.add(item);
        return item;
    }

    // -------------------------------------------------------------- Materials
    public static final Item GLIMMER_SHARD = register("glimmer_shard", Item::new, new Item.Properties());
    /**
     * Stacks to one, and fireResistant keeps the dropped item from burning in fire or lava, unlike
     * the plain shard above.
     */
    public static final Item GLIMMER_HEART = register("glimmer_heart", Item::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.RARE).fireResistant());

    // ------------------------------------------------------------------ Tools
    public static final Item DUSK_LENS = register("dusk_lens", DuskLensItem::new,
            new Item.Properties().durability(16).rarity(Rarity.UNCOMMON));
    /** A gleaming blade made of glimmer crystal — strong, fast, with reach. */
    public static final Item GLIMMER_BLADE = register("glimmer_blade", Item::new,
            new Item.Properties().sword(ToolMaterial.DIAMOND, 3.5F, -2.3F).rarity(Rarity.UNCOMMON)
                    .attributes(ItemAttributeModifiers.builder()
                            .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, 7.0,
                                    AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                            .add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, -2.3,
                                    AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                            .add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(Norrovo.id("glimmer_reach"),
                                    3.5, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                            .build()));

    // ----------------------------------------------------------------- Quest
    public static final Item WHALESONG_HORN = register("whalesong_horn", WhalesongHornItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    /**
     * Built with plain Item::new, so it has only the stack limit and rarity set here, unlike the
     * horn, which is made by its own class.
     */
    public static final Item MALGRIN_EYE = register("malgrin_eye", Item::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));

    // ----------------------------------------------------------------- Tabs
    public static final CreativeModeTab TAB = Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, Norrovo.id("norrovo"),
            FabricCreativeModeTab.builder().title(Component.translatable("itemGroup.norrovo"))
                    .icon(() -> new ItemStack(DuskBlocks.GLIMMER_CRYSTAL))
                    .displayItems((params, out) -> {
                        // Runs when the tab's contents are built, not at class initialization, so
                        // both lists are complete by then; blocks come first, then items in
                        // declaration order, e.g. glimmer_shard, glimmer_heart, dusk_lens,
                        // glimmer_blade, whalesong_horn, malgrin_eye.
                        for (final Block block : DuskBlocks.WITH_ITEMS) {
                            out.accept(block);
                        }
                        for (final Item item : ALL) {
                            out.accept(item);
                        }
                    }).build());

    /**
     * A second call does nothing more, since a class initializes only once per class loader.
     */
    public static void init() {
        // touching the class triggers registration
    }
}
