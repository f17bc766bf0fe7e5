package dev.norrovo.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The whale deck as collision. Entities walk the whale's deck by standing on
 * synthetic deck tiles injected into the collision query at the whale's current
 * world position, and deck riders are carried along with the whale's motion.
 */
public final class WhaleDeck {
    /**
     * Static helpers only; never instantiated.
     */
    private WhaleDeck() {}

    /**
     * Adds synthetic whale-deck tiles overlapping the given collision query. Returns
     * {@code existing} unchanged when no deck applies.
     */
    public static List<VoxelShape> addShapes(Entity source, Level level, AABB area, List<VoxelShape> existing) {
        // whales and malgrin get no deck to stand on
        if (source instanceof SkyWhale || source instanceof Malgrin) return existing;
        // server-side players get no injected whale floor
        if (!level.isClientSide() && source instanceof Player) return existing;
        // A rider already moves with the whale through its vehicle, so a deck tile under it would
        // collide with its own mount.
        if (source != null && source.getVehicle() instanceof SkyWhale) {
            return existing; // don't put a whale's own deck under the feet of someone riding it
        }
        // The 40-block margin is the search reach for whales whose deck could touch the query box;
        // a whale farther than that contributes no tiles.
        List<SkyWhale> whales = level.getEntitiesOfClass(SkyWhale.class, area.inflate(40.0));
        if (whales.isEmpty()) return existing;

        // Copied so the caller's list is never modified; the shapes passed in stay first.
        List<VoxelShape> out = new ArrayList<>(existing);
        for (SkyWhale whale : whales) collect(whale, area, out);
        return out;
    }

