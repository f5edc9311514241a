/*
 * Sends the entity home through its Traveler whenever a non-guard wants to be home and is not
 * below the covered home level. In surface-return mode it also requires being above ground;
 * otherwise it requires wanting home and not returning to the surface. Each tick it either ends
 * the surface return at the covered home exit, freezes movement inside a safe hut, or keeps the
 * Traveler routed to home. The finished flag, reset in start, lets tick end the behaviour through
 * canStillUse after arrival or route failure.
 */
package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

import org.dalnozo.ai.path.Traveler;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.system.ActionAttemptTracker;
import org.dalnozo.registry.ModMemories;
import org.dalnozo.social.Settlements;

/**
 * Walk the entity back to its recorded home as one destination for the
 * {@link Traveler}. Guards never run it. It ends when a surface return reaches
 * the covered home exit or when the route fails; inside a safe hut it just
 * stops moving.
 */
public class ReturnHomeBehavior extends Behavior<OtherPlayerEntity> {
    /**
     * Squared value (0.5 blocks squared) handed to the Traveler along with the home destination.
     */
    private static final double CENTER_SQ = 0.25;
    private boolean finished;

    public ReturnHomeBehavior() {
        // The behaviour cannot start while a gather target is remembered; it runs at most 12000
        // ticks per start.
        super(ImmutableMap.of(MemoryModuleType.HOME, MemoryStatus.VALUE_PRESENT,
                ModMemories.GATHER_TARGET.get(), MemoryStatus.VALUE_ABSENT), 12000);
    }

    private static boolean wants(ServerLevel level, OtherPlayerEntity entity) {
        if (entity.hasTask(Settlements.TaskType.GUARD)) return false;
        if (entity.isSurfaceReturnHomebound()) {
            return !entity.isUnderground() && !entity.isBelowCoveredHomeLevel();
        }
        return entity.wantsToBeHome()
                && !entity.isReturningToSurface()
                && !entity.isBelowCoveredHomeLevel();
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity entity) {
        var home = entity.homePos().orElse(null);
        // homePos is checked separately from the HOME memory entry condition, and a blocked
        // NAVIGATE attempt toward home prevents starting.
        return wants(level, entity)
                && home != null
                && !entity.isActionBlocked(ActionAttemptTracker.Action.NAVIGATE, home);
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        var home = entity.homePos().orElse(null);
        return !finished
                && wants(level, entity)
                && home != null
                && !entity.isActionBlocked(ActionAttemptTracker.Action.NAVIGATE, home);
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        // The instance is reused across runs, so a previous arrival or failure must not end the
        // new run immediately.
        finished = false;
        // Clears any earlier route so the first tick sees an inactive Traveler and sets home as
        // the destination.
        entity.getTraveler().stop(level);
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        var home = entity.homePos().orElse(null);
        if (home == null) return;
        // Reaching the covered exit ends surface-return mode, records navigation progress and
        // halts all movement; finished makes canStillUse fail next check.
        if (entity.isSurfaceReturnHomebound()
                && ReturnToSurfaceBehavior.isCoveredHomeExit(entity.blockPosition(), home)) {
            entity.setSurfaceReturnHomebound(false);
            entity.markActionProgress(ActionAttemptTracker.Action.NAVIGATE, home);
            entity.getTraveler().stop(level);
            entity.getNavigation().stop();
            entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            finished = true;
            return;
        }
        // Unlike the exit case, finished stays false, so the behaviour keeps running and holds the
        // entity still each tick.
        if (entity.isInsideSafeHut()) {
            entity.setSurfaceReturnHomebound(false);
            entity.markActionProgress(ActionAttemptTracker.Action.NAVIGATE, home);
            entity.getTraveler().stop(level);
            entity.getNavigation().stop();
            entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            return;
        }

        var traveler = entity.getTraveler();
        // Only an inactive Traveler gets a new destination, so an ongoing route is not restarted
        // every tick.
        if (!traveler.isActive()) {
            traveler.setDestination(home, CENTER_SQ, false, true);
        }
        // On failure the surface-return flag is cleared too, so a later start uses the normal
        // wants branch.
        if (traveler.tick(level) == Traveler.Status.FAILED) {
            traveler.stop(level);
            entity.setSurfaceReturnHomebound(false);
            finished = true;
        }
    }

    @Override
    protected void stop(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        // Runs however the behaviour ends, including timeout or a failed canStillUse check, so no
        // route or walk target is left behind.
        entity.getTraveler().stop(level);
        entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
    }
}
