// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.behavior;

import com.google.common.collect.ImmutableMap;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Walks to WALK_TARGET: computes a path with the navigation on start and follows it (PATH memory),
 * recomputes when the target moves, erases WALK_TARGET when reached or unreachable and records
 * CANT_REACH_WALK_TARGET_SINCE when the path cannot reach it.
 */
public class MoveToTargetSink extends Behavior<Mob> {
    private int remainingCooldown;
    private Path path;
    private BlockPos lastTargetPos;
    private float speedModifier;

    public MoveToTargetSink() {
        super(ImmutableMap.of(
                MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE, MemoryStatus.REGISTERED,
                MemoryModuleType.PATH, MemoryStatus.VALUE_ABSENT,
                MemoryModuleType.WALK_TARGET, MemoryStatus.VALUE_PRESENT), 150, 250);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, Mob mob) {
        if (remainingCooldown > 0) {
            remainingCooldown--;
            return false;
        }
        Brain<?> brain = mob.getBrain();
        WalkTarget walk = brain.getMemory(MemoryModuleType.WALK_TARGET).get();
        boolean reached = reachedTarget(mob, walk);
        if (!reached && tryComputePath(mob, walk, level.getGameTime())) {
            lastTargetPos = walk.getTarget().currentBlockPosition();
            return true;
        }
        brain.eraseMemory(MemoryModuleType.WALK_TARGET);
        if (reached) brain.eraseMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
        return false;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, Mob mob, long gameTime) {
        if (path == null || lastTargetPos == null) return false;
        Optional<WalkTarget> walk = mob.getBrain().getMemory(MemoryModuleType.WALK_TARGET);
        PathNavigation nav = mob.getNavigation();
        // Vanilla also stops when WALK_TARGET tracks a player in spectator mode; this stub has no
        // such check.
        return !nav.isDone() && walk.isPresent() && !reachedTarget(mob, walk.get());
    }

    @Override
    protected void stop(ServerLevel level, Mob mob, long gameTime) {
        Brain<?> brain = mob.getBrain();
        Optional<WalkTarget> walk = brain.getMemory(MemoryModuleType.WALK_TARGET);
        if (walk.isPresent() && !reachedTarget(mob, walk.get()) && mob.getNavigation().isStuck()) {
            remainingCooldown = level.getRandom().nextInt(40);
        }
        mob.getNavigation().stop();
        brain.eraseMemory(MemoryModuleType.WALK_TARGET);
        brain.eraseMemory(MemoryModuleType.PATH);
        path = null;
    }

    @Override
    protected void start(ServerLevel level, Mob mob, long gameTime) {
        mob.getBrain().setMemory(MemoryModuleType.PATH, path);
        mob.getNavigation().moveTo(path, speedModifier);
    }

    @Override
    protected void tick(ServerLevel level, Mob mob, long gameTime) {
        Path current = mob.getNavigation().getPath();
        Brain<?> brain = mob.getBrain();
        if (path != current) {
            path = current;
            brain.setMemory(MemoryModuleType.PATH, current);
        }
        if (current != null && lastTargetPos != null) {
            WalkTarget walk = brain.getMemory(MemoryModuleType.WALK_TARGET).get();
            BlockPos target = walk.getTarget().currentBlockPosition();
            if (target.distSqr(lastTargetPos) > 4.0 && tryComputePath(mob, walk, gameTime)) {
                lastTargetPos = target;
                start(level, mob, gameTime);
            } else if (walk.getSpeedModifier() != speedModifier) {
                speedModifier = walk.getSpeedModifier();
                mob.getNavigation().setSpeedModifier(speedModifier);
            }
        }
    }

    private boolean tryComputePath(Mob mob, WalkTarget walk, long gameTime) {
        BlockPos target = walk.getTarget().currentBlockPosition();
        path = mob.getNavigation().createPath(target, 0);
        speedModifier = walk.getSpeedModifier();
        Brain<?> brain = mob.getBrain();
        if (reachedTarget(mob, walk)) {
            brain.eraseMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
        } else {
            boolean canReach = path != null && path.canReach();
            if (canReach) {
                brain.eraseMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
            } else if (!brain.hasMemoryValue(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE)) {
                brain.setMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE, gameTime);
            }
            if (path != null) return true;
            // Vanilla casts the mob to PathfinderMob here without a check, so a plain Mob would
            // throw ClassCastException; this stub returns false instead.
            if (mob instanceof PathfinderMob pathfinder) {
                Vec3 towards = DefaultRandomPos.getPosTowards(pathfinder, 10, 7, Vec3.atBottomCenterOf(target), Math.PI / 2);
                if (towards != null) {
                    path = mob.getNavigation().createPath(towards.x, towards.y, towards.z, 0);
                    return path != null;
                }
            }
        }
        return false;
    }

    private static boolean reachedTarget(Mob mob, WalkTarget walk) {
        return walk.getTarget().currentBlockPosition().distManhattan(mob.blockPosition()) <= walk.getCloseEnoughDist();
    }
}
