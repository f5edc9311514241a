// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;

/**
 * Random reachable-looking spots around a mob: 10 tries within the horizontal radius (optionally
 * within an angle of a direction) and vertical range; each try is settled onto a cell the mob can
 * stand in, and the try the mob values most (getWalkTargetValue) wins.
 */
public class DefaultRandomPos {
    private static final int TRIES = 10;

    private DefaultRandomPos() {
    }

    public static Vec3 getPosTowards(PathfinderMob mob, int radius, int yRange, Vec3 towards, double amplifier) {
        return find(mob, radius, yRange, towards.subtract(mob.getX(), mob.getY(), mob.getZ()), amplifier, false);
    }

    public static Vec3 getPosAway(PathfinderMob mob, int radius, int yRange, Vec3 avoid) {
        return find(mob, radius, yRange, mob.position().subtract(avoid), Math.PI / 2, false);
    }

    static Vec3 find(PathfinderMob mob, int radius, int yRange, Vec3 direction, double maxAngle, boolean land) {
        RandomSource random = mob.getRandom();
        BlockPos origin = mob.blockPosition();
        BlockPos best = null;
        float bestValue = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < TRIES; i++) {
            int dx, dz;
            if (direction == null || direction.x == 0 && direction.z == 0) {
                dx = random.nextInt(2 * radius + 1) - radius;
                dz = random.nextInt(2 * radius + 1) - radius;
            } else {
                double angle = Math.atan2(direction.z, direction.x) + (random.nextDouble() * 2.0 - 1.0) * maxAngle;
                double dist = Math.sqrt(random.nextDouble()) * radius;
                dx = (int) Math.round(Math.cos(angle) * dist);
                dz = (int) Math.round(Math.sin(angle) * dist);
            }
            int dy = random.nextInt(2 * yRange + 1) - yRange;
            BlockPos pos = settle(mob, origin.offset(dx, dy, dz), yRange, land);
            if (pos == null) continue;
            float value = mob.getWalkTargetValue(pos);
            if (best == null || value > bestValue) {
                best = pos;
                bestValue = value;
            }
        }
        return best == null ? null : Vec3.atBottomCenterOf(best);
    }

    /** The nearest cell in the column (within yRange) where the mob can stand; no water for land. */
    private static BlockPos settle(PathfinderMob mob, BlockPos pos, int yRange, boolean land) {
        for (int d = 0; d <= yRange; d++) {
            for (int sign : new int[] {-1, 1}) {
                if (d == 0 && sign == 1) continue;
                BlockPos p = pos.offset(0, d * sign, 0);
                if (WalkNodeEvaluator.getPathTypeStatic(mob, p) != PathType.WALKABLE) continue;
                if (land && WalkNodeEvaluator.getPathType(mob.level(), p) == PathType.WATER) continue;
                return p;
            }
        }
        return null;
    }
}
