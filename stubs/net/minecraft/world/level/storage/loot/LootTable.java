// Stand-in for Minecraft's loot table type; only its registry keys are used here.
package net.minecraft.world.level.storage.loot;

public final class LootTable {
    private LootTable() {}
}
