// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.navigation;

import com.google.common.collect.ImmutableSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

/**
 * Finds paths with the path finder and follows them: each tick the next node is advanced when the
 * mob is within reach of it, and the move control is given the next node's position. A mob that
 * makes too little progress (100-tick check, or 200 ticks on one node) is stuck: the path is dropped.
 */
public abstract class PathNavigation {
    private static final int MAX_TIME_ON_NODE = 200;
    private static final int STUCK_CHECK_INTERVAL = 100;
    private static final int DEFAULT_MAX_VISITED_NODES = 2048;
    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected double speedModifier;
    protected int tick;
    protected int lastStuckCheck;
    protected Vec3 lastStuckCheckPos = Vec3.ZERO;
    protected int lastNodeIndex = -1;
    protected int timeOnNode;
    protected float maxDistanceToWaypoint = 0.5F;
    protected NodeEvaluator nodeEvaluator;
    private BlockPos targetPos;
    private final PathFinder pathFinder;
    private boolean isStuck;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
        // The game sizes the finder's node limit from base follow range times 16; this stub always
        // uses 2048.
        this.pathFinder = createPathFinder(DEFAULT_MAX_VISITED_NODES);
    }

    protected abstract PathFinder createPathFinder(int maxVisitedNodes);

    protected abstract Vec3 getTempMobPos();

    protected abstract boolean canUpdatePath();

    public final Path createPath(double x, double y, double z, int accuracy) {
        return createPath(BlockPos.containing(x, y, z), accuracy);
    }

    public Path createPath(BlockPos pos, int accuracy) {
        return createPath(ImmutableSet.of(pos), 8, false, accuracy);
    }

    public Path createPath(Entity entity, int accuracy) {
        return createPath(ImmutableSet.of(entity.blockPosition()), 16, true, accuracy);
    }

    protected Path createPath(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int accuracy) {
        return createPath(targets, regionOffset, offsetUpward, accuracy, (float) Math.max(16.0, mob.getAttributeValue(Attributes.FOLLOW_RANGE)));
    }

    protected Path createPath(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int accuracy, float followRange) {
        if (targets.isEmpty() || mob.getY() < level.getMinBuildHeight() || !canUpdatePath()) return null;
        if (path != null && !path.isDone() && targets.contains(targetPos)) return path;
        // The game builds a region around the mob sized by follow range plus offset and passes the
        // finder only the follow range; here the offset widens the search distance itself.
        Path found = pathFinder.findPath(level, mob, targets, followRange + regionOffset, accuracy, 1.0F);
        if (found != null && found.getTarget() != null) {
            targetPos = found.getTarget();
        }
        return found;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(x, y, z, 1), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        Path p = createPath(entity, 1);
        return p != null && moveTo(p, speed);
    }

    public boolean moveTo(Path newPath, double speed) {
        if (newPath == null) {
            path = null;
            return false;
        }
        if (!newPath.sameAs(path)) path = newPath;
        if (isDone()) return false;
        // The game trims the path before this check; the stub uses it as found.
        if (path.getNodeCount() <= 0) return false;
        speedModifier = speed;
        lastStuckCheck = tick;
        lastStuckCheckPos = getTempMobPos();
        lastNodeIndex = -1;
        timeOnNode = 0;
        return true;
    }

    public Path getPath() {
        return path;
    }

    public void tick() {
        tick++;
        if (isDone()) return;
        if (canUpdatePath()) followThePath();
        if (!isDone()) {
            Vec3 next = path.getNextEntityPos(mob);
            mob.getMoveControl().setWantedPosition(next.x, next.y, next.z, speedModifier);
        }
    }

    protected void followThePath() {
        Vec3 mobPos = getTempMobPos();
        float width = mob.getBbWidth();
        maxDistanceToWaypoint = width > 0.75F ? width / 2.0F : 0.75F - width / 2.0F;
        Node next = path.getNextNode();
        double dx = Math.abs(mob.getX() - (next.x + 0.5));
        double dy = Math.abs(mob.getY() - next.y);
        double dz = Math.abs(mob.getZ() - (next.z + 0.5));
        if (dx < maxDistanceToWaypoint && dz < maxDistanceToWaypoint && dy < 1.0) {
            path.advance();
        } else if (shouldTargetNextNodeInDirection(mobPos)) {
            path.advance();
        }
        doStuckDetection(mobPos);
    }

    /** Skips ahead when the mob already stands past the next node, level with it, on the way on. */
    private boolean shouldTargetNextNodeInDirection(Vec3 mobPos) {
        int index = path.getNextNodeIndex();
        if (index + 1 >= path.getNodeCount()) return false;
        Node next = path.getNode(index);
        Node after = path.getNode(index + 1);
        if (after.y != next.y || Math.abs(mobPos.y - next.y) >= 0.5) return false;
        Vec3 nextCenter = new Vec3(next.x + 0.5, next.y, next.z + 0.5);
        Vec3 afterCenter = new Vec3(after.x + 0.5, after.y, after.z + 0.5);
        return mobPos.distanceToSqr(afterCenter) < nextCenter.distanceToSqr(afterCenter)
                && mobPos.distanceToSqr(nextCenter) < 1.0;
    }

    protected void doStuckDetection(Vec3 mobPos) {
        if (tick - lastStuckCheck > STUCK_CHECK_INTERVAL) {
            float speed = mob.getSpeed() >= 1.0F ? mob.getSpeed() : mob.getSpeed() * mob.getSpeed();
            float threshold = Math.min(speed * STUCK_CHECK_INTERVAL * 0.25F, 1.5F);
            if (mobPos.distanceToSqr(lastStuckCheckPos) < threshold * threshold) {
                isStuck = true;
                stop();
            } else {
                isStuck = false;
            }
            lastStuckCheck = tick;
            lastStuckCheckPos = mobPos;
        }
        // The game times out a node by distance over speed and clears the path without setting
        // isStuck; this stub uses a flat 200 ticks.
        if (path != null && !path.isDone()) {
            if (path.getNextNodeIndex() != lastNodeIndex) {
                lastNodeIndex = path.getNextNodeIndex();
                timeOnNode = 0;
            } else if (++timeOnNode > MAX_TIME_ON_NODE) {
                isStuck = true;
                stop();
            }
        }
    }

    public boolean isDone() {
        return path == null || path.isDone();
    }

    public void stop() {
        path = null;
    }

    public void setSpeedModifier(double speed) {
        speedModifier = speed;
    }

    public boolean isStuck() {
        return isStuck;
    }

    public void setCanFloat(boolean canFloat) {
        nodeEvaluator.setCanFloat(canFloat);
    }
}
