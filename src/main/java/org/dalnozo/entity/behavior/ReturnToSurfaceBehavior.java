package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.dalnozo.ai.BlockBreaker;
import org.dalnozo.ai.MiningUtil;
import org.dalnozo.ai.path.Traveler;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.system.ActionAttemptTracker;
import org.slf4j.Logger;

/**
 * Brings an underground NPC back up to the surface near its HOME memory.
 *
 * <p>Pathfinding is primary, stair-mining is the fallback: the behavior steers to
 * the HOME memory with the {@link org.dalnozo.ai.path.Traveler} while it can, and
 * stair-mines or pillars up single blocks when the route fails or ends below the
 * surface. It never mines fluids, blocks next to water, dangerous blocks or
 * blocks protected by another shelter.
 *
 * <p>Travel and dig-up legs alternate: after a few up-steps the travel planner
 * is tried again from the new position.
 */
public class ReturnToSurfaceBehavior extends Behavior<OtherPlayerEntity> {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int MAX_DURATION        = 36000;
    private static final double ACCEPT_DIST_SQ   = 9.0; // treat within 3 blocks of the entrance slot
    private static final int FAIL_COOLDOWN       = 400;
    private static final int STEP_TIMEOUT        = 100;
    /** Up-steps between re-attempts of the travel planner. */
    private static final int TRAVEL_RETRY        = 4;
    /** Ticks of continuous open-sky ground contact needed to count as surfaced. */
    private static final int STABLE_SURFACE_TICKS = 20;
    /** Delay before the behavior may start again after an interruption. */
    private static final int INTERRUPTED_RETRY = 20;
    private static final float SPEED             = 1.4F;
    private static final double STILL_SPEED_SQ   = 0.0001;

    private enum Mode { TRAVEL, DIG_UP }

    private final BlockBreaker breaker = new BlockBreaker();
    private final List<BlockPos> mineQueue = new ArrayList<>();

    private Mode mode = Mode.TRAVEL;
    private BlockPos stepTarget = null;
    private BlockPos fillPos = null;
    private boolean pillarUp = false;
    private Direction climbDir = null;
    private long canStartAt = 0;
    private boolean failed = false;
    private boolean arrived = false;
    /** Requires continuous open-surface exposure, not merely one sky-visible tick. */
    private int openSkyTicks = 0;
    private boolean recoveringSurfaceSlip = false;
    private long startedAt;
    private int stepTicks = 0;
    /** Up-steps since the last travel leg. */
    private int upSteps = 0;
    /** Consecutive walk-steps since the last real climb. */
    private int walkStreak = 0;
    /** The planned step is a horizontal walk-step, done only on its target cell. */
    private boolean walkStep = false;
    /** Walk-steps without climbing before the travel planner is retried. */
    private static final int MAX_WALK_STREAK = 8;

