package org.dalnozo.ai.path;

import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.phys.Vec3;

import org.dalnozo.ai.AiBudget;
import org.dalnozo.ai.BlockBreaker;
import org.dalnozo.ai.MiningUtil;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.system.ActionAttemptTracker;
import org.slf4j.Logger;

/**
 * Stateful movement toward a goal. Two phases:
 *
 * <ul>
 *   <li><b>Vanilla</b> — walks via the brain's walk target. If the bot stops
 *       making progress toward the goal, or the navigation reports it is stuck,
 *       it escalates to the planned phase.</li>
 *   <li><b>Planned</b> — follows a {@link PathPlanner} route step by step,
 *       breaking blockers, placing blocks and pillaring. Replans a bounded
 *       number of times, then gives up.</li>
 * </ul>
 *
 * The caller just calls {@link #tick} every server tick until ARRIVED/FAILED;
 * both phases live behind that single interface.
 */
public final class Traveler {

    private static final Logger LOGGER = LogUtils.getLogger();

    public enum Status { IDLE, MOVING, ARRIVED, FAILED }

    private static final float SPEED = 1.4f;
    /** Ticks of no progress toward the goal before vanilla escalates to a plan. */
    private static final int STALL_TICKS = 30;
    /** Ticks to spend on one plan step before re-planning. */
    private static final int STEP_TIMEOUT = 100;
    /** How many times the planner may re-plan from scratch before failing. */
    private static final int MAX_REPLANS = 4;
    /** How many upcoming plan steps to check for already-reached positions. */
    private static final int LOOKAHEAD = 3;
    /** Horizontal speed² below which the bot counts as standing still while pillaring. */
    private static final double STILL_SPEED_SQ = 1.0E-4;

    private final OtherPlayerEntity entity;
    private final BlockBreaker breaker = new BlockBreaker();

    private enum Phase { VANILLA, PLANNED }

    private BlockPos dest = null;
    private double acceptDistSq = 1.0;
    private boolean allowBreak = true;
    private boolean allowPlace = true;
    /** Whether a failed walk may fall back to breaking an opening into this bot's own shelter. */
    private boolean allowShelterBreakIn = true;

    private Phase phase = Phase.VANILLA;

    // vanilla phase
    private int stuckTicks = 0;

    // planned phase
    private List<PathStep> steps = List.of();
    private int stepIndex = 0;
    private int stepTicks = 0;
    private int replans = 0;
    private boolean triedBreakIn = false;
    private boolean planReachedGoal = false;

    // shared progress tracking
    private double bestDistSq = Double.MAX_VALUE;

    /**
     * Destination refused by the action attempt tracker in {@link #setDestination}.
     * The next {@link #tick} reports FAILED once and clears it.
     */
    private BlockPos rejectedDestination = null;

    public Traveler(OtherPlayerEntity entity) {
        this.entity = entity;
    }

    /**
     * Sets the goal for this bot, allowing a shelter break-in as last resort.
     * Calling again with identical arguments keeps the current progress.
     */
    public void setDestination(BlockPos dest, double acceptDistSq, boolean allowBreak, boolean allowPlace) {
        setDestination(dest, acceptDistSq, allowBreak, allowPlace, true);
    }

    /** {@code allowShelterBreakIn} controls whether a failed walk is allowed to break an access opening into this
     *  bot's own shelter. If the tracker currently blocks navigating to {@code dest}, the goal is dropped and the
     *  next {@link #tick} returns FAILED. */
    public void setDestination(BlockPos dest, double acceptDistSq, boolean allowBreak, boolean allowPlace,
                               boolean allowShelterBreakIn) {
        // Only an exact repeat of the accepted arguments keeps progress. The out-of-filler path
        // turns allowPlace off and the shelter fallback turns allowBreak on, so after either, a
        // repeat with the caller's original flags restarts from scratch. So does any call after
        // stop or failure, since dest is then null. dest itself must not be null.
        if (dest.equals(this.dest) && this.acceptDistSq == acceptDistSq
                && this.allowBreak == allowBreak && this.allowPlace == allowPlace
                && this.allowShelterBreakIn == allowShelterBreakIn) {
            return;
        }
        // Tracker blocks this goal: drop it and let the next tick report FAILED.
        if (entity.isActionBlocked(ActionAttemptTracker.Action.NAVIGATE, dest)) {
            // Only the marker remains, so isActive() already reads false, but the next tick still
            // reports FAILED once.
            this.rejectedDestination = dest.immutable();
            this.dest = null;
            return;
        }
        // Accepting a new goal clears any pending refusal, so that refusal is never reported.
        this.rejectedDestination = null;

        this.dest = dest.immutable();
        this.acceptDistSq = acceptDistSq;
        this.allowBreak = allowBreak;
        this.allowPlace = allowPlace;
        this.allowShelterBreakIn = allowShelterBreakIn;
        // Every new goal starts in the vanilla phase with a fresh stall counter, replan budget and
        // break-in allowance.
        this.phase = Phase.VANILLA;
        this.steps = List.of();
        this.stepIndex = 0;
        this.bestDistSq = Double.MAX_VALUE;
        this.stuckTicks = 0;
        this.stepTicks = 0;
        this.replans = 0;
        this.triedBreakIn = false;
    }

