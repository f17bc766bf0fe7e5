// Stand-in for Minecraft's local player: the client's copy of its own server player.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientInput input = new ClientInput();

    public LocalPlayer(ClientLevel level, String name) { super(level, name); }

    /** Takes the server player's game mode and flying state (pose, data and attachments come with the level sync). */
    public void mirror(Player server) {
        if (gameMode() != server.gameMode()) setGameMode(server.gameMode());
        getAbilities().flying = server.getAbilities().flying;
    }
}
