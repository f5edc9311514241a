// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class AABB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2); minY = Math.min(y1, y2); minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
    }
    public AABB(BlockPos p) { this(p.getX(), p.getY(), p.getZ(), p.getX() + 1, p.getY() + 1, p.getZ() + 1); }
    public AABB(Vec3 a, Vec3 b) { this(a.x, a.y, a.z, b.x, b.y, b.z); }

    public double min(Direction.Axis a) { return a.choose(minX, minY, minZ); }
    public double max(Direction.Axis a) { return a.choose(maxX, maxY, maxZ); }

    public AABB inflate(double x, double y, double z) { return new AABB(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z); }
    public AABB inflate(double d) { return inflate(d, d, d); }
    public AABB deflate(double x, double y, double z) { return inflate(-x, -y, -z); }
    public AABB deflate(double d) { return inflate(-d); }
    public AABB minmax(AABB o) {
        return new AABB(Math.min(minX, o.minX), Math.min(minY, o.minY), Math.min(minZ, o.minZ), Math.max(maxX, o.maxX), Math.max(maxY, o.maxY), Math.max(maxZ, o.maxZ));
    }
    public AABB move(double x, double y, double z) { return new AABB(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z); }
    public AABB move(BlockPos p) { return move(p.getX(), p.getY(), p.getZ()); }
    public AABB move(Vec3 v) { return move(v.x, v.y, v.z); }

    public boolean intersects(AABB o) { return intersects(o.minX, o.minY, o.minZ, o.maxX, o.maxY, o.maxZ); }
    public boolean intersects(double x0, double y0, double z0, double x1, double y1, double z1) {
        return minX < x1 && maxX > x0 && minY < y1 && maxY > y0 && minZ < z1 && maxZ > z0;
    }
    public boolean intersects(Vec3 a, Vec3 b) {
        return intersects(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z), Math.max(a.x, b.x), Math.max(a.y, b.y), Math.max(a.z, b.z));
    }
    public boolean contains(Vec3 v) { return contains(v.x, v.y, v.z); }
    public boolean contains(double x, double y, double z) { return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ; }
    public Vec3 getCenter() { return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2); }
    public double distanceToSqr(Vec3 v) {
        double dx = Math.max(Math.max(minX - v.x, v.x - maxX), 0), dy = Math.max(Math.max(minY - v.y, v.y - maxY), 0), dz = Math.max(Math.max(minZ - v.z, v.z - maxZ), 0);
        return dx * dx + dy * dy + dz * dz;
    }
    /** Segment from a to b against this box (slab method): the entry point, if any. */
    public Optional<Vec3> clip(Vec3 a, Vec3 b) {
        double[] hit = clipT(a, b);
        // A segment that starts inside the box gives its start point here (t = 0), unlike the
        // game's AABB.clip, which gives an empty result because it only counts face crossings with
        // t above 0.
        return hit == null ? Optional.empty() : Optional.of(a.lerp(b, hit[0]));
    }
    /** {t, axis (0..2 or -1 if starting inside)} of the first crossing of a..b into this box, or null. */
    private double[] clipT(Vec3 a, Vec3 b) {
        double t0 = 0, t1 = 1; int axis = -1;
        double[] o = { a.x, a.y, a.z }, d = { b.x - a.x, b.y - a.y, b.z - a.z };
        double[] lo = { minX, minY, minZ }, hi = { maxX, maxY, maxZ };
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1e-12) { if (o[i] < lo[i] || o[i] > hi[i]) return null; continue; }
            double ta = (lo[i] - o[i]) / d[i], tb = (hi[i] - o[i]) / d[i];
            double near = Math.min(ta, tb);
            if (near > t0) { t0 = near; axis = i; }
            t1 = Math.min(t1, Math.max(ta, tb));
            if (t0 > t1) return null;
        }
        return new double[] { t0, axis };
    }
    /** Nearest hit of a..b with the boxes (block-local, moved to pos), with the face entered. */
    public static BlockHitResult clip(Iterable<AABB> boxes, Vec3 from, Vec3 to, BlockPos pos) {
        double best = Double.MAX_VALUE; int bestAxis = -1; boolean found = false;
        for (AABB box : boxes) {
            double[] h = box.move(pos).clipT(from, to);
            if (h != null && h[0] < best) { best = h[0]; bestAxis = (int) h[1]; found = true; }
        }
        if (!found) return null;
        Vec3 d = to.subtract(from);
        Direction face = switch (bestAxis) {
            case 0 -> d.x > 0 ? Direction.WEST : Direction.EAST;
            case 1 -> d.y > 0 ? Direction.DOWN : Direction.UP;
            case 2 -> d.z > 0 ? Direction.NORTH : Direction.SOUTH;
            default -> Direction.getNearest(-d.x, -d.y, -d.z);
        };
        // A segment that starts inside a box gives a hit at its start with inside set to true,
        // unlike the game, which gives null for such a segment and always passes false.
        return new BlockHitResult(from.lerp(to, best), face, pos, bestAxis < 0);
    }
    @Override public boolean equals(Object o) {
        // Fields are compared with ==, unlike the game's Double.compare, so 0.0 and -0.0 match
        // here and a NaN field never matches.
        return this == o || o instanceof AABB b && b.minX == minX && b.minY == minY && b.minZ == minZ && b.maxX == maxX && b.maxY == maxY && b.maxZ == maxZ;
    }
    @Override public int hashCode() { return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ); }
    @Override public String toString() { return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]"; }
}