    public ReturnToSurfaceBehavior() {
        // No memory requirements. 36000 ticks is 30 minutes at 20 ticks per second.
        super(ImmutableMap.of(), MAX_DURATION);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity entity) {
        BlockPos home = surfaceTarget(entity);
        return level.getGameTime() >= canStartAt
                && entity.shouldReturnToSurface()
                && home != null
                && !entity.isActionBlocked(ActionAttemptTracker.Action.RETURN_TO_SURFACE, home);
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        return !failed && !arrived;
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        startedAt = gameTime;
        failed = false;
        arrived = false;
        mode = Mode.TRAVEL;
        openSkyTicks = 0;
        // While recovering a slip, open sky alone never counts as surfaced; only the covered home
        // exit does.
        recoveringSurfaceSlip = entity.isSurfaceReturnHomebound();
        entity.setReturningToSurface(true);
        resetDigState(level, entity);
        LOGGER.info("[#{}] ReturnToSurfaceBehavior: returning to surface from {}",
                entity.getId(), entity.blockPosition().toShortString());
        setHomeDestination(entity);
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        if (!entity.isUnderground()) {
            BlockPos home = surfaceTarget(entity);
            if (entity.onGround() && level.canSeeSky(entity.blockPosition())) {
                openSkyTicks++;
            } else if (!isCoveredHomeExit(entity.blockPosition(), home)) {
                openSkyTicks = 0;
            }

            if (entity.onGround() && isGenuineSurfaceExit(level, entity)) {
                // Still homebound when surfaced away from the covered home exit.
                entity.setSurfaceReturnHomebound(home != null && !isCoveredHomeExit(entity.blockPosition(), home));
                arrived = true;
                if (home != null) entity.markActionProgress(ActionAttemptTracker.Action.RETURN_TO_SURFACE, home);
                LOGGER.info("[#{}] ReturnToSurfaceBehavior: surfaced at {}",
                        entity.getId(), entity.blockPosition().toShortString());
                return;
            }

            // Airborne ticks break the required continuous ground contact.
            if (!entity.onGround()) openSkyTicks = 0;
            // Recovering a slip, a visible sky in DIG_UP means the climb is over, so control goes
            // back to pathing toward home.
            if (recoveringSurfaceSlip && level.canSeeSky(entity.blockPosition()) && mode == Mode.DIG_UP) {
                mode = Mode.TRAVEL;
                entity.getTraveler().stop(level);
                setHomeDestination(entity);
            } else if (!recoveringSurfaceSlip && entity.onGround() && level.canSeeSky(entity.blockPosition())) {
                // Sky is visible but exposure is not yet stable: wait in place.
                holdStill(entity);
                return;
            }
        } else {
            openSkyTicks = 0;
        }
        if (mode == Mode.TRAVEL) tickTravel(level, entity);
        else tickDigUp(level, entity);
    }

    @Override
    protected void stop(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        // Running out the full duration while the entity still wants to surface is recorded as a
        // failure, which sets the tracker's cooldown instead of the short interruption delay.
        if (!failed && !arrived && gameTime - startedAt >= MAX_DURATION && entity.shouldReturnToSurface()) {
            failSurface(level, entity, "behavior duration exhausted");
        }
        // An interrupted run may restart after 20 ticks, but Math.max keeps any longer cooldown
        // that a failure set earlier.
        if (!failed && !arrived) canStartAt = Math.max(canStartAt, gameTime + INTERRUPTED_RETRY);
        entity.getTraveler().stop(level);
        entity.setReturningToSurface(false);
        resetDigState(level, entity);
        mode = Mode.TRAVEL;
        entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        LOGGER.info("[#{}] ReturnToSurfaceBehavior: stopped at {}",
                entity.getId(), entity.blockPosition().toShortString());
    }

    // ---- travel leg (primary) ----

    private void tickTravel(ServerLevel level, OtherPlayerEntity entity) {
        Traveler traveler = entity.getTraveler();
        if (!traveler.isActive()) setHomeDestination(entity);

        Traveler.Status status = traveler.tick(level);
        if (status == Traveler.Status.ARRIVED) {
            // The route accepts any spot within reach of HOME, so it can end
            // while still below the surface; climb from there.
            if (entity.isUnderground() || !entity.onGround() || !isGenuineSurfaceExit(level, entity)) {
                mode = Mode.DIG_UP;
                upSteps = 0;
                climbDir = dirTowardHome(entity);
                LOGGER.info("[#{}] ReturnToSurfaceBehavior: route ended below the surface at {}, stair-mining up",
                        entity.getId(), entity.blockPosition().toShortString());
                planStep(level, entity);
                return;
            }
            arrived = true;
            LOGGER.info("[#{}] ReturnToSurfaceBehavior: arrived home at {}",
                    entity.getId(), entity.blockPosition().toShortString());
        } else if (status == Traveler.Status.FAILED) {
            if (recoveringSurfaceSlip && !entity.isUnderground()
                    && level.canSeeSky(entity.blockPosition()) && entity.onGround()) {
                // Already standing on open ground while recovering a slip.
                arrived = true;
                return;
            }
            mode = Mode.DIG_UP;
            upSteps = 0;
            climbDir = dirTowardHome(entity);
            LOGGER.info("[#{}] ReturnToSurfaceBehavior: no planned route, stair-mining up heading {}",
                    entity.getId(), climbDir.getName());
            planStep(level, entity);
        }
    }

