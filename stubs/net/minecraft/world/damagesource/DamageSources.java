// Stand-in for Minecraft's factory of damage sources (player and mob attacks, thrown, kill, fall).
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

public class DamageSources {
    /**
     * One shared instance here, whereas Minecraft builds a DamageSources per level from its
     * registry access.
     */
    public static final DamageSources INSTANCE = new DamageSources();

    private static final DamageType PLAYER_ATTACK = new DamageType("player", Set.of());
    private static final DamageType MOB_ATTACK = new DamageType("mob", Set.of());
    private static final DamageType THROWN = new DamageType("thrown", Set.of());
    /**
     * Carries no tags here, though Minecraft tags fall damage, for example as is_fall.
     */
    private static final DamageType FALL = new DamageType("fall", Set.of());
    private static final DamageType GENERIC_KILL = new DamageType("genericKill", Set.of(DamageTypeTags.BYPASSES_INVULNERABILITY));

    public DamageSource playerAttack(Player player) { return new DamageSource(PLAYER_ATTACK, player, player); }

    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(MOB_ATTACK, mob, mob); }

    public DamageSource thrown(Entity projectile, @Nullable Entity owner) { return new DamageSource(THROWN, projectile, owner); }

    public DamageSource fall() { return new DamageSource(FALL, null, null); }

    public DamageSource genericKill() { return new DamageSource(GENERIC_KILL, null, null); }
}
