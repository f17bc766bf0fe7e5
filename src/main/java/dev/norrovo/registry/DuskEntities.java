/*
 * Registers six entity types and three spawn eggs while the class initialises. init then binds
 * default attributes for five of them; CRYSTAL_SHARD gets none. The egg items go into
 * DuskItems.ALL rather than DuskBlocks' lists.
 */
package dev.norrovo.registry;

import dev.norrovo.Norrovo;
import dev.norrovo.entity.CrystalShard;
import dev.norrovo.entity.Duskray;
import dev.norrovo.entity.Gloamling;
import dev.norrovo.entity.Malgrin;
import dev.norrovo.entity.Shardback;
import dev.norrovo.entity.SkyWhale;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;

public final class DuskEntities {
    private DuskEntities() {}

    /**
     * A 6 by 6 hitbox. updateInterval(1) sends position updates every tick, and
     * clientTrackingRange is counted in chunks.
     */
    public static final EntityType<SkyWhale> SKY_WHALE = register("sky_whale",
            EntityType.Builder.of(SkyWhale::new, MobCategory.MISC)
                    .sized(6.0f, 6.0f).fireImmune().clientTrackingRange(32).updateInterval(1));

    public static final EntityType<Malgrin> MALGRIN = register("malgrin",
            EntityType.Builder.of(Malgrin::new, MobCategory.MONSTER)
                    .sized(6.0f, 9.5f).fireImmune().clientTrackingRange(32).updateInterval(1));

    public static final EntityType<Gloamling> GLOAMLING = register("gloamling",
            EntityType.Builder.of(Gloamling::new, MobCategory.MONSTER)
                    .sized(0.8f, 0.6f).clientTrackingRange(10).updateInterval(1));

    public static final EntityType<Duskray> DUSKRAY = register("duskray",
            EntityType.Builder.of(Duskray::new, MobCategory.AMBIENT)
                    .sized(1.4f, 0.5f).clientTrackingRange(10));

    /**
     * No updateInterval is set, so the builder's default interval applies.
     */
    public static final EntityType<Shardback> SHARDBACK = register("shardback",
            EntityType.Builder.of(Shardback::new, MobCategory.CREATURE)
                    .sized(0.8f, 0.6f).clientTrackingRange(8));

    public static final EntityType<CrystalShard> CRYSTAL_SHARD = register("crystal_shard",
            EntityType.Builder.of(CrystalShard::new, MobCategory.MISC)
                    .sized(0.3f, 0.3f).clientTrackingRange(6).updateInterval(1));

    /**
     * Declared after the entity types because egg reads the type; only three of the mobs get spawn
     * eggs.
     */
    public static final Item DUSKRAY_EGG = egg("duskray_spawn_egg", DUSKRAY);
    public static final Item SHARDBACK_EGG = egg("shardback_spawn_egg", SHARDBACK);
    public static final Item GLOAMLING_EGG = egg("gloamling_spawn_egg", GLOAMLING);

    /**
     * The builder is built with the same key it is registered under.
     */
    private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Norrovo.id(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }

    private static Item egg(String name, EntityType<?> type) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Norrovo.id(name));
        Item item = Registry.register(BuiltInRegistries.ITEM, key,
                new SpawnEggItem(new Item.Properties().setId(key).spawnEgg(type)));
        // Spawn eggs are not made through DuskItems, so each is added to DuskItems.ALL by hand
        // here.
        DuskItems.ALL.add(item);
        return item;
    }

    /**
     * Reading these fields first runs the static initialiser, so every type is registered before
     * its attributes are bound.
     */
    public static void init() {
        FabricDefaultAttributeRegistry.register(SKY_WHALE, SkyWhale.createAttributes());
        FabricDefaultAttributeRegistry.register(MALGRIN, Malgrin.createAttributes());
        FabricDefaultAttributeRegistry.register(GLOAMLING, Gloamling.createAttributes());
        FabricDefaultAttributeRegistry.register(DUSKRAY, Duskray.createAttributes());
        FabricDefaultAttributeRegistry.register(SHARDBACK, Shardback.createAttributes());
    }
}