    /** True while a goal is set and has not yet arrived or failed. */
    public boolean isActive() {
        return dest != null;
    }

    /**
     * Marks the vanilla phase as stalled, so the next tick without progress
     * escalates to planning instead of waiting out the stall counter.
     */
    public void nudge() {
        if (dest != null && phase == Phase.VANILLA) {
            // With the counter already at the limit, the next tick without a closer position takes
            // it to 31 and escalates. A closer position resets it as usual.
            stuckTicks = STALL_TICKS;
        }
    }

    public BlockPos destination() {
        return dest;
    }

    /** Clears the goal, drops the walk target and any in-progress mining. */
    public void stop(ServerLevel level) {
        // Phase, replans and the flags are left as they are; only setDestination resets them.
        breaker.clear(level, entity);
        entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        dest = null;
        steps = List.of();
        stepIndex = 0;
    }

    /**
     * A pending refusal is reported before anything else. Arrival is checked before either phase
     * runs, so a goal reached mid-plan ends on that tick with steps left over.
     */
    public Status tick(ServerLevel level) {
        // The goal was refused at setDestination: report FAILED once, then clear the marker.
        if (rejectedDestination != null) {
            rejectedDestination = null;
            return Status.FAILED;
        }

        if (dest == null) {
            return Status.IDLE;
        }

        // Arrival is judged on block positions.
        if (entity.blockPosition().distSqr(dest) <= acceptDistSq) {
            entity.markActionProgress(ActionAttemptTracker.Action.NAVIGATE, dest);
            stop(level);
            return Status.ARRIVED;
        }

        return phase == Phase.VANILLA ? tickVanilla(level) : tickPlanned(level);
    }

    // ========================================================================
    // Vanilla phase
    // ========================================================================

    private Status tickVanilla(ServerLevel level) {
        // Walk to within about one block less than the acceptance radius.
        int closeEnough = Math.max(0, (int) Math.sqrt(acceptDistSq) - 1);
        // Example: acceptDistSq 9.0 gives 3 - 1 = 2 blocks, and 1.0 or less gives 0. The walk
        // target is set again every tick.
        BehaviorUtils.setWalkAndLookTargetMemories(entity, dest, SPEED, closeEnough);

        // Progress = best distance to the goal reached so far; a stall escalates to the planner.
        double distSq = entity.blockPosition().distSqr(dest);
        // Block distances are whole numbers, so the margin only demands a strictly smaller
        // distance. Staying at the same distance is a stalled tick.
        if (distSq + 0.01 < bestDistSq) {
            bestDistSq = distSq;
            stuckTicks = 0;
        } else {
            stuckTicks++;
            // A navigation that reports itself stuck escalates at once, but only on a tick that
            // made no progress.
            if (stuckTicks >= STALL_TICKS || entity.getNavigation().isStuck()) {
                return escalate(level);
            }
        }
        return Status.MOVING;
    }

    private Status escalate(ServerLevel level) {
        stuckTicks = 0;
        // replan also returns true when the planning budget is refused. The phase then stays
        // vanilla, and with the counter reset a full stall must pass before it asks again.
        return replan(level) ? Status.MOVING : fail(level, "no path");
    }

    // ========================================================================
    // Planned phase
    // ========================================================================

