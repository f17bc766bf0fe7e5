package dev.norrovo.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Vines hanging under the isles and the temple pier. Everything they do, replaceable and without
 * collision, comes from their registered properties.
 */
public class SkyVinesBlock extends Block {
    /**
     * Nothing is overridden, so changing its behaviour means changing the registered properties.
     */
    public SkyVinesBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
