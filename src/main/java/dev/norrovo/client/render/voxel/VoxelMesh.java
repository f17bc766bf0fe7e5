package dev.norrovo.client.render.voxel;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.lwjgl.system.MemoryUtil;

/**
 * A voxel model baked to a static GPU mesh: exposed faces only, with per-corner ambient
 * occlusion so the model carries its own shading. Built from a cell function ({@link Grid}).
 */
public final class VoxelMesh implements AutoCloseable {

    /** pos 3f · uv0 2f · color 4ub (AO, material, corruption material, threshold) · normal 4b = 28 */
    public static final VertexFormat FORMAT = VertexFormat.builder(0)
            .addAttribute("Position", GpuFormat.RGB32_FLOAT)
            .addAttribute("UV0", GpuFormat.RG32_FLOAT)
            .addAttribute("Color", GpuFormat.RGBA8_UNORM)
            .addAttribute("Normal", GpuFormat.RGBA8_SNORM)
            .build();
    /**
     * Must match FORMAT: 12 + 8 + 4 + 4 bytes. It is used to size the upload buffer.
     */
    public static final int STRIDE = 28;

    private final GpuBuffer buffer;
    public final int vertexCount;

    /** Cell function: 0 = empty, anything else = a material id ({@link Mats}). */
    public interface Grid {
        /** Material id for a solid cell, 0 for empty. */
        int material(int x, int y, int z);

        /** Corruption material for a cell, or 0 for none. */
        default int corrupted(int x, int y, int z) {
            return 0;
        }

        /** Per-cell corruption threshold, packed into the vertex color. */
        default float threshold(int x, int y, int z) {
            return 0.5f;
        }
    }

    private VoxelMesh(GpuBuffer buffer, int vertexCount) {
        this.buffer = buffer;
        this.vertexCount = vertexCount;
    }

    /** Bind this mesh as the vertex buffer and draw it (the caller set up bindings/pipeline). */
    public void draw(RenderPass pass) {
        if (vertexCount == 0) {
            return;
        }
        pass.setVertexBuffer(0, buffer.slice());
        pass.draw(vertexCount, 1, 0, 0);
    }

    @Override
    public void close() {
        // The mesh owns its GPU buffer; draw() must not be called after close.
        buffer.close();
    }

    private static final int[][] DIRS = {
            {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}
    };

    /**
     * Meshes the grid cells in [x0,x1) × [y0,y1) × [z0,z1). A corner at grid position g is
     * placed at {@code g * cell - (ox, oy, oz)}.
     */
    public static VoxelMesh build(String name, Grid grid, int x0, int y0, int z0, int x1, int y1, int z1,
                                  float cell, float ox, float oy, float oz) {
        int nx = x1 - x0, ny = y1 - y0, nz = z1 - z0;
        int[] mat = new int[nx * ny * nz];
        for (int x = 0; x < nx; x++) {
            for (int y = 0; y < ny; y++) {
                for (int z = 0; z < nz; z++) {
                    // Indexing is x-major with z varying fastest; solid() and both passes must use
                    // the same layout.
                    mat[(x * ny + y) * nz + z] = grid.material(x + x0, y + y0, z + z0);
                }
            }
        }
        // Pass 1: count exposed faces.
        int faces = 0;
        for (int x = 0; x < nx; x++) {
            for (int y = 0; y < ny; y++) {
                for (int z = 0; z < nz; z++) {
                    if (mat[(x * ny + y) * nz + z] == 0) {
                        continue;
                    }
                    for (int[] d : DIRS) {
                        int ax = x + d[0], ay = y + d[1], az = z + d[2];
                        // Cells outside the box count as empty, so faces on the edge of the grid
                        // are always emitted.
                        boolean open = ax < 0 || ay < 0 || az < 0 || ax >= nx || ay >= ny || az >= nz
                                || mat[(ax * ny + ay) * nz + az] == 0;
                        if (open) {
                            faces++;
                        }
                    }
                }
            }
        }
        // Each face is drawn as two triangles with no index buffer, which gives 6 vertices per
        // face.
        int verts = faces * 6;
        // At least 1 byte is allocated so an empty grid still gets a valid allocation; draw() then
        // skips the zero-vertex mesh.
        ByteBuffer buf = MemoryUtil.memAlloc(Math.max(1, verts * STRIDE)).order(ByteOrder.nativeOrder());
        // Pass 2: emit quads.
        for (int x = 0; x < nx; x++) {
            for (int y = 0; y < ny; y++) {
                for (int z = 0; z < nz; z++) {
                    int m = mat[(x * ny + y) * nz + z];
                    if (m == 0) {
                        continue;
                    }
                    int gx = x + x0, gy = y + y0, gz = z + z0;
                    int corrupt = grid.corrupted(gx, gy, gz);
                    float thr = grid.threshold(gx, gy, gz);
                    for (int di = 0; di < 6; di++) {
                        int[] d = DIRS[di];
                        int ax = x + d[0], ay = y + d[1], az = z + d[2];
                        boolean open = ax < 0 || ay < 0 || az < 0 || ax >= nx || ay >= ny || az >= nz
                                || mat[(ax * ny + ay) * nz + az] == 0;
                        if (open) {
                            emitFace(buf, mat, nx, ny, nz, x, y, z, di, m, corrupt, thr, cell,
                                    gx, gy, gz, ox, oy, oz);
                        }
                    }
                }
            }
        }
        buf.flip();
        GpuBuffer gpu = RenderSystem.getDevice().createBuffer(() -> "Norrovo voxel mesh " + name,
                32, buf);
        // Freeing here assumes createBuffer has finished reading from buf.
        MemoryUtil.memFree(buf);
        return new VoxelMesh(gpu, verts);
    }

