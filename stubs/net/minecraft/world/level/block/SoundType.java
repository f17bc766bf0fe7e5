// Stand-in for Minecraft's block sound set: volume, pitch and the break/step/place/hit/fall sounds.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    /**
     * Built as block.intentionally_empty events for each kind; Minecraft's EMPTY uses the one
     * intentionally_empty event for all five sounds.
     */
    public static final SoundType EMPTY = vanilla("intentionally_empty");
    public static final SoundType STONE = vanilla("stone");
    public static final SoundType GLASS = vanilla("glass");
    /**
     * Volume 1 here; Minecraft's anvil set uses 0.3.
     */
    public static final SoundType ANVIL = vanilla("anvil");

    public final float volume, pitch;
    public final SoundEvent breakSound, stepSound, placeSound, hitSound, fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound,
                     SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    private static SoundType vanilla(String name) {
        return new SoundType(1f, 1f, ev(name, "break"), ev(name, "step"), ev(name, "place"), ev(name, "hit"), ev(name, "fall"));
    }

    private static SoundEvent ev(String name, String what) {
        return SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("minecraft", "block." + name + "." + what));
    }

}