    // ---- dig leg (fallback) ----

    private void tickDigUp(ServerLevel level, OtherPlayerEntity entity) {
        // Digging pauses while drowning panic is active.
        if (entity.isDrowningPanic()) {
            holdStill(entity);
            return;
        }

        if (!mineQueue.isEmpty()) {
            holdStill(entity);
            BlockPos target = mineQueue.get(0);

            // A target already turned to air, whether broken here or by anything else, is popped;
            // one queue entry is handled per tick.
            if (level.getBlockState(target).isAir()) {
                breaker.clear(level, entity);
                mineQueue.remove(0);
                return;
            }

            breaker.setTarget(level, entity, target);
            if (breaker.tick(level, entity) == BlockBreaker.Result.UNBREAKABLE) {
                rotateAndReplan(level, entity);
            }
            return;
        }

        // Null after failSurface; nothing is done until canStillUse ends the run.
        if (stepTarget == null) return;

        if (pillarUp) {
            if (entity.onGround() && entity.blockPosition().getY() >= stepTarget.getY()) {
                advanceAfterUpStep(level, entity);
                return;
            }

            // Stop-and-place: freeze horizontally, let vertical coast die, then place
            // the floor tile directly under our feet (where we currently stand).
            holdStill(entity);
            Vec3 deltaMovement = entity.getDeltaMovement();
            entity.setDeltaMovement(0.0, deltaMovement.y, 0.0);

            // The velocity was read before it was zeroed, so placement waits until the previous
            // tick's horizontal speed squared is at most 0.0001 (below 0.01 blocks per tick) and
            // the entity stands on ground; otherwise the filler could land in a column the entity
            // is drifting out of.
            if (entity.onGround() && deltaMovement.horizontalDistanceSqr() <= STILL_SPEED_SQ) {
                BlockPos base = entity.blockPosition();
                // The feet cell must be replaceable to take the filler, and the cell above must be
                // passable to rise into; if either fails the pillar plan is dropped and a new step
                // is planned.
                if (level.getBlockState(base).canBeReplaced()
                        && MiningUtil.isPassable(level, base.above())
                        && !entity.isProtectedByOtherShelter(base)) {
                    // Centres the entity on the tile so the block placed in its own feet cell sits
                    // under it, then the 0.42 upward velocity lifts it onto the new block.
                    entity.setPos(base.getX() + 0.5, entity.getY(), base.getZ() + 0.5);
                    entity.getLookControl().setLookAt(base.getX() + 0.5, base.getY(), base.getZ() + 0.5);
                    if (MiningUtil.placeEmergencyFiller(entity, level, base)) {
                        entity.swing(InteractionHand.MAIN_HAND);
                        entity.setDeltaMovement(0.0, 0.42, 0.0);
                        stepTarget = base.above().immutable();
                    } else {
                        rotateAndReplan(level, entity);
                    }
                    return;
                }
                planStep(level, entity);
                return;
            }

            // stepTicks starts at 0, so the first settling tick is logged and then every 20th.
            if (stepTicks % 20 == 0) {
                LOGGER.info("[#{}] DIG_UP pillar: waiting to place — settling (onGround={} hSpeed2={})",
                        entity.getId(), entity.onGround(),
                        String.format("%.5f", deltaMovement.horizontalDistanceSqr()));
            }

            // Gives up after 100 ticks without settling.
            if (++stepTicks > STEP_TIMEOUT) {
                failSurface(level, entity, "could not settle for pillar placement");
            }
            return;
        }

        stepTicks++;
        BehaviorUtils.setWalkAndLookTargetMemories(entity, stepTarget, SPEED, 0);

        BlockPos feet = entity.blockPosition();
        int dx = feet.getX() - stepTarget.getX();
        int dz = feet.getZ() - stepTarget.getZ();
        // An up-step counts as done at or above the target Y and within one block horizontally,
        // meaning the target column or an orthogonal neighbour; a diagonal neighbour gives 2 and
        // does not count. A walk-step is done on its target cell and plans the next move.
        if (feet.getY() >= stepTarget.getY() && dx * dx + dz * dz <= (walkStep ? 0 : 1)) {
            if (walkStep) planStep(level, entity);
            else advanceAfterUpStep(level, entity);
            return;
        }
        if (stepTicks > STEP_TIMEOUT) {
            breaker.clear(level, entity);
            // Not risen to the step target within the timeout: pillar up from
            // here if possible, otherwise turn and plan another step.
            if (!tryPlanPillar(level, entity, feet)) {
                climbDir = climbDir.getClockWise();
                planStep(level, entity);
            } else {
                walkStreak = 0;
            }
        }
    }