    /**
     * Converts the query box into whale-local cells, emits one tile per walkable deck cell, and
     * keeps only tiles that intersect the query in world space.
     */
    private static void collect(SkyWhale whale, AABB area, List<VoxelShape> out) {
        // whale-local bounds of the query box, taken over all eight corners
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;
        // Bit 0 picks X, bit 1 picks Z and bit 2 picks Y, so all eight corners are visited; a
        // rotated whale makes the local bounds wider than the box.
        for (int i = 0; i < 8; i++) {
            Vec3 corner = new Vec3(
                    (i & 1) == 0 ? area.minX : area.maxX,
                    (i & 4) == 0 ? area.minY : area.maxY,
                    (i & 2) == 0 ? area.minZ : area.maxZ);
            Vec3 l = WhaleBody.toLocalNow(whale, corner);
            minX = Math.min(minX, l.x);
            maxX = Math.max(maxX, l.x);
            minZ = Math.min(minZ, l.z);
            maxZ = Math.max(maxZ, l.z);
        }
        // inflate one cell, clamped to the deck's local extent
        int x0 = (int) Math.floor(Math.max(minX - 1, WhaleBody.DECK_MIN_X));
        int x1 = (int) Math.ceil(Math.min(maxX + 1, WhaleBody.DECK_MAX_X));
        int z0 = (int) Math.floor(Math.max(minZ - 1, -9.0));
        int z1 = (int) Math.ceil(Math.min(maxZ + 1, 9.0));
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                // Deck height and walkability are sampled at cell centres, matching deckTopUnder.
                float cx = x + 0.5f;
                float cz = z + 0.5f;
                if (!WhaleBody.walkable(cx, cz)) continue;
                float top = WhaleBody.deckHeight(cx, cz);
                if (Float.isNaN(top)) continue;
                // the deck top at the cell centre, in world space
                Vec3 c = WhaleBody.toWorldNow(whale, cx, top, cz);
                // a one-block tile whose top is the deck surface, slightly oversized to close seams
                AABB tile = new AABB(c.x - 0.52, c.y - 1, c.z - 0.52,
                        c.x + 0.52, c.y, c.z + 0.52);
                // The intersection test runs in world space, so cells added by the one-cell margin
                // are dropped when they fall outside the query.
                if (tile.intersects(area)) out.add(Shapes.create(tile));
            }
        }
    }

    /** The whale whose deck {@code e} is standing on, if any. */
    public static @Nullable SkyWhale under(Entity e) {
        // Returns the first whale found in range that passes onDeck, even if several would.
        for (SkyWhale whale : e.level().getEntitiesOfClass(
                SkyWhale.class, e.getBoundingBox().inflate(40))) {
            if (onDeck(WhaleBody.toLocalNow(whale, e.position()))) return whale;
        }
        return null;
    }

    /**
     * The highest walkable deck-top world Y under the corners of {@code e}'s feet,
     * at the whale's current position; NaN if not over any deck.
     */
    private static double deckTopUnder(SkyWhale whale, Entity e) {
        AABB box = e.getBoundingBox();
        double best = Double.NaN;
        // Four foot corners, inset 0.05 so an edge touching a cell boundary does not sample the
        // neighbouring cell.
        for (int i = 0; i < 4; i++) {
            Vec3 corner = new Vec3(
                    (i & 1) == 0 ? box.minX + 0.05 : box.maxX - 0.05,
                    box.minY,
                    (i & 2) == 0 ? box.minZ + 0.05 : box.maxZ - 0.05);
            Vec3 l = WhaleBody.toLocalNow(whale, corner);
            float cx = (float) Math.floor(l.x) + 0.5f;
            float cz = (float) Math.floor(l.z) + 0.5f;
            if (!WhaleBody.walkable(cx, cz)) continue;
            float top = WhaleBody.deckHeight(cx, cz);
            if (Float.isNaN(top)) continue;
            double y = WhaleBody.toWorldNow(whale, cx, top, cz).y;
            // NaN in best means no corner has hit yet; after that the highest deck top wins.
            if (Double.isNaN(best) || y > best) best = y;
        }
        return best;
    }

    /**
     * True when a whale-local point is standing on the deck: walkable at or within
     * half a block along X, and vertically near the deck top of its cell.
     */
    private static boolean onDeck(Vec3 l) {
        float lx = (float) l.x;
        float lz = (float) l.z;
        // Testing half a block either side along X keeps a rider counted as on deck at the edge of
        // a walkable cell.
        if (!WhaleBody.walkable(lx, lz) && !WhaleBody.walkable(lx + 0.5f, lz) && !WhaleBody.walkable(lx - 0.5f, lz)) {
            return false;
        }
        float top = WhaleBody.deckHeight((float) Math.floor(lx) + 0.5f, (float) Math.floor(lz) + 0.5f);
        if (Float.isNaN(top)) return false;
        // The band runs from 0.8 below the deck top to 0.9 above it, so slightly sunk or hopping
        // riders still count.
        return l.y > top - 0.8 && l.y < top + 0.9;
    }

    /**
     * Carries an entity standing on a whale's deck along with the whale's motion
     * and turning since its previous tick. Returns whether the entity was carried.
     */
    public static boolean carry(Entity e) {
        for (SkyWhale whale : e.level().getEntitiesOfClass(
                SkyWhale.class, e.getBoundingBox().inflate(40))) {
            // Local position is taken against the whale's previous pose so that mapping it with
            // the current pose yields the whale's motion this tick.
            Vec3 local = WhaleBody.toLocalBefore(whale, e.position());
            if (!onDeck(local)) continue;
            float prevYaw = whale.yRotO;
            float nowYaw = whale.getYRot();
            // move the rider by the world-frame delta of its local deck position
            Vec3 moved = WhaleBody.toWorldNow(whale, local.x, local.y, local.z);
            Vec3 delta = moved.subtract(e.position());
            // treat an implausibly large jump as noise and skip the carry
            if (delta.lengthSqr() > 4.0) return false;
            e.setPos(e.getX() + delta.x, e.getY() + delta.y, e.getZ() + delta.z);
            // feet sunk less than a block below the deck top: settle back onto it and re-ground
            double deck = deckTopUnder(whale, e);
            // Only feet less than one block below the deck top snap up; deeper feet are left
            // alone.
            if (!Double.isNaN(deck) && e.getY() < deck && e.getY() > deck - 1.0) {
                e.setPos(e.getX(), deck, e.getZ());
                // cancel only the falling component, keeping horizontal velocity
                Vec3 v = e.getDeltaMovement();
                if (v.y < 0) e.setDeltaMovement(v.x, 0.0, v.z);
                e.setOnGround(true);
            }
            // turn the rider with the whale's yaw change
            float dyaw = Mth.wrapDegrees(nowYaw - prevYaw);
            if (Math.abs(dyaw) > 1e-4f) {
                e.setYRot(e.getYRot() + dyaw);
                // Shifting the previous yaw by the same amount keeps the rider's interpolated yaw
                // from sweeping across the turn.
                e.yRotO += dyaw;
            }
            // Local here is the position in the previous pose, not after the carry.
            whale.applyDeckForces(e, local);
            return true;
        }
        return false;
    }
}
