package dev.norrovo;

import dev.norrovo.boss.WhaleDirector;
import dev.norrovo.entity.SkyWhale;
import dev.norrovo.entity.WhaleDeck;
import dev.norrovo.net.DuskNet;
import dev.norrovo.quest.Quests;
import dev.norrovo.registry.DuskSounds;
import dev.norrovo.world.DuskDimension;
import dev.norrovo.world.Ruins;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

/**
 * Catches players who fall below the islands of Dusk and puts them back on
 * solid ground: in front of the temple during the boss fight, otherwise on
 * the last safe block they stood on.
 */
public final class FallRescue {
	private FallRescue() {
	}

	/**
	 * Keyed by player UUID and held in memory only; entries are never removed here and are lost on
	 * restart.
	 */
	private static final Map<UUID, BlockPos> LAST_SAFE = new HashMap<>();

	public static void tick(MinecraftServer server) {
		ServerLevel level = server.getLevel(DuskDimension.LEVEL);
		if (level == null)
			return;
		for (ServerPlayer p : level.players()) {
			if (p.isSpectator())
				continue;
			// Record safe ground: on a sturdy block, not riding or standing on the whale.
			if (p.onGround() && !(p.getVehicle() instanceof SkyWhale)
					&& WhaleDeck.under(p) == null) {
				BlockPos below = p.blockPosition().below();
				// Stores the player's own block, not the block below, so the rescue lands them
				// standing on it.
				if (level.getBlockState(below).isFaceSturdy(level, below, Direction.UP))
					LAST_SAFE.put(p.getUUID(), p.blockPosition());
			}
			// Checked every tick; any player below y 44 in Dusk is rescued at once.
			if (p.getY() < 44.0) {
				rescue(level, p);
			}
		}
	}

	private static void rescue(ServerLevel level, ServerPlayer p) {
		// Quest stages 8 and 9 count as the boss fight and send the player to the temple instead
		// of the last safe spot.
		boolean fighting = Quests.stage(p) == Quests.FIGHT || Quests.stage(p) == Quests.BOARD;
		BlockPos to = fighting
				? Ruins.TEMPLE.south(3).above()
				: LAST_SAFE.getOrDefault(p.getUUID(), Ruins.ARRIVAL);
		if (fighting)
			WhaleDirector.onPlayerFell(level, p);
		// Dismounts first so the teleport moves the player, not a vehicle.
		p.stopRiding();
		p.teleportTo(level, to.getX() + 0.5, to.getY() + 0.2, to.getZ() + 0.5,
				Set.of(), p.getYRot(), 10f, true);
		p.setDeltaMovement(Vec3.ZERO);
		p.resetFallDistance();
		// 60 ticks (3 s) of hidden slow falling, with fall distance and motion already cleared, so
		// a slightly high landing does no damage.
		p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 60, 0, false, false));
		DuskNet.send(p, new DuskNet.Flash(1f, DuskNet.Flash.CLOUD_CATCH));
		level.playSound(null, to, DuskSounds.FALL_CLOUD, SoundSource.PLAYERS, 1f, 1f);
	}
}
