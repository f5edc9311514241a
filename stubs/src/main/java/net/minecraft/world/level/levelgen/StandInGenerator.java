// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.level.levelgen;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in world generator: a pure function of (seed, x, y, z). Rolling grass land around y 67 over dirt and stone,
 * bedrock at the bottom, coal/iron/diamond ore clusters and gravel pockets in the stone, a few lakes (water up to
 * y 62 with sand around), oak trees and some short grass.
 */
public final class StandInGenerator {
    /**
     * Every block here is computed on demand from hashed value noise over (seed, x, y, z), with no
     * biomes, caves or structures, unlike the game's chunk generator. Surface heights, tree cells
     * and heightmap heights are cached in maps, and each map is cleared whole once it passes its
     * size bound.
     */
    public static final int MIN_Y = -64, HEIGHT = 384, SEA_LEVEL = 63;
    private static final int TREE_CELL = 6;
    private final long seed;
    private final Map<Long, int[]> columns = new HashMap<>();
    private final Map<Long, int[]> trees = new HashMap<>();
    private final Map<Long, int[]> heights = new HashMap<>();

    public StandInGenerator(long seed) { this.seed = seed; }
    public long seed() { return seed; }

    private long hash(long a, long b, long c, long salt) {
        long h = seed * 0x9E3779B97F4A7C15L + salt;
        h ^= a * 0xC2B2AE3D27D4EB4FL; h = Long.rotateLeft(h, 31) * 0x165667B19E3779F9L;
        h ^= b * 0x27D4EB2F165667C5L; h = Long.rotateLeft(h, 29) * 0x85EBCA77C2B2AE63L;
        h ^= c * 0x94D049BB133111EBL; h ^= h >>> 33; h *= 0xFF51AFD7ED558CCDL; h ^= h >>> 33;
        return h;
    }
    private double unit(long a, long b, long c, long salt) { return (hash(a, b, c, salt) >>> 11) * 0x1.0p-53; }

    private double valueNoise(int x, int z, int grid, long salt) {
        int gx = Math.floorDiv(x, grid), gz = Math.floorDiv(z, grid);
        double fx = (x - gx * grid) / (double) grid, fz = (z - gz * grid) / (double) grid;
        fx = fx * fx * (3 - 2 * fx); fz = fz * fz * (3 - 2 * fz);
        double a = unit(gx, gz, 0, salt), b = unit(gx + 1, gz, 0, salt), c = unit(gx, gz + 1, 0, salt), d = unit(gx + 1, gz + 1, 0, salt);
        return (a + (b - a) * fx) * (1 - fz) + (c + (d - c) * fx) * fz;
    }

    /** Y of the top terrain block of column (x, z). */
    public int surface(int x, int z) {
        return column(x, z)[0];
    }
    private int[] column(int x, int z) {
        long key = ((long) x << 32) ^ (z & 0xFFFFFFFFL);
        int[] c = columns.get(key);
        if (c == null) {
            double h = 67 + (valueNoise(x, z, 48, 1) - 0.5) * 16 + (valueNoise(x, z, 12, 2) - 0.5) * 4;
            c = new int[]{(int) Math.floor(h)};
            if (columns.size() > 400_000) columns.clear();
            columns.put(key, c);
        }
        return c;
    }

    /** The tree of a cell: {trunkX, trunkZ, groundY, height} or null. */
    private int[] tree(int cx, int cz) {
        long key = ((long) cx << 32) ^ (cz & 0xFFFFFFFFL);
        int[] t = trees.get(key);
        if (t == null) {
            t = new int[0];
            if (unit(cx, cz, 0, 3) < 0.45) {
                int tx = cx * TREE_CELL + 1 + (int) (unit(cx, cz, 1, 4) * 4), tz = cz * TREE_CELL + 1 + (int) (unit(cx, cz, 2, 4) * 4);
                int g = surface(tx, tz);
                if (g >= SEA_LEVEL) t = new int[]{tx, tz, g, 4 + (int) (unit(cx, cz, 3, 5) * 3)};
            }
            if (trees.size() > 100_000) trees.clear();
            trees.put(key, t);
        }
        return t.length == 0 ? null : t;
    }

