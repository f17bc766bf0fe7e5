package dev.norrovo.world;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block write target for terrain and structure code, addressed in absolute coordinates.
 */
public interface Sink {
    void set(int x, int y, int z, BlockState state);

    BlockState get(int x, int y, int z);

    /** Place a chest facing the given way, identified by a loot name. */
    void chest(int x, int y, int z, Direction facing, String lootName);

    /** Absolute (x,z) in this sink's footprint? */
    boolean contains(int x, int z);
}
