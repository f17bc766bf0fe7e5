// Stand-in for Minecraft's shape factory.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private Shapes() {}

    public static VoxelShape create(AABB box) { return new VoxelShape(List.of(box)); }

    /**
     * Unlike Minecraft, which returns one shared full-cube shape, this stub builds a new shape on
     * each call.
     */
    public static VoxelShape block() { return create(new AABB(0, 0, 0, 1, 1, 1)); }
}