    private Status tickPlanned(ServerLevel level) {
        // An empty step list also lands here, and each pass spends one of the MAX_REPLANS.
        if (stepIndex >= steps.size()) {
            // Plan used up without arriving: plan again from here.
            return replan(level) ? Status.MOVING : fail(level, "plan exhausted");
        }

        PathStep step = steps.get(stepIndex);

        // Skip steps whose end position is already reached.
        BlockPos here = entity.blockPosition();
        // Checks the current step and up to LOOKAHEAD after it, e.g. indices 5 to 8 when stepIndex
        // is 5, and jumps past the first match. Nothing else is done on that tick.
        for (int i = stepIndex; i < Math.min(stepIndex + 1 + LOOKAHEAD, steps.size()); i++) {
            if (here.equals(steps.get(i).feet())) {
                stepIndex = i + 1;
                stepTicks = 0;
                // Mining aimed at a skipped step no longer applies.
                breaker.clear(level, entity);
                return Status.MOVING;
            }
        }

        // Anything that must be broken before the step can be taken.
        BlockPos obstacle = nextBlockToBreak(level, step);
        // Breaking comes before placing or moving, and the bot stands still while it mines. Only
        // air counts as clear.
        if (obstacle != null) {
            holdStill(level);
            breaker.setTarget(level, entity, obstacle);
            BlockBreaker.Result r = breaker.tick(level, entity);
            if (r == BlockBreaker.Result.UNBREAKABLE) {
                return replan(level) ? Status.MOVING : fail(level, "unbreakable blocker");
            }
            return Status.MOVING;
        }

        // Then the placement, if the step needs one before moving.
        if (step.toPlace() != null && level.getBlockState(step.toPlace()).canBeReplaced()) {
            if (step.type() == PathStep.Type.PILLAR) {
                return tickPillar(level, step);
            }
            holdStill(level);
            if (!MiningUtil.placeFiller(entity, level, step.toPlace())) {
                // Out of filler mid-route: re-plan without placing.
                return replanWithoutPlacing(level);
            }
            return Status.MOVING;
        }

        // Walk or hold still, depending on the step.
        stepTicks++;
        switch (step.type()) {
            case PILLAR, DIG_DOWN -> holdStill(level);
            case WALK -> BehaviorUtils.setWalkAndLookTargetMemories(entity, step.feet(), SPEED, 0);
            default -> { }
        }

        // 100 ticks is five seconds at the normal 20 ticks per second.
        if (stepTicks > STEP_TIMEOUT) {
            return replan(level) ? Status.MOVING : fail(level, "step timeout");
        }
        return Status.MOVING;
    }

    /** Pillar loop: centre on the column, wait until landed and still, place the
     *  column block, then jump again. */
    private Status tickPillar(ServerLevel level, PathStep step) {
        holdStill(level);
        BlockPos column = step.toPlace();

        // Centre on the column, keeping only the vertical momentum.
        entity.setPos(column.getX() + 0.5, entity.getY(), column.getZ() + 0.5);
        // The velocity is read before it is zeroed, so the drift check below still sees the real
        // horizontal speed.
        Vec3 vel = entity.getDeltaMovement();
        entity.setDeltaMovement(0.0, vel.y, 0.0);
        entity.getLookControl().setLookAt(column.getX() + 0.5, column.getY(), column.getZ() + 0.5);
        // Unlike walking steps, every pillar tick counts, including airborne and settling ones.
        if (++stepTicks > STEP_TIMEOUT) {
            return replan(level) ? Status.MOVING : fail(level, "pillar timeout");
        }

        // Airborne: let the jump play out.
        if (!entity.onGround()) {
            // Logs once every 20 waiting ticks.
            if (stepTicks % 20 == 0) {
                LOGGER.info("[#{}] pillar {}: waiting — airborne (y={} vy={})", entity.getId(),
                        column.toShortString(), String.format("%.2f", entity.getY()),
                        String.format("%.3f", vel.y));
            }
            return Status.MOVING;
        }

        // Grounded but still drifting (velocity as it was before centring): wait it out.
        if (vel.horizontalDistanceSqr() > STILL_SPEED_SQ) {
            if (stepTicks % 20 == 0) {
                LOGGER.info("[#{}] pillar {}: waiting — still moving (hSpeed2={})", entity.getId(),
                        column.toShortString(), String.format("%.5f", vel.horizontalDistanceSqr()));
            }
            return Status.MOVING;
        }

        // Landed and still: place the column block, then jump again.
        if (!MiningUtil.placeFiller(entity, level, column)) {
            return replanWithoutPlacing(level);
        }
        // 0.42 is the vertical speed of a normal player jump. The block is placed first, then the
        // jump starts the next rise.
        entity.setDeltaMovement(0.0, 0.42, 0.0);
        return Status.MOVING;
    }

