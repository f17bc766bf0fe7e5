package dev.norrovo.client.render.voxel;

/**
 * Material ids shared by the voxel builders. 0 means an empty cell; the mesh stores each id
 * minus one.
 */
public final class Mats {

    private Mats() {
    }

    public static final int HIDE_DARK = 1;
    public static final int HIDE_MID = 2;
    public static final int BELLY = 3;
    public static final int BELLY_GROOVE = 4;
    public static final int MOSS = 5;
    public static final int BARNACLE = 6;
    public static final int GLOW_SPOT = 7;
    public static final int EYE_CYAN = 8;
    public static final int MOUTH = 9;
    public static final int FIN_EDGE = 10;
    public static final int CORRUPT_DARK = 11;
    public static final int CORRUPT_VEIN = 12;
    public static final int CRYSTAL = 13;

    // ---- Malgrin ----
    public static final int P_SKIN = 14;
    public static final int P_PLATE = 15;
    public static final int P_EYE = 16;
    public static final int P_PUPIL = 17;
    public static final int P_MOUTH = 18;
    public static final int TOOTH = 19;
    public static final int TENTACLE = 20;
    /** Glowing sucker studs on the tentacles. */
    public static final int TENTACLE_GLOW = 21;
    /** The skull-crown studs. */
    public static final int CROWN = 22;
    /** Roots anchoring to the seafloor. */
    public static final int ROOT = 23;
    public static final int SADDLE = 24;
    /** The dark eye ports. */
    public static final int SOCKET = 25;
    public static final int EYE_WHITE = 26;
    /** Cracks in the plate skin. */
    public static final int P_CRACK = 27;
    public static final int RING = 28;
    /** Eye glint. */
    public static final int P_GLINT = 29;
    /** The iris of the eyes. */
    public static final int P_IRIS = 30;

    /** Flag bit for materials shown only when rotten. */
    public static final int ONLY_WHEN_ROTTEN = 0x40;
}
