package dev.norrovo.entity;

import static org.junit.jupiter.api.Assertions.*;

import dev.norrovo.Host;
import dev.norrovo.registry.DuskEntities;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.junit.jupiter.api.Test;

/** WhaleDeck as the EntityMixin calls it (collision query redirect, carry at the tick's end). */
class WhaleDeckTest {
    private ServerLevel level;
    private SkyWhale whale;

    /** A whale at 0 100 0 facing +z: body x is world z, body z is world -x. */
    private ServerPlayer start() {
        ServerPlayer p = Host.start(Level.OVERWORLD, 0.5, -60, 0.5);
        level = Host.level(Level.OVERWORLD);
        whale = DuskEntities.SKY_WHALE.create(level, EntitySpawnReason.MOB_SUMMONED);
        whale.snapTo(0, 100, 0, 0, 0);
        level.addFreshEntity(whale);
        return p;
    }

    private Shardback mob(double x, double y, double z) {
        Shardback s = DuskEntities.SHARDBACK.create(level, EntitySpawnReason.NATURAL);
        s.snapTo(x, y, z, 30, 0);
        return s;
    }

    /** The shapes the mixin's redirect hands to collide for a fall of dy. */
    private static List<VoxelShape> query(Entity e, Level level, double dy, List<VoxelShape> existing) {
        AABB b = e.getBoundingBox();
        // The swept box runs from the feet down by dy (negative), the space a fall of dy crosses.
        return WhaleDeck.addShapes(e, level, new AABB(b.minX, b.minY + dy, b.minZ, b.maxX, b.minY, b.maxZ), existing);
    }

    private static double topUnder(Entity e, Level level, double dy) {
        double top = Double.NaN;
        for (VoxelShape s : query(e, level, dy, List.of())) for (AABB t : s.toAabbs())
            if (t.minX < e.getX() && t.maxX > e.getX() && t.minZ < e.getZ() && t.maxZ > e.getZ() && !(t.maxY <= top)) top = t.maxY;
        return top;
    }

    @Test // job 10: standing and walking on the back; who gets no deck
    void deckTilesAreFloorUnderFeet() {
        ServerPlayer p = start();
        // Whale at y 100, so the mid-body floor is at 106.
        assertEquals(106.0, topUnder(mob(-0.5, 106.3, 0.5), level, -0.5), 1e-6); // mid-body the floor is 6 up
        double last = Double.NaN;
        // Facing +z, body x is world z, so the spine is walked along z.
        for (double bx = -13.5; bx <= 17.5; bx++) { // along the spine: terraces of at most half a block
            // Starting at 109 and sweeping 6 down reaches 103, which covers every terrace.
            double top = topUnder(mob(-0.5, 109, bx), level, -6);
            assertFalse(Double.isNaN(top), "no floor at body x " + bx);
            assertFalse(Math.abs(top - last) > 0.5 + 1e-6, "step at " + bx);
            last = top;
        }
        // none past the deck's ends, out on the flanks, or 40 blocks away
        for (Shardback off : List.of(mob(-0.5, 106, -16.5), mob(-0.5, 106, 20.5), mob(-7.5, 106, 0.5), mob(60, 106, 0)))
            assertTrue(query(off, level, -6, List.of()).isEmpty(), off.toString());

        List<VoxelShape> existing = new ArrayList<>(List.of(Shapes.block()));
        List<VoxelShape> out = query(mob(-0.5, 106.3, 0.5), level, -0.5, existing);
        // addShapes returns a new list and leaves the caller's list unchanged.
        assertEquals(1, existing.size()); // the caller's list untouched, its shapes first
        assertSame(existing.get(0), out.get(0));
        p.setPos(-0.5, 106.3, 0.5);
        Malgrin m = DuskEntities.MALGRIN.create(level, EntitySpawnReason.MOB_SUMMONED);
        m.setPos(-0.5, 106.3, 0.5);
        Shardback rider = mob(-0.5, 106.3, 0.5);
        rider.startRiding(whale, true, true);
        // For the server player, Malgrin, a rider of the whale and the whale itself, the caller's
        // list comes back as the same instance.
        for (Entity e : List.of(p, m, rider, whale)) assertSame(existing, query(e, level, -0.5, existing), e.toString());
        Host.tick(1); // the client's own player does get the deck
        assertTrue(query(Minecraft.getInstance().player, Minecraft.getInstance().level, -0.5, existing).size() > 1);
    }

    @Test // job 10: carried with the whale's motion and turn
    void ridersKeepTheirPlaceOnTheMovingDeck() {
        start();
        Shardback s = mob(-2.5, 106, 5.5);
        Vec3 local = WhaleBody.toLocalNow(whale, s.position());
        whale.tick(); // flies its loop: moves and turns
        float turn = whale.getYRot() - whale.yRotO;
        assertTrue(Math.abs(turn) > 0.5f && whale.position().distanceTo(new Vec3(0, 100, 0)) > 0.3);
        assertTrue(WhaleDeck.carry(s));
        // The carry keeps the body-local position to within 1e-6.
        assertEquals(0, WhaleBody.toLocalNow(whale, s.position()).distanceTo(local), 1e-6);
        assertEquals(30 + turn, s.getYRot(), 1e-4);
        // Turning yRotO as well as the yaw stops the rendered yaw from lerping across the turn.
        assertEquals(30 + turn, s.yRotO, 1e-4);

        Vec3 deck = s.position(); // sunk feet settle back on the deck, grounded, the fall stopped
        // With no whale motion since the last tick, the carry only has to correct the sink.
        whale.setOldPosAndRot();
        s.setPos(deck.x, deck.y - 0.5, deck.z);
        s.setDeltaMovement(0.1, -0.4, 0);
        assertTrue(WhaleDeck.carry(s));
        // Lifted back up by 0.5; the vertical speed is zeroed, the horizontal speed kept, and the
        // mob is marked on the ground.
        assertEquals(deck.y, s.getY(), 0.02);
        assertEquals(new Vec3(0.1, 0, 0), s.getDeltaMovement());
        assertTrue(s.onGround());
        assertFalse(WhaleDeck.carry(mob(deck.x, deck.y + 2, deck.z))); // two blocks up is off the deck
    }
}
