package dev.norrovo;

import net.fabricmc.loader.Launcher;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** The mod on the stand-in host, started as the launcher starts it, with one player. */
public final class Host {
    private Host() {}

    public static MinecraftServer server;
    public static ServerPlayer player;

    /** Stops the previous server, starts a fresh one and places a player at the given point. */
    public static ServerPlayer start(ResourceKey<Level> dimension, double x, double y, double z) {
        // Each start gives a fresh server. The static server and player are replaced, so values
        // from a previous start go stale.
        if (server != null) server.stop();
        server = Launcher.boot();
        player = Launcher.join(server, server.getLevel(dimension), x, y, z);
        return player;
    }

    public static ServerLevel level(ResourceKey<Level> dimension) {
        return server.getLevel(dimension);
    }

    /** Runs whole game ticks: the server, then the client's tick and frame. */
    public static void tick(int ticks) {
        // Only the most recent player's client is ticked; tick(0) runs nothing.
        for (int i = 0; i < ticks; i++) Launcher.tick(server, player);
    }
}
