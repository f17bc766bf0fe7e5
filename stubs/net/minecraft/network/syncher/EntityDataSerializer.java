// Stand-in for Minecraft's synched data serializer: names the value type of a synched data slot.
package net.minecraft.network.syncher;

public record EntityDataSerializer<T>(Class<T> type) {}