    private void advanceAfterUpStep(ServerLevel level, OtherPlayerEntity entity) {
        upSteps++;
        BlockPos home = surfaceTarget(entity);
        if (home != null) entity.markActionProgress(ActionAttemptTracker.Action.RETURN_TO_SURFACE, home);
        // Every 4th up-step (4, 8, 12, ...) pathing is retried from the higher position instead of
        // planning another step.
        if (upSteps % TRAVEL_RETRY == 0) {
            mode = Mode.TRAVEL;
            entity.getTraveler().stop(level);
            setHomeDestination(entity);
        } else {
            planStep(level, entity);
        }
    }

    /** Plans the next move: an up-step, else a pillar, else a walk-step toward home; fails when boxed in. */
    private void planStep(ServerLevel level, OtherPlayerEntity entity) {
        BlockPos feet = entity.blockPosition();
        Direction dir;

        // 1. Real climb. Only rotate selection forward from the current climbDir,
        //    so the bot does not immediately loop back into the previous side.
        dir = climbDir;
        // Tries all four sides clockwise from climbDir, which must be non-null here; every caller
        // sets it first.
        for (int i = 0; i < 4; i++) {
            if (tryPlanStep(level, entity, feet, dir)) {
                climbDir = dir;
                walkStreak = 0;
                return;
            }
            dir = dir.getClockWise();
        }

        // 2. No side can be climbed - pillar up on the current tile instead.
        if (tryPlanPillar(level, entity, feet)) {
            walkStreak = 0;
            return;
        }

        // 3. Climbing is not possible - walk horizontally toward home.
        dir = dirTowardHome(entity);
        for (int i = 0; i < 4; i++) {
            if (!tryPlanWalk(level, entity, feet, dir)) {
                dir = dir.getClockWise();
                continue;
            }
            // After a walk step the climb heading is aimed at home again, so the next climb
            // attempt starts on that side.
            climbDir = dirTowardHome(entity);
            // The 8th consecutive walk step hands control back to pathing and resets the count.
            if (++walkStreak >= MAX_WALK_STREAK) {
                // Too many walk-steps without climbing: let pathing try again
                // from the new position.
                walkStreak = 0;
                mode = Mode.TRAVEL;
                entity.getTraveler().stop(level);
                setHomeDestination(entity);
                LOGGER.info("[#{}] ReturnToSurfaceBehavior: {} walk-steps without climbing, retrying planner",
                        entity.getId(), MAX_WALK_STREAK);
            }
            return;
        }

        // 4. Boxed in completely - nothing within reach in any direction.
        failSurface(level, entity, "boxed in at " + feet.toShortString());
    }

    /** Sets up one up-step toward {@code dir} if that is a valid target; false otherwise. */
    private boolean tryPlanStep(ServerLevel level, OtherPlayerEntity entity, BlockPos feet, Direction dir) {
        BlockPos support = feet.relative(dir);
        if (!MiningUtil.isStandable(level, support)) return false;

        BlockPos destFeet = support.above();
        // Three cells must be clear: two above the current feet for headroom during the jump, plus
        // the destination's head and feet.
        BlockPos[] toClear = {feet.above(2), destFeet.above(), destFeet};
        for (BlockPos pos : toClear) {
            if (MiningUtil.isPassable(level, pos)) continue;
            // Never mine blocks of another shelter.
            if (entity.isProtectedByOtherShelter(pos)) return false;

            BlockState state = level.getBlockState(pos);
            if (!state.getFluidState().isEmpty()) return false;
            if (waterAdjacent(level, pos)) return false;
            if (MiningUtil.isDangerousToBreak(level, pos)) return false;
            // Integer.MAX_VALUE from bestBreakTicks is treated as unbreakable with the entity's
            // tools.
            if (MiningUtil.bestBreakTicks(entity, state, level, pos) == Integer.MAX_VALUE) return false;
        }
        // The queue is built only after every cell passed the checks, so a rejected direction
        // leaves the previous queue untouched. Mining follows array order: current headroom first,
        // destination feet last.
        mineQueue.clear();
        for (BlockPos pos : toClear) {
            if (!MiningUtil.isPassable(level, pos)) mineQueue.add(pos.immutable());
        }
        fillPos = null;
        pillarUp = false;
        walkStep = false;
        stepTarget = destFeet.immutable();
        stepTicks = 0;
        return true;
    }

