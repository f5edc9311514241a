// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** About every 120 ticks walks to a random standable spot within 10 blocks. */
public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    private Vec3 wanted;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.getRandom().nextInt(120) != 0) return false;
        wanted = getPosition();
        return wanted != null;
    }

    @Nullable
    protected Vec3 getPosition() { return randomStandable(mob, 10, 7, false); }

    @Override public boolean canContinueToUse() { return !mob.getNavigation().isDone(); }

    @Override public void start() { mob.getNavigation().moveTo(wanted.x, wanted.y, wanted.z, speedModifier); }

    @Override public void stop() { mob.getNavigation().stop(); }

    /** A random cell within h blocks across and v up/down with a solid, dry floor and two free cells. */
    @Nullable
    static Vec3 randomStandable(PathfinderMob mob, int h, int v, boolean avoidWater) {
        Level level = mob.level();
        BlockPos base = mob.blockPosition();
        for (int tries = 0; tries < 10; tries++) {
            int x = base.getX() + mob.getRandom().nextInt(2 * h + 1) - h;
            int z = base.getZ() + mob.getRandom().nextInt(2 * h + 1) - h;
            for (int y = base.getY() + v; y >= base.getY() - v; y--) {
                BlockPos p = new BlockPos(x, y, z);
                if (!free(level, p) || !free(level, p.above()) || free(level, p.below())) continue;
                if ((avoidWater && !level.getFluidState(p).isEmpty()) || !level.getFluidState(p.below()).isEmpty()) break;
                return new Vec3(x + 0.5, y, z + 0.5);
            }
        }
        return null;
    }

    private static boolean free(Level level, BlockPos p) {
        return level.getBlockState(p).getCollisionShape(level, p).isEmpty();
    }
}
