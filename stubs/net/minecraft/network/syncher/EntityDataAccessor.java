// Stand-in for Minecraft's synched data key: a per-class slot id and the serializer of its value type.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {}