    /** True when {@code pos} has a fluid next to it in any horizontal or upward
     *  direction; the downward face is not checked. */
    private static boolean waterAdjacent(ServerLevel level, BlockPos pos) {
        // All six faces except DOWN are checked.
        for (Direction direction : Direction.values()) {
            if (direction != Direction.DOWN
                    && !level.getFluidState(pos.relative(direction)).isEmpty()) return true;
        }
        return false;
    }

    /** Sets up a stop-and-place pillar tile at feet level if emergency filler is
     *  available, the feet block is replaceable and not protected by another
     *  shelter, and the headroom above can be cleared without touching fluid, a
     *  protected block, or something dangerous or unbreakable. False when any
     *  precondition fails. */
    private boolean tryPlanPillar(ServerLevel level, OtherPlayerEntity entity, BlockPos feet) {
        if (!MiningUtil.hasEmergencyFiller(entity, feet)) return false;

        if (!level.getBlockState(feet).canBeReplaced()) return false;
        if (entity.isProtectedByOtherShelter(feet)) return false;

        // After rising one block the head will occupy feet plus two, so only that cell needs
        // clearing.
        BlockPos head = feet.above(2);
        if (!MiningUtil.isPassable(level, head)) {
            if (entity.isProtectedByOtherShelter(head)) return false;
            BlockState state = level.getBlockState(head);
            if (!state.getFluidState().isEmpty()) return false;
            if (waterAdjacent(level, head)) return false;
            if (MiningUtil.isDangerousToBreak(level, head)) return false;
            if (MiningUtil.bestBreakTicks(entity, state, level, head) == Integer.MAX_VALUE) return false;
        }

        mineQueue.clear();
        if (!MiningUtil.isPassable(level, head)) mineQueue.add(head.immutable());
        fillPos = feet.immutable();
        pillarUp = true;
        stepTarget = feet.above().immutable();
        stepTicks = 0;
        return true;
    }

    /** Stages a horizontal walk step toward {@code dir} if the block below the
     *  destination is standable and the destination feet and head blocks are
     *  passable or can be mined safely (no fluid, no adjacent water, no danger,
     *  not protected, not unbreakable). False otherwise. */
    private boolean tryPlanWalk(ServerLevel level, OtherPlayerEntity entity, BlockPos feet, Direction dir) {
        BlockPos destFeet = feet.relative(dir);
        if (!MiningUtil.isStandable(level, destFeet.below())) return false;

        BlockPos[] toClear = {destFeet.above(), destFeet};
        for (BlockPos pos : toClear) {
            if (MiningUtil.isPassable(level, pos)) continue;
            if (entity.isProtectedByOtherShelter(pos)) return false;

            BlockState state = level.getBlockState(pos);
            if (!state.getFluidState().isEmpty()) return false;
            if (waterAdjacent(level, pos)) return false;
            if (MiningUtil.isDangerousToBreak(level, pos)) return false;
            if (MiningUtil.bestBreakTicks(entity, state, level, pos) == Integer.MAX_VALUE) return false;
        }

        mineQueue.clear();
        for (BlockPos pos : toClear) {
            if (!MiningUtil.isPassable(level, pos)) mineQueue.add(pos.immutable());
        }
        fillPos = null;
        pillarUp = false;
        walkStep = true;
        stepTarget = destFeet.immutable();
        stepTicks = 0;
        return true;
    }

