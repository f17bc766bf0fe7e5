// Stand-in for Minecraft's damage source: a type, the direct entity and the causing entity.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

public class DamageSource {
    private final DamageType type;
    private final @Nullable Entity directEntity, causingEntity;

    public DamageSource(DamageType type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public @Nullable Entity getEntity() { return causingEntity; }

    public @Nullable Entity getDirectEntity() { return directEntity; }

    /**
     * Reads the tag set stored in the type record, whereas Minecraft asks the damage type's
     * registry holder for its tags.
     */
    public boolean is(TagKey<DamageType> tag) { return type.tags().contains(tag); }

    public boolean isCreativePlayer() { return causingEntity instanceof Player p && p.getAbilities().instabuild; }

    @Override
    public String toString() { return "DamageSource(" + type.msgId() + ")"; }
}