    private static boolean solid(int[] mat, int nx, int ny, int nz, int x, int y, int z) {
        return x >= 0 && y >= 0 && z >= 0 && x < nx && y < ny && z < nz && mat[(x * ny + y) * nz + z] != 0;
    }

    /** Emits one exposed face: 4 corners in the face plane, AO computed from neighbors. */
    private static void emitFace(ByteBuffer buf, int[] mat, int nx, int ny, int nz,
                                 int x, int y, int z, int d, int m, int corrupt, float thr,
                                 float cell, int gx, int gy, int gz,
                                 float ox, float oy, float oz) {
        int[] n = DIRS[d];
        float[][] c = faceCorners(d);
        int[] u = new int[3];
        int[] v = new int[3];
        axes(d, u, v);
        // Corner AO 0..3 from the two side neighbours and the diagonal of the cell in front of the face.
        int[] ao = new int[4];
        for (int k = 0; k < 4; k++) {
            // The corner's coordinate along each face axis (0 or 1) picks which side neighbour is
            // tested for that corner.
            int su = c[k][axisIndex(u)] > 0.5f ? 1 : -1;
            int sv = c[k][axisIndex(v)] > 0.5f ? 1 : -1;
            int px = x + n[0], py = y + n[1], pz = z + n[2]; // cell adjoining the face
            boolean s1 = solid(mat, nx, ny, nz, px + u[0] * su, py + u[1] * su, pz + u[2] * su);
            boolean s2 = solid(mat, nx, ny, nz, px + v[0] * sv, py + v[1] * sv, pz + v[2] * sv);
            boolean diag = solid(mat, nx, ny, nz, px + u[0] * su + v[0] * sv, py + u[1] * su + v[1] * sv,
                    pz + u[2] * su + v[2] * sv);
            // If both side neighbours are solid, the corner is fully dark whatever the diagonal
            // holds; otherwise each solid neighbour takes one step off 3.
            ao[k] = s1 && s2 ? 0 : 3 - ((s1 ? 1 : 0) + (s2 ? 1 : 0) + (diag ? 1 : 0));
        }
        // Anisotropy fix: split along the brighter diagonal.
        int[] order = ao[0] + ao[2] > ao[1] + ao[3] ? new int[]{0, 1, 2, 0, 2, 3} : new int[]{1, 2, 3, 1, 3, 0};
        for (int idx : order) {
            // Corner position: face plane point (cell-local, integer units) → world.
            float lx = gx + c[idx][0], ly = gy + c[idx][1], lz = gz + c[idx][2];
            float wx = lx * cell - ox, wy = ly * cell - oy, wz = lz * cell - oz;
            buf.putFloat(wx).putFloat(wy).putFloat(wz);
            // Surface-local UV, repeating once per block.
            float cu = (gx * u[0] + gy * u[1] + gz * u[2]) * cell;
            float cv = (gx * v[0] + gy * v[1] + gz * v[2]) * cell;
            // The 1e-4 nudge stops float error at block boundaries from dropping a corner into the
            // block below; for example, 4 cells of 0.25 gives floor(1.0) = 1.
            float baseU = (float) Math.floor(cu + 1e-4f), baseV = (float) Math.floor(cv + 1e-4f);
            float fu = (lx * u[0] + ly * u[1] + lz * u[2]) * cell - baseU;
            float fv = (lx * v[0] + ly * v[1] + lz * v[2]) * cell - baseV;
            // V is flipped.
            buf.putFloat(fu).putFloat(1f - fv);
            // AO never goes fully black: level 0 still writes 90.
            int aoByte = 90 + ao[idx] * 55; // 90, 145, 200, 255
            // Material ids are stored minus one, since 0 marks an empty cell.
            buf.put((byte) aoByte).put((byte) (m - 1)).put((byte) ((corrupt == 0 ? m : corrupt) - 1))
                    .put((byte) Math.round(thr * 255f));
            // Axis-aligned unit normals become ±127, the full SNORM range, and the fourth byte is
            // padding.
            buf.put((byte) (n[0] * 127)).put((byte) (n[1] * 127)).put((byte) (n[2] * 127)).put((byte) 0);
        }
    }

    private static int axisIndex(int[] a) {
        return a[0] != 0 ? 0 : a[1] != 0 ? 1 : 2;
    }

    /** Unit face axes per direction: u right, v up in texture space. */
    private static void axes(int d, int[] u, int[] v) {
        // Both faces on the same axis share the same u and v; the arrays must start zeroed, since
        // only one component of each is set.
        switch (d) {
            case 0, 1 -> {
                u[2] = 1;
                v[1] = 1;
            }
            case 2, 3 -> {
                u[0] = 1;
                v[2] = 1;
            }
            default -> {
                u[0] = 1;
                v[1] = 1;
            }
        }
    }

    /** The four face corners in (x,y,z) cell space, counterclockwise viewed from outside. */
    private static float[][] faceCorners(int d) {
        return switch (d) {
            case 0 -> new float[][]{{1, 0, 0}, {1, 1, 0}, {1, 1, 1}, {1, 0, 1}};
            case 1 -> new float[][]{{0, 0, 1}, {0, 1, 1}, {0, 1, 0}, {0, 0, 0}};
            case 2 -> new float[][]{{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}};
            case 3 -> new float[][]{{0, 0, 0}, {1, 0, 0}, {1, 0, 1}, {0, 0, 1}};
            case 4 -> new float[][]{{1, 0, 1}, {1, 1, 1}, {0, 1, 1}, {0, 0, 1}};
            default -> new float[][]{{0, 0, 0}, {0, 1, 0}, {1, 1, 0}, {1, 0, 0}};
        };
    }
}
