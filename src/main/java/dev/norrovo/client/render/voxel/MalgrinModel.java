package dev.norrovo.client.render.voxel;

import dev.norrovo.entity.Malgrin;
import dev.norrovo.util.Noise;

import net.minecraft.world.phys.Vec3;

/**
 * Malgrin, a voxel kraken boss. The body, the hinged jaw, the eyes and the tentacle segments
 * are meshed separately from quarter-block cells.
 */
public final class MalgrinModel {

    public static final float CELL = 1f / 4f;

    /** Body+head carapace (not including the jaw). */
    public static VoxelMesh body;
    /** Jaw, meshed separately so it can hinge open. */
    public static VoxelMesh jaw;
    /** Small boss eye. */
    public static VoxelMesh smallEye;
    /** The one great eye. */
    public static VoxelMesh bigEye;
    /** Tentacle segments, widest first. */
    public static final VoxelMesh[] SEGMENTS = new VoxelMesh[10];

    private MalgrinModel() {
    }

    /**
     * Rebuilds every mesh from scratch; close() runs first so calling this again frees the
     * previous GPU buffers instead of leaking them.
     */
    public static void build() {
        close();
        body = VoxelMesh.build("malgrin body", (cx, cy, cz) -> part(cx, cy, cz, false),
                -16, 0, -14, 17, 50, 14, CELL,  0, 0, 0);
        // Same bounds and cell function as the body with the flag flipped, so every cell goes to
        // exactly one of the two meshes; the pivot is subtracted so the jaw's origin sits on the
        // hinge for rotation.
        jaw = VoxelMesh.build("malgrin jaw", (cx, cy, cz) -> part(cx, cy, cz, true),
                -16, 0, -14, 17, 50, 14, CELL,  0, JAW_HINGE_Y, JAW_HINGE_Z);
        // Eyes are small discs modeled from cells so they read as geometry.
        smallEye = VoxelMesh.build("malgrin eye", MalgrinModel::smallEyeCell,
                -2, -2, 0, 3, 3, 1, CELL,  0.5f * CELL, 0.5f * CELL, 0);
        // The half-cell offset in x and y centres the disc on the origin, since cell 0 spans 0 to
        // CELL.
        bigEye = VoxelMesh.build("malgrin great eye", MalgrinModel::bigEyeCell,
                -5, -5, 0, 6, 6, 2, CELL,  0.5f * CELL, 0.5f * CELL, 0);
        for (int seg = 0; seg < SEGMENTS.length; seg++) {
            final int s = seg;
            // Radius shrinks by one every two segments and bottoms out at 2: segments 0..9 get
            // 5,5,4,4,3,3,2,2,2,2.
            int radius = Math.max(2, 5 - seg / 2), length = 5;
            SEGMENTS[seg] = VoxelMesh.build("malgrin tentacle " + seg,
                    (cx, cy, cz) -> {
                        if (cy < 0 || cy >= length) {
                            return 0;
                        }
                        // Cell centres are tested against half the radius, so radius 5 keeps cx in
                        // -3..2 (centres within 2.5) and radius 2 keeps -2..1.
                        if (Math.abs(cx + 0.5f) > radius / 2f || Math.abs(cz + 0.5f) > radius / 2f) {
                            return 0;
                        }
                        // Glowing sucker studs along one side, plate bands on the centre column.
                        if (cz == radius / 2 - 1 + (radius % 2 == 0 ? 0 : 1) && (cy + s) % 3 != 0) {
                            return Mats.TENTACLE_GLOW;
                        }
                        return (cy + s) % 4 == 0 && cx == 0 ? Mats.P_PLATE : Mats.TENTACLE;
                    },
                    -4, 0, -4, 4, length, 4, CELL,  0, 0, 0);
        }
    }

    /**
     * Safe to call with nothing built; every field is nulled afterwards so a second close() does
     * not close a buffer twice.
     */
    public static void close() {
        for (VoxelMesh m : new VoxelMesh[]{body, jaw, smallEye, bigEye}) {
            if (m != null) {
                m.close();
            }
        }
        for (int i = 0; i < SEGMENTS.length; i++) {
            if (SEGMENTS[i] != null) {
                SEGMENTS[i].close();
            }
            SEGMENTS[i] = null;
        }
        bigEye = smallEye = jaw = body = null;
    }

