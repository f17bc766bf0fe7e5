// Stand-in for Minecraft's server-side player: its server and level, and the copy made on respawn.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    public MinecraftServer getServer() { return server; }

    /**
     * Respawn copy from the old player: attachments marked copy-on-death (all of them, with the
     * inventory and game mode, when keepEverything).
     */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        old.getAttachments().forEach((type, value) -> {
            if (keepEverything || type.copyOnDeath()) getAttachments().put(type, value);
        });
        setGameMode(old.gameMode());
        // Unlike Minecraft, the keepInventory game rule is not consulted here.
        if (keepEverything)
            for (int i = 0; i < old.getInventory().getContainerSize(); i++) getInventory().setItem(i, old.getInventory().getItem(i));
    }
}
