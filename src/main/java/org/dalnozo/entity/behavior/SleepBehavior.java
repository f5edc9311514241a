package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;
import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.phys.Vec3;

import org.dalnozo.ai.path.Traveler;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.evo.MacroAction;
import org.slf4j.Logger;

/**
 * Walks the bot into its hut and to its bed, then sleeps. Wakes on daybreak or
 * when an attack target appears.
 */
public class SleepBehavior extends Behavior<OtherPlayerEntity> {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Squared distance from the bed centre within which the bot lies down. */
    private static final double REACH_SQ = 4.0;

    /** Arrival tolerance passed to the traveler when walking to the bed. */
    private static final double ACCEPT_SQ = 2.0;

    /** Upper bound on how long the behavior may run. */
    private static final int MAX_DURATION = 24000;

    public SleepBehavior() {
        // MAX_DURATION of 24000 ticks is one full day-night cycle.
        super(ImmutableMap.of(
                MemoryModuleType.HOME, MemoryStatus.VALUE_PRESENT
        ), MAX_DURATION);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity entity) {
        // Intent is checked only at start. canStillUse ignores it, so a sleep already under way is
        // not cut off.
        if (!entity.intentAllows(MacroAction.SLEEP)) {
            return false;
        }
        return entity.wantsToSleep();
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        // isSleeping keeps the behavior running after wantsToSleep turns false, so tick can still
        // wake the bot on daybreak or a target.
        return entity.isSleeping() || entity.wantsToSleep();
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        BlockPos bed = entity.bedPos();
        // Without a bed, this idles until canStillUse fails or time runs out.
        if (bed == null) {
            return;
        }

        // The wake check must come before the asleep branch, which returns early.
        if (entity.isSleeping() && (level.isDay() || entity.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET))) {
            // Woken by daybreak or an attack target.
            entity.stopSleeping();
            return;
        }
        if (entity.isSleeping()) {
            // Cleared on every tick while asleep, so no pending walk pulls the bot out of bed.
            entity.getNavigation().stop();
            entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            return; // asleep — nothing to walk to
        }
        if (!entity.isInsideSafeHut()) {
            // Not inside the hut yet: walk to the home position first.
            BlockPos home = entity.homePos().orElse(null);
            if (home == null) {
                return;
            }
            Traveler traveler = entity.getTraveler();
            // A tolerance of 0.25 squared is half a block, so the bot walks close to the home
            // centre.
            traveler.setDestination(home, 0.25, false, false);
            // On failure the walk is dropped, but the next tick sets the destination again, so the
            // walk is retried.
            if (traveler.tick(level) == Traveler.Status.FAILED) {
                traveler.stop(level);
            }
            return;
        }
        // Reach is 2 blocks from the bed centre. ACCEPT_SQ, about 1.41 blocks, is tighter, so a
        // completed walk ends within reach.
        if (entity.position().distanceToSqr(Vec3.atCenterOf(bed)) > REACH_SQ) {
            Traveler traveler = entity.getTraveler();
            traveler.setDestination(bed, ACCEPT_SQ, false, false);
            if (traveler.tick(level) == Traveler.Status.FAILED) {
                // The bed is unreachable; drop this walk.
                entity.getTraveler().stop(level);
            }
            return;
        }
        // All movement is halted before lying down.
        entity.getTraveler().stop(level);
        entity.getNavigation().stop();
        entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        entity.startSleeping(bed);
        LOGGER.info("[#{}] SleepBehavior: sleeping at {}", entity.getId(), bed.toShortString());
    }

    @Override
    protected void stop(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        if (entity.isSleeping()) {
            entity.stopSleeping();
        }
        entity.getTraveler().stop(level);
        entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
    }
}
