// Stand-in for Minecraft's container that fills from a loot table (chests keep the table key).
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jspecify.annotations.Nullable;

public interface RandomizableContainer {
    @Nullable ResourceKey<LootTable> getLootTable();

    void setLootTable(@Nullable ResourceKey<LootTable> key);

    /** Sets the loot table of the container block entity at pos, if there is one. */
    static void setBlockEntityLootTable(LevelAccessor level, RandomSource random, BlockPos pos, ResourceKey<LootTable> key) {
        // random is ignored; Minecraft also seeds the loot from it.
        if (level.getBlockEntity(pos) instanceof RandomizableContainer c) {
            c.setLootTable(key);
        }
    }
}
