// Stand-in for Minecraft's vertical bounds of a level or chunk.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinY();

    int getHeight();
}