    private BlockPos nextBlockToBreak(ServerLevel level, PathStep step) {
        for (BlockPos pos : step.toBreak()) {
            if (!level.getBlockState(pos).isAir()) {
                return pos;
            }
        }
        return null;
    }

    /** Cancels vanilla walking so vanilla and planned travel never fight over the body. */
    private void holdStill(ServerLevel level) {
        entity.getNavigation().stop();
        entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        entity.getMoveControl().setWantedPosition(entity.getX(), entity.getY(), entity.getZ(), 0.0);
    }

    // ========================================================================
    // (Re)planning
    // ========================================================================

    private boolean replan(ServerLevel level) {
        // Once MAX_REPLANS plans have been made for this goal, every further request fails.
        if (replans >= MAX_REPLANS) {
            return false;
        }
        // Planning budget denied this tick: not a failure and not counted against
        // MAX_REPLANS; a later tick asks again.
        if (!AiBudget.tryPlan(level.getGameTime())) {
            // Returning true leaves phase and steps unchanged, so the caller reports MOVING and
            // the request comes back on a later tick.
            return true;
        }
        // Counted before planning, so an empty plan still uses up an attempt.
        replans++;
        breaker.clear(level, entity);

        PathPlan plan = new PathPlanner(level, entity, allowBreak, allowPlace)
                .plan(entity.blockPosition(), dest, acceptDistSq);

        if (plan.isEmpty()) {
            return false;
        }

        phase = Phase.PLANNED;
        steps = plan.steps();
        stepIndex = 0;
        stepTicks = 0;
        planReachedGoal = plan.reachedGoal();
        LOGGER.info("[#{}] Traveler: planned {} steps to {} (complete={}, replan {}/{})",
                entity.getId(), steps.size(), dest.toShortString(), planReachedGoal, replans, MAX_REPLANS);
        return true;
    }

    /** Re-plan but forbid placing (out of filler blocks). */
    private Status replanWithoutPlacing(ServerLevel level) {
        // Stays off for the rest of this goal; only a new setDestination restores it.
        allowPlace = false;
        return replan(level) ? Status.MOVING : fail(level, "out of filler blocks");
    }

    private Status fail(ServerLevel level, String reason) {
        // One-time fallback: if walking to a block of the bot's own shelter failed without breaking,
        // allow breaking an opening and plan again.
        if (allowShelterBreakIn && !allowBreak && !triedBreakIn && dest != null && entity.isOwnShelterBlock(dest)) {
            triedBreakIn = true;
            allowBreak = true;
            // The fallback gets a fresh replan budget from the vanilla phase, so if the planning
            // budget is refused the bot walks until it stalls again.
            replans = 0;
            phase = Phase.VANILLA;
            LOGGER.info("[#{}] Traveler: can't reach {} by walking ({}) — breaking an opening into own shelter",
                    entity.getId(), dest.toShortString(), reason);
            // If this plan also fails, the failure is recorded below with the original reason.
            if (replan(level)) {
                return Status.MOVING;
            }
        }
        // Record the failure against the goal so the attempt tracker can back off retries.
        if (dest != null) {
            ActionAttemptTracker.Decision d =
                    entity.noteActionFailure(ActionAttemptTracker.Action.NAVIGATE,
                            dest, 200L, reason);
            LOGGER.info("[#{}] Traveler: failed to reach {} ({}, attempt {}, retry in {}t{})",
                    entity.getId(), dest.toShortString(), reason, d.failures(),
                    Math.max(0L, d.retryAt() - level.getGameTime()),
                    d.abandoned() ? ", abandoned" : "");
        }
        // dest is cleared, so isActive() reads false after any failure.
        stop(level);
        return Status.FAILED;
    }
}
