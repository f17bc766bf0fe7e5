package dev.norrovo;

import dev.norrovo.entity.Duskray;
import dev.norrovo.entity.Shardback;
import dev.norrovo.registry.DuskBlocks;
import dev.norrovo.registry.DuskEntities;
import dev.norrovo.world.DuskDimension;
import dev.norrovo.world.Ruins;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.phys.AABB;

/**
 * Ambient creature spawner for Dusk, run every 100 ticks: Duskrays around
 * each player and Shardbacks near the Heart.
 */
public final class DuskSpawner {
	private DuskSpawner() {
	}

	/**
	 * Runs from the end-of-tick hook; the modulo gate means the body works once per 100 server
	 * ticks, so each player gets at most one flock and one Shardback per pass.
	 */
	public static void tick(MinecraftServer server) {
		if ((server.getTickCount() % 100) != 0)
			return;
		ServerLevel level = server.getLevel(DuskDimension.LEVEL);
		if (level == null)
			return;
		RandomSource r = level.getRandom();
		for (ServerPlayer p : level.players()) {
			if (p.isSpectator())
				continue;
			// Keep a small flock of Duskrays in the air around the player. The box reaches 80 up, so
			// rays held at y 110 still count for a player just above the rescue height.
			int rays = level.getEntitiesOfClass(Duskray.class, new AABB(p.blockPosition()).inflate(64, 80, 64)).size();
			if (rays < 5) {
				double a = r.nextDouble() * Math.PI * 2;
				// Distance 22 to 42 blocks keeps the flock out of arm's reach but inside the
				// 64-block count box.
				double d = 22 + r.nextDouble() * 20;
				double x = p.getX() + Math.cos(a) * d;
				double z = p.getZ() + Math.sin(a) * d;
				// Spawn height is 4 to 13 blocks above the player but never below 110, so a player
				// at y 60 still gets rays at 110.
				double y = Math.max(p.getY() + 4 + r.nextInt(10), 110.0);
				// Only the centre point is checked for air; the three rays scatter by Gaussian
				// offsets around it and may land in blocks.
				if (level.getBlockState(BlockPos.containing(x, y, z)).isAir()) {
					for (int i = 0; i < 3; i++) {
						Duskray ray = DuskEntities.DUSKRAY.create(level, EntitySpawnReason.NATURAL);
						if (ray != null) {
							ray.setPos(x + r.nextGaussian() * 2, y + r.nextGaussian(), z + r.nextGaussian() * 2);
							level.addFreshEntity(ray);
						}
					}
				}
			}
			// Spawn a Shardback on the ruins near the Heart when few are around.
			if (p.blockPosition().closerThan(Ruins.HEART, 70)) {
				// Counted around the Heart, not the player, so several players near the ruins
				// share one cap of 4.
				int beetles = level.getEntitiesOfClass(Shardback.class, new AABB(Ruins.HEART).inflate(40)).size();
				if (beetles < 4) {
					for (int tries = 0; tries < 20; tries++) {
						// Offsets span x and z -10..10 and y -6..2 around the Heart, up to 20
						// tries.
						BlockPos at = Ruins.HEART.offset(r.nextInt(21) - 10, r.nextInt(9) - 6, r.nextInt(21) - 10);
						if (level.getBlockState(at).isAir() && level.getBlockState(at.above()).isAir()
								&& (level.getBlockState(at.below()).is(DuskBlocks.GLIMMERSTONE)
										|| level.getBlockState(at.below()).is(DuskBlocks.SKYSTONE_BRICKS))) {
							Shardback s = DuskEntities.SHARDBACK.create(level, EntitySpawnReason.NATURAL);
							if (s != null) {
								s.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
								level.addFreshEntity(s);
							}
							// Stops after the first valid spot even if creation returned null, so
							// at most one Shardback per player per pass.
							break;
						}
					}
				}
			}
		}
	}
}