    /** Height of the head centre, in model units. */
    private static final float HEAD_Y = 5.2f;
    /** Jaw pivot, in model units. */
    public static final float JAW_HINGE_Y = 2.7f;
    public static final float JAW_HINGE_Z = 0.2f;

    /** Malgrin material function. The jaw takes the mouth cells below the grin line, the body
     * everything else; eye ports are socket material in the body. */
    private static int part(int cx, int cy, int cz, boolean jawPart) {
        // Cell indices become the model-unit position of the cell centre; at CELL 0.25, cx = 3
        // gives x = 0.875.
        float x = (cx + 0.5f) * CELL, y = (cy + 0.5f) * CELL, z = (cz + 0.5f) * CELL;
        // Head: a tall rounded block.
        boolean head = ellipsoid(x, y, z, 0, HEAD_Y, 0.1f, 2.9f, 3.3f, 2.3f) && y > 2.1f;
        // Chin and jaw-bed below it.
        boolean chin = ellipsoid(x, y, z, 0, 2.9f, 0.4f, 2.3f, 1.4f, 1.8f);
        // Torso mass down to the base.
        float r = y < 1.0f ? 3.0f - y * 1.2f : 1.75f + Math.max(0, y - 1.6f) * 0.3f;
        boolean torso = y < 2.9f
                && ((x * x) / (r * r) + (z * z) / (r * r * 0.75f)) < 1f;
        // Roots flattened to the seafloor.
        boolean roots = false;
        if (y < 1.0f) {
            for (int i = 0; i < 6; i++) {
                // Six roots 60 degrees apart, rotated by 0.4 rad. proj is distance along the root
                // and side is the distance off its centre line; both the width and the vertical
                // band taper and sink with proj.
                double a = i * Math.PI / 3 + 0.4;
                float rx = (float) Math.cos(a), rz = (float) Math.sin(a);
                float proj = x * rx + z * rz, side = Math.abs(-x * rz + z * rx);
                float sink = proj * 0.28f;
                if (proj > 1.5f && proj < 5.5f && side < 0.45f - proj * 0.05f
                        && y < 0.75f - sink + 0.4f && y > -sink - 0.2f) {
                    roots = true;
                }
            }
        }
        // Crown: knobby outgrowth studs over the top of the head.
        boolean crown = false;
        for (int i = 0; i < 9; i++) {
            double a = i * Math.PI * 2 / 9 + 0.2;
            float bx = (float) Math.cos(a) * 1.9f, bz = (float) Math.sin(a) * 1.5f - 0.2f;
            float base = 7.3f + (float) Math.sin(a * 2) * 0.3f;
            // Stud heights vary with i, and studs whose direction is near the x axis (|sin a|
            // below 0.5) get 0.8 extra.
            float h = 1.6f + ((i * 7) % 4) * 0.55f + (Math.abs(Math.sin(a)) < 0.5 ? 0.8f : 0f);
            float t = (y - base) / h;
            if (t < 0 || t > 1) {
                continue;
            }
            // Each stud leans outward along its own direction as it rises, and its radius narrows
            // from 0.63 at the base to 0.08 at the tip.
            float cxs = bx + (float) Math.cos(a) * t * h * 0.45f;
            float czs = bz + (float) Math.sin(a) * t * h * 0.35f;
            float rr = 0.55f * (1 - t) + 0.08f;
            if ((x - cxs) * (x - cxs) + (z - czs) * (z - czs) < rr * rr) {
                crown = true;
            }
        }
        // The crown is tested before the shell check so studs outside the head still count; it
        // always belongs to the body.
        if (crown) {
            return jawPart ? 0 : Mats.CROWN;
        }
        if (!head && !chin && !torso && !roots) {
            return 0;
        }
        // Ports for the eyes (matching Malgrin.EYES / BIG_EYE in local space).
        for (Vec3 e : Malgrin.EYES) {
            // 0.4096 is the squared port radius, 0.64.
            if (dist2(x, y, z, (float) e.x, (float) e.y, (float) e.z) < 0.4096f && z > (float) e.z - 0.3f){
                return jawPart ? 0 : Mats.SOCKET;
            }
        }
        Vec3 ge = Malgrin.BIG_EYE;
        // The great-eye port is centred 0.3 behind BIG_EYE, and only cells with z above 0.9 are
        // carved.
        if (dist2(x, y, z, (float) ge.x, (float) ge.y, (float) ge.z - 0.3f) < 1.42f * 1.42f && z > 0.9f) {
            return jawPart ? 0: Mats.SOCKET;
        }
        // Mouth: grin line with upper and lower tooth rows; the jaw keeps the cells below the grin.
        float mouthY = mouthY(x);
        boolean front = z > 1f, gum = y < mouthY;
        boolean inMouth = gum && y > 1.8f && Math.abs(x) < 2.6f && (head || chin);
        // This is where body and jaw split: cells inside the mouth region go only to the jaw, and
        // all others only to the body.
        if (jawPart != inMouth) {
            return 0;
        }
        if (front && Math.abs(x) < 2.2f && Math.abs(y - mouthY) < 0.22f) {
            return Mats.P_MOUTH;
        }
        if (front && Math.abs(x) < 2.1f && Math.abs(y - (mouthY + 0.3f)) < 0.13f
                && Math.floorMod((int) Math.floor(x * 4f), 3) == 0) {
            return Mats.TOOTH;
        }
        if (front && Math.abs(x) < 1.9f && Math.abs(y - (mouthY - 0.3f)) < 0.13f
                && Math.floorMod((int) Math.floor(x * 4f) + 1, 3) == 0) {
            return Mats.TOOTH;
        }
        // Roots are resolved before the crack test, so roots never get cracks; about 15% of root
        // cells glow.
        if (roots) {
            return Noise.rand(cx, cy, cz, 31) < 0.15f ? Mats.TENTACLE_GLOW : Mats.ROOT;
        }
        // Cracks in the plate skin.
        float crack = Math.abs(Noise.value3(x * 0.9f, y * 0.6f, z * 0.9f, 23));
        if (crack < 0.07f && y > 1.0f) {
            return Mats.P_CRACK;
        }
        // Armour plates cover the top of the crown region (y over 6.1) and the upper sides;
        // everything else is skin.
        return (y > 6.1f || (Math.abs(x) > 2.2f && y > 3.5f)) ? Mats.P_PLATE : Mats.P_SKIN;
    }