    private void rotateAndReplan(ServerLevel level, OtherPlayerEntity entity) {
        breaker.clear(level, entity);
        climbDir = climbDir.getClockWise();
        planStep(level, entity);
    }

    private void failSurface(ServerLevel level, OtherPlayerEntity entity, String detail) {
        BlockPos target = surfaceTarget(entity);
        // Without a HOME memory the failure is recorded against the current position.
        if (target == null) target = entity.blockPosition();
        ActionAttemptTracker.Decision decision = entity.noteActionFailure(
                ActionAttemptTracker.Action.RETURN_TO_SURFACE, target, FAIL_COOLDOWN, detail);
        failed = true;
        // The next start is gated by the tracker's retry time, not by FAIL_COOLDOWN directly.
        canStartAt = decision.retryAt();
        // Clearing the step target keeps tickDigUp idle until the failed flag ends the behavior.
        stepTarget = null;
        LOGGER.info("[#{}] ReturnToSurfaceBehavior: {} (attempt {}, retry in {}t{})",
                entity.getId(), detail, decision.failures(), Math.max(0L, decision.retryAt() - level.getGameTime()),
                decision.abandoned() ? ", abandoning route" : "");
    }

    // ---- helpers ----

    private void resetDigState(ServerLevel level, OtherPlayerEntity entity) {
        breaker.clear(level, entity);
        mineQueue.clear();
        stepTarget = null;
        fillPos = null;
        pillarUp = false;
        stepTicks = 0;
        upSteps = 0;
        walkStreak = 0;
        climbDir = null;
    }

    private void setHomeDestination(OtherPlayerEntity entity) {
        entity.getBrain().getMemory(MemoryModuleType.HOME).ifPresent(home ->
                entity.getTraveler().setDestination(home.pos(), ACCEPT_DIST_SQ, true, true));
    }

    private static BlockPos surfaceTarget(OtherPlayerEntity entity) {
        return entity.getBrain().getMemory(MemoryModuleType.HOME)
                .map(GlobalPos::pos).orElse(null);
    }

    /** True at the covered home exit, or after stable open-sky exposure when
     *  not recovering a surface slip. */
    private boolean isGenuineSurfaceExit(ServerLevel level, OtherPlayerEntity entity) {
        BlockPos feet = entity.blockPosition();
        BlockPos home = surfaceTarget(entity);
        return (home != null && isCoveredHomeExit(feet, home))
                || (!recoveringSurfaceSlip && level.canSeeSky(feet) && openSkyTicks >= STABLE_SURFACE_TICKS);
    }

    static boolean isCoveredHomeExit(BlockPos feet, BlockPos home) {
        if (home == null) return false;
        // At most one block below home, and horizontally within the accept range.
        if (feet.getY() < home.getY() - 1) return false;
        int dx = feet.getX() - home.getX();
        int dz = feet.getZ() - home.getZ();
        return dx * dx + dz * dz <= ACCEPT_DIST_SQ;
    }

    private static Direction dirTowardHome(OtherPlayerEntity entity) {
        BlockPos home = entity.getBrain().getMemory(MemoryModuleType.HOME)
                .map(GlobalPos::pos).orElse(null);
        BlockPos feet = entity.blockPosition();
        // No HOME, or already in its column: keep the current facing.
        if (home == null || (home.getX() == feet.getX() && home.getZ() == feet.getZ())) {
            return entity.getDirection();
        }
        int dx = home.getX() - feet.getX();
        int dz = home.getZ() - feet.getZ();
        // The larger axis wins and ties go to X; dx 3 and dz -3 give EAST, dx -1 and dz 5 give
        // SOUTH.
        return Math.abs(dx) >= Math.abs(dz)
                ? (dx > 0 ? Direction.EAST : Direction.WEST)
                : (dz > 0 ? Direction.SOUTH : Direction.NORTH);
    }

    private static void holdStill(OtherPlayerEntity entity) {
        entity.getNavigation().stop();
        entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        // A wanted position equal to the current one at speed 0 stops movement control from
        // pushing the entity.
        entity.getMoveControl().setWantedPosition(entity.getX(), entity.getY(), entity.getZ(), 0.0);
    }
}