    public BlockState getBlockState(int x, int y, int z) {
        if (y < MIN_Y || y >= MIN_Y + HEIGHT) return Blocks.AIR.defaultBlockState();
        int s = surface(x, z);
        if (y <= s) return terrain(x, y, z, s);
        if (y < SEA_LEVEL) return Blocks.WATER.defaultBlockState();
        BlockState t = treeAt(x, y, z);
        if (t != null) return t;
        if (y == s + 1 && s >= SEA_LEVEL && unit(x, z, 7, 8) < 0.10) return Blocks.SHORT_GRASS.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }

    private BlockState terrain(int x, int y, int z, int s) {
        if (y == MIN_Y) return Blocks.BEDROCK.defaultBlockState();
        if (y < MIN_Y + 4 && unit(x, y, z, 9) < (MIN_Y + 4 - y) / 4.0) return Blocks.BEDROCK.defaultBlockState();
        boolean shore = s < SEA_LEVEL;
        if (y == s) return shore ? Blocks.SAND.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState();
        if (y > s - 4) return shore ? Blocks.SAND.defaultBlockState() : Blocks.DIRT.defaultBlockState();
        if (y < s - 5) {
            if (y <= 16 && y >= MIN_Y + 1 && cluster(x, y, z, 1, 10, 0.0015 + (16 - y) * 0.00002)) return Blocks.DIAMOND_ORE.defaultBlockState();
            if (y <= 64 && y >= -24 && cluster(x, y, z, 1, 11, 0.012)) return Blocks.IRON_ORE.defaultBlockState();
            if (y >= 0 && cluster(x, y, z, 1, 12, 0.025)) return Blocks.COAL_ORE.defaultBlockState();
            if (cluster(x, y, z, 2, 13, 0.02)) return Blocks.GRAVEL.defaultBlockState();
        }
        return Blocks.STONE.defaultBlockState();
    }

    /** Blocks in cells of (2^shift)^3 that the cell roll picks, about 60% of each picked cell. */
    private boolean cluster(int x, int y, int z, int shift, long salt, double chance) {
        return unit(x >> shift, y >> shift, z >> shift, salt) < chance && unit(x, y, z, salt + 100) < 0.6;
    }

    private BlockState treeAt(int x, int y, int z) {
        int cx0 = Math.floorDiv(x - 2, TREE_CELL), cx1 = Math.floorDiv(x + 2, TREE_CELL);
        int cz0 = Math.floorDiv(z - 2, TREE_CELL), cz1 = Math.floorDiv(z + 2, TREE_CELL);
        for (int cx = cx0; cx <= cx1; cx++)
            for (int cz = cz0; cz <= cz1; cz++) {
                int[] t = tree(cx, cz);
                if (t == null) continue;
                int dx = x - t[0], dz = z - t[1], top = t[2] + t[3];
                if (dx == 0 && dz == 0 && y > t[2] && y <= top) return Blocks.OAK_LOG.defaultBlockState();
                if (y < top - 2 || y > top + 1) continue;
                int r = y <= top - 1 ? 2 : 1, adx = Math.abs(dx), adz = Math.abs(dz);
                if (adx > r || adz > r) continue;
                if (adx == r && adz == r && (y == top + 1 || unit(x, y, z, 6) < 0.5)) continue;
                return Blocks.OAK_LEAVES.defaultBlockState();
            }
        return null;
    }

    /** Generated height of column (x, z) for a heightmap type: one above the highest matching block (cached). */
    public int height(Heightmap.Types type, int x, int z) {
        long key = ((long) x << 32) ^ (z & 0xFFFFFFFFL);
        int[] h = heights.get(key);
        if (h == null) {
            h = new int[Heightmap.Types.values().length];
            java.util.Arrays.fill(h, Integer.MIN_VALUE);
            if (heights.size() > 400_000) heights.clear();
            heights.put(key, h);
        }
        if (h[type.ordinal()] == Integer.MIN_VALUE) {
            int s = surface(x, z), y = Math.max(s, SEA_LEVEL - 1) + 9;
            while (y > MIN_Y && !type.isOpaque().test(getBlockState(x, y, z))) y--;
            h[type.ordinal()] = y + 1;
        }
        return h[type.ordinal()];
    }
}
