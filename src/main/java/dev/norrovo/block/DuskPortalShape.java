package dev.norrovo.block;

import dev.norrovo.registry.DuskBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class DuskPortalShape {
	public static final int MIN_W = 2, MAX_W = 8, MIN_H = 3, MAX_H = 10;

	private DuskPortalShape() {
	}

	public static boolean isFrame(BlockState s) {
		return s.is(DuskBlocks.DUSKSTONE);
	}

	/**
	 * Replaceable blocks count as interior only without fluid, so water or lava inside a frame
	 * blocks lighting.
	 */
	private static boolean isEmpty(BlockState s) {
		return s.isAir() || s.is(DuskBlocks.DUSK_PORTAL) || (s.canBeReplaced() && s.getFluidState().isEmpty());
	}

	/** Try to light a portal frame from the clicked face, along either axis. */
	public static boolean tryLight(LevelAccessor level, BlockPos clicked, Direction face) {
		BlockPos start = clicked.relative(face);
		// When the clicked face points into a solid block, the search starts above the clicked
		// block instead.
		if (!isEmpty(level.getBlockState(start)))
			start = clicked.above();
		for (Direction.Axis axis : new Direction.Axis[] { Direction.Axis.X, Direction.Axis.Z }) {
			int[] rect = find(level, start, axis);
			if (rect != null) {
				fill(level, axis, rect);
				return true;
			}
		}
		return false;
	}

	/** @return {x, y, z, w, h} interior min-corner and size, or null. */
	public static int[] find(LevelAccessor level, BlockPos start, Direction.Axis axis) {
		if (!isEmpty(level.getBlockState(start)))
			return null;
		Direction right = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
		Direction left = right.getOpposite();
		// Find floor.
		BlockPos p = start;
		// Walks down at most MAX_H blocks; the block under the end must be frame or the shape is
		// rejected.
		for (int guard = 0; isEmpty(level.getBlockState(p.below())) && guard++ < MAX_H; p = p.below())
			;
		if (!isFrame(level.getBlockState(p.below())))
			return null;
		// Find left edge.
		for (int guard = 0; isEmpty(level.getBlockState(p.relative(left))) && guard++ < MAX_W; p = p.relative(left))
			;
		if (!isFrame(level.getBlockState(p.relative(left))))
			return null;
		BlockPos origin = p;
		// Find width.
		int w = 0;
		// Each interior column must sit on frame, so a floor gap stops the width count early and
		// the right-side check fails.
		while (w <= MAX_W && isEmpty(level.getBlockState(origin.relative(right, w)))
				&& isFrame(level.getBlockState(origin.relative(right, w).below())))
			w++;
		// Interior width 2 to 8; the block right after the last column must be the right
		// post.
		if (w < MIN_W || w > MAX_W || !isFrame(level.getBlockState(origin.relative(right, w))))
			return null;
		// Find height; every empty row needs frame on both sides.
		int h = 0;
		// A row with a frame block inside ends the height; any other solid block rejects the whole
		// frame.
		outer: while (h <= MAX_H) {
			for (int i = 0; i < w; i++) {
				BlockState s = level.getBlockState(origin.relative(right, i).above(h));
				if (!isEmpty(s)) {
					if (!isFrame(s))
						return null;
					break outer;
				}
			}
			if (!isFrame(level.getBlockState(origin.relative(left).above(h)))
					|| !isFrame(level.getBlockState(origin.relative(right, w).above(h))))
				return null;
			h++;
		}
		// Height must be 3 to 10 interior rows.
		if (h < MIN_H || h > MAX_H)
			return null;
		// Verify top frame.
		for (int i = 0; i < w; i++)
			if (!isFrame(level.getBlockState(origin.relative(right, i).above(h))))
				return null;
		// Origin is the bottom-left interior block; w and h are interior size, frame excluded.
		return new int[] { origin.getX(), origin.getY(), origin.getZ(), w, h };
	}

	private static void fill(LevelAccessor level, Direction.Axis axis, int[] r) {
		Direction right = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
		BlockState portal = DuskBlocks.DUSK_PORTAL.defaultBlockState().setValue(DuskPortalBlock.AXIS, axis);
		BlockPos origin = new BlockPos(r[0], r[1], r[2]);
		// Flags exclude neighbour updates, so the new portal blocks do not check each other while
		// placed.
		for (int i = 0; i < r[3]; i++)
			for (int j = 0; j < r[4]; j++)
				level.setBlock(origin.relative(right, i).above(j), portal, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
		// Place a glimmer cluster on top of each corner post, if there is room.
		BlockState crystal = DuskBlocks.GLIMMER_CLUSTER.defaultBlockState();
		// Positions sit one above the top frame row, over the left and right posts.
		for (BlockPos corner : new BlockPos[] {
				origin.relative(right.getOpposite()).above(r[4] + 1),
				origin.relative(right, r[3]).above(r[4] + 1) }) {
			if (level.getBlockState(corner).isAir() && isFrame(level.getBlockState(corner.below())))
				level.setBlock(corner, crystal, Block.UPDATE_ALL);
		}
	}
}