    private static float mouthY(float x) {
        // A shallow upward curve: the grin sits at 2.4 in the middle and at about 2.76 when |x| is
        // 2.
        return 2.4f + 0.09f * x * x;
    }

    private static boolean ellipsoid(float x, float y, float z, float cx, float cy, float cz,
                                     float rx, float ry, float rz) {
        float dx = (x - cx) / rx, dy = (y - cy) / ry, dz = (z - cz) / rz;
        return dx * dx + dy * dy + dz * dz < 1;
    }

    private static float dist2(float x, float y, float z, float ex, float ey, float ez) {
        return (x - ex) * (x - ex) + (y - ey) * (y - ey) + (z - ez) * (z - ez);
    }

    /** Boss eye cell: pupil, iris rim and a glint. */
    private static int smallEyeCell(int cx, int cy, int cz) {
        int r2 = cx * cx + cy * cy;
        // A radius-squared cutoff of 5 gives a disc about 5 cells wide; r2 of 4 or 5 is the iris
        // rim.
        if (r2 > 5) {
            return 0;
        }
        if (cx == 0 && cy == 0) {
            return Mats.P_PUPIL;
        }
        if (cx == -1 && cy == 1) {
            return Mats.P_GLINT;
        }
        return r2 >= 4 ? Mats.P_IRIS : Mats.P_EYE;
    }

    /** The great eye: an iris-coloured back layer and rim, a vertical pupil slit with a short
     * cross band, and a glint. */
    private static int bigEyeCell(int cx, int cy, int cz) {
        int r2 = cx * cx + cy * cy;
        if (r2 > 27) {
            return 0;
        }
        // Every cell in the back layer is iris, so the pupil and glint only appear on the front
        // layer.
        if (cz == 0) {
            return Mats.P_IRIS;           // the back layer
        }
        // A vertical slit nine cells tall, crossed by a three-cell-wide band three cells high.
        if ((cx == 0 && Math.abs(cy) <= 4) || (Math.abs(cx) == 1 && Math.abs(cy) <= 1)) {
            return Mats.P_PUPIL;         // vertical slit pupil + horizontal band
        }
        if ((cx == -3 && cy == 2) || (cx == -2 && cy == 3) || (cx == -3 && cy == 3)) {
            return Mats.P_GLINT;
        }
        return r2 >= 18 ? Mats.P_IRIS : Mats.P_EYE;
    }
}
