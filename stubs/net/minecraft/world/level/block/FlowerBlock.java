// Stand-in for Minecraft's flower: a plant carrying a stew effect and its duration in seconds.
package net.minecraft.world.level.block;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;

public class FlowerBlock extends Block {
    public final Holder<MobEffect> suspiciousStewEffect;
    public final float effectSeconds;

    public FlowerBlock(Holder<MobEffect> effect, float seconds, Properties properties) {
        super(properties);
        this.suspiciousStewEffect = effect;
        this.effectSeconds = seconds;
    }
}
