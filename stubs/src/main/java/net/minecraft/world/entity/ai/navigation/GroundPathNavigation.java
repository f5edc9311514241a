// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;

/** Walking navigation; a target in the air is moved down to the ground, one inside blocks up out of them. */
public class GroundPathNavigation extends PathNavigation {
    /**
     * The game's up or down search has no step cap.
     */
    private static final int MAX_ADJUST = 64;

    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected PathFinder createPathFinder(int maxVisitedNodes) {
        nodeEvaluator = new WalkNodeEvaluator();
        nodeEvaluator.setCanPassDoors(true);
        return new PathFinder(nodeEvaluator, maxVisitedNodes);
    }

    @Override
    protected boolean canUpdatePath() {
        return mob.onGround() || mob.isInWater() || mob.isInLava() || mob.isPassenger();
    }

    @Override
    protected Vec3 getTempMobPos() {
        // The game gives a surface height for a mob in water; this stub always uses plain Y.
        return new Vec3(mob.getX(), mob.getY(), mob.getZ());
    }

    @Override
    public Path createPath(BlockPos pos, int accuracy) {
        BlockPos target = pos;
        // The game first returns null for an unloaded chunk; this stub reads the block regardless.
        if (level.getBlockState(target).isAir()) {
            BlockPos below = target.below();
            int n = 0;
            while (n++ < MAX_ADJUST && below.getY() > level.getMinBuildHeight() && level.getBlockState(below).isAir()) {
                below = below.below();
            }
            if (n < MAX_ADJUST && below.getY() > level.getMinBuildHeight()) return super.createPath(below.above(), accuracy);
        }
        if (!isSolid(target)) return super.createPath(target, accuracy);
        BlockPos above = target.above();
        int n = 0;
        while (n++ < MAX_ADJUST && above.getY() < level.getMaxBuildHeight() && isSolid(above)) above = above.above();
        return super.createPath(above, accuracy);
    }

    @Override
    public Path createPath(Entity entity, int accuracy) {
        return createPath(entity.blockPosition(), accuracy);
    }

    private boolean isSolid(BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
        nodeEvaluator.setCanOpenDoors(canOpenDoors);
    }

    public void setCanPassDoors(boolean canPassDoors) {
        nodeEvaluator.setCanPassDoors(canPassDoors);
    }
}
