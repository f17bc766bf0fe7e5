// Stand-in for the Fabric loader's start: reads fabric.mod.json, calls the entrypoints, then runs the stand-in server and client.
package net.fabricmc.loader;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;

public final class Launcher {
    private static boolean booted;

    /** Usage: [dimension [x y z]] [ticks]; the overworld spawn and 200 ticks by default. */
    public static void main(String[] args) {
        MinecraftServer server = boot();
        String dim = args.length > 0 && args[0].contains(":") ? args[0] : "minecraft:overworld";
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(dim)));
        if (level == null) throw new IllegalArgumentException("no such dimension: " + dim);
        BlockPos spawn = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, level.getRespawnData().pos());
        double x = spawn.getX() + 0.5, y = spawn.getY(), z = spawn.getZ() + 0.5;
        if (args.length >= 4) {
            x = Double.parseDouble(args[1]);
            y = Double.parseDouble(args[2]);
            z = Double.parseDouble(args[3]);
        }
        int ticks = args.length == 2 || args.length == 5 ? Integer.parseInt(args[args.length - 1]) : 200;
        ServerPlayer player = join(server, level, x, y, z);
        for (int t = 1; t <= ticks; t++) {
            tick(server, player);
            if (t % 20 == 0 || t == ticks) report(t, player);
        }
        server.stop();
    }

    /** Calls every `main`, then every `client` entrypoint of fabric.mod.json once, and starts a server. */
    public static MinecraftServer boot() {
        if (!booted) {
            booted = true;
            try (var in = Launcher.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
                JsonObject entrypoints = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("entrypoints");
                // Fabric also accepts entrypoint objects with an adapter and a value, and
                // Class::member references, and does not need every side listed; this stub takes
                // only plain class names, builds each through a public no-argument constructor,
                // and fails unless both the main and client arrays are present.
                for (String side : new String[] { "main", "client" })
                    for (JsonElement cls : entrypoints.getAsJsonArray(side)) {
                        Object entry = Class.forName(cls.getAsString()).getConstructor().newInstance();
                        // The call is picked by the instance's type, not by the array it came
                        // from, so a ModInitializer listed under client gets onInitialize here,
                        // where Fabric would call onInitializeClient.
                        if (entry instanceof net.fabricmc.api.ModInitializer m) m.onInitialize();
                        else ((net.fabricmc.api.ClientModInitializer) entry).onInitializeClient();
                    }
            } catch (ReflectiveOperationException | java.io.IOException e) {
                throw new IllegalStateException("cannot load the mod", e);
            }
        }
        return new MinecraftServer();
    }

    /** Places a new player in the level at the given position. */
    public static ServerPlayer join(MinecraftServer server, ServerLevel level, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(server, level, "Player");
        player.snapTo(x, y, z, 0, 0);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** One game tick: the server, then the client's tick and frame. */
    public static void tick(MinecraftServer server, ServerPlayer player) {
        server.tickServer();
        Minecraft.getInstance().tick(server, player);
        Minecraft.getInstance().renderFrame(1f);
    }

    private static void report(int tick, ServerPlayer p) {
        System.out.printf("== tick %d: %s at %.1f %.1f %.1f%n", tick, p.level().dimension().identifier(),
                p.getX(), p.getY(), p.getZ());
        System.out.println("hud: " + Minecraft.getInstance().lastFrameTexts());
        ServerLevel.RECORDED.forEach(s -> System.out.println("  " + s));
        ServerLevel.RECORDED.clear();
        Minecraft.getInstance().getSoundManager().played.forEach(s -> System.out.println("  " + s));
        Minecraft.getInstance().getSoundManager().played.clear();
        ClientPlayNetworking.RECEIVED.forEach(s -> System.out.println("  payload " + s));
        ClientPlayNetworking.RECEIVED.clear();
        for (Entity e : p.level().getAllEntities()) {
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
            if (id.getNamespace().equals("norrovo") && e.distanceTo(p) < 128)
                System.out.printf("  %s #%d at %.1f %.1f %.1f%n", id, e.getId(), e.getX(), e.getY(), e.getZ());
        }
    }
}
