package dev.norrovo.boss;

import static net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.RECEIVED;
import static org.junit.jupiter.api.Assertions.*;

import dev.norrovo.Host;
import dev.norrovo.entity.SkyWhale;
import dev.norrovo.entity.WhaleBody;
import dev.norrovo.net.DuskNet.*;
import dev.norrovo.quest.Quests;
import dev.norrovo.registry.DuskEntities;
import dev.norrovo.registry.DuskItems;
import dev.norrovo.world.DuskDimension;
import dev.norrovo.world.Ruins;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class WhaleDirectorTest {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;
    private ServerPlayer p;
    private ServerLevel level;

    /** The player beside the temple bell, 20 ticks in (the whale is made on the 20th). */
    private SkyWhale start() {
        // This is the centre of the block two south of the bell, the same spot placeOnDeck uses
        // off deck.
        p = Host.start(DuskDimension.LEVEL, Ruins.BELL.getX() + 0.5, Ruins.BELL.getY(), Ruins.BELL.getZ() + 2.5);
        level = Host.level(DuskDimension.LEVEL);
        Host.tick(20);
        // This drops the packets from start-up, so the exact-list assertions below see only this
        // test's packets.
        RECEIVED.clear();
        return WhaleDirector.whale(level);
    }

    private void placeOnDeck(SkyWhale w, boolean on) {
        // The deck centre is in whale-local coordinates, turned into world coordinates at this
        // tick. No gravity keeps the player from dropping off the hull between snaps.
        Vec3 at = on ? WhaleBody.toWorldNow(w, 0.5, WhaleBody.deckHeight(0.5f, 0.5f), 0.5) : Vec3.atCenterOf(Ruins.BELL.south(2));
        p.setNoGravity(on);
        p.snapTo(at.x, on ? at.y : Ruins.BELL.getY(), at.z, 0, 0);
    }

    @Test // job 8: one whale on its loop; the bell with a heart calls it to the pier; boarding starts the fight
    void bellCallsTheWhaleToThePierAndBoardingStartsTheFight() {
        SkyWhale w = start();
        assertEquals(SkyWhale.WANDER, w.mode());
        SkyWhale[] strays = new SkyWhale[2]; // the tracked whale lost: the first stray is kept, no new one made
        for (int i = 0; i < 2; i++) {
            strays[i] = DuskEntities.SKY_WHALE.create(level, EntitySpawnReason.MOB_SUMMONED);
            strays[i].snapTo(w.getX(), w.getY(), w.getZ(), w.getYRot(), 0);
            level.addFreshEntity(strays[i]);
        }
        // Discarding the tracked whale leaves two candidates. After 20 ticks only strays[0] may
        // still be alive.
        w.discard();
        w = strays[0];
        Vec3 from = w.position();
        Host.tick(20);
        assertEquals(List.of(w), level.getEntities(DuskEntities.SKY_WHALE, SkyWhale::isAlive));
        assertTrue(w.position().distanceTo(from) > 5 && Math.abs(w.getY() - 214) < 8); // flying its loop

        p.useItemOn(HAND, Ruins.BELL, Direction.NORTH); // no glimmer heart: only a hint
        // An exact list: the bell sends this one hint and nothing else.
        assertEquals(List.of(new Hint("hint.bell_needs_heart", 120)), RECEIVED);
        assertEquals(SkyWhale.WANDER, w.mode());
        p.getInventory().add(new ItemStack(DuskItems.GLIMMER_HEART));
        p.useItemOn(HAND, Ruins.BELL, Direction.NORTH);
        assertEquals(SkyWhale.CALLED, w.mode());
        assertEquals(Quests.BOARD, Quests.stage(p));
        assertTrue(RECEIVED.contains(new Hint("hint.whale_coming", 140)));
        // Bounded at 600 ticks, so a whale that never docks fails the assertion below instead of
        // hanging the test.
        for (int t = 0; t < 600 && w.mode() != SkyWhale.DOCKED; t++) Host.tick(1);
        Vec3 dock = new Vec3(Ruins.TEMPLE.getX() + 0.5, Ruins.TEMPLE.getY() - 5.4, Ruins.PIER_END + 7.9);
        assertTrue(w.mode() == SkyWhale.DOCKED && w.position().distanceTo(dock) < 2.5);

        placeOnDeck(w, true);
        Host.tick(1);
        assertEquals(SkyWhale.BOSS, w.mode());
        assertEquals(Quests.FIGHT, Quests.stage(p));
        assertTrue(RECEIVED.contains(new Cutscene(1, WhaleDirector.malgrin(level).getId())));

        // rule: a deck empty for more than 120 ticks sends the whale back to be called
        placeOnDeck(w, true); // still aboard the next tick (the client would carry the player)
        Host.tick(1);
        placeOnDeck(w, false);
        // Exactly 120 empty ticks keep the fight going. The 121st sends the whale back.
        Host.tick(120);
        assertEquals(SkyWhale.BOSS, w.mode());
        Host.tick(1);
        assertEquals(SkyWhale.CALLED, w.mode());
        assertTrue(RECEIVED.contains(new Hint("hint.whale_returns", 160)));
    }

    @Test // job 8: freed: rewards, the ride after 200 ticks, the rider steers, right-click boards, the horn calls it
    void freedWhaleRewardsRidesAndComesToTheHorn() {
        SkyWhale w = start();
        Host.tick(5);
        WhaleDirector.onMalgrinDead(level, WhaleDirector.malgrin(level), w);
        WhaleDirector.malgrin(level).discard();
        assertEquals(SkyWhale.FREED, w.mode());
        assertEquals(Quests.RIDE, Quests.stage(p));
        // The gifts go in order: the horn into slot 0, the eye into slot 1.
        assertTrue(p.getInventory().getItem(0).is(DuskItems.WHALESONG_HORN) && p.getInventory().getItem(1).is(DuskItems.MALGRIN_EYE));
        assertTrue(RECEIVED.contains(new Cutscene(2, w.getId())));
        // The ride starts on the 200th tick after the death, not the 199th.
        Host.tick(199);
        assertFalse(p.isPassenger());
        Host.tick(1);
        assertSame(w, p.getVehicle());
        assertNull(WhaleDirector.malgrin(level)); // none comes back once freed

        // Forward input while facing 30 degrees right of the whale.
        p.setYRot(w.getYRot() + 30);
        p.zza = 1;
        Vec3 from = w.position(), look = p.getViewVector(1f);
        Host.tick(6);
        assertTrue(w.roll() < -5f, "a turn to the right leans the hull: roll " + w.roll());
        Host.tick(14);
        // After 20 ticks in total, the whale's yaw has caught up with the rider's.
        assertEquals(p.getYRot(), w.getYRot(), 1e-3);
        Vec3 moved = w.position().subtract(from);
        // This is the horizontal displacement projected on the rider's starting look direction.
        assertTrue(moved.x * look.x + moved.z * look.z > 5, "moved " + moved);
        p.setXRot(-50); // looking up: the whale climbs at 30 degrees, at its full thrust along the path
        Host.tick(100);
        assertEquals(0.75, w.getDeltaMovement().length(), 0.02);

        p.stopRiding();
        Host.tick(2);
        assertEquals(0f, w.roll(), 1e-6f, "the hull settles once the rider lets go");
        p.interactOn(w, HAND);
        assertSame(w, p.getVehicle());
        p.stopRiding();
        p.zza = 0;
        p.setNoGravity(true);
        p.snapTo(-70.5, 260, 150.5, 0, 0); // far off, facing +z
        p.useItem(HAND); // the horn: 18 ahead, 8 below, mounted 10 ticks later
        // The horn moves the whale at once, so the offset is exact to 1e-6.
        assertEquals(0, w.position().distanceTo(p.position().add(0, -8, 18)), 1e-6);
        // The mount happens on the 10th tick after the horn, not the 9th.
        Host.tick(9);
        assertFalse(p.isPassenger());
        Host.tick(1);
        assertSame(w, p.getVehicle());
    }

    @Test // rule: a full inventory does not lose the gifts, they are dropped at the player
    void giftsThatDoNotFitAreDropped() {
        SkyWhale w = start();
        // Fills all 36 main inventory slots, so neither gift fits.
        for (int i = 0; i < 36; i++) p.getInventory().setItem(i, new ItemStack(DuskItems.GLIMMER_HEART));
        WhaleDirector.onMalgrinDead(level, WhaleDirector.malgrin(level), w);
        // Drops are looked for within 2 blocks of the player, and their order must be horn, then
        // eye.
        var dropped = level.getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(2)).stream().map(e -> e.getItem().getItem()).toList();
        assertEquals(List.of(DuskItems.WHALESONG_HORN, DuskItems.MALGRIN_EYE), dropped);
    }
}
