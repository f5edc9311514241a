/*
 * Runs a randomized patrol for an entity whose active task is GUARD. start zeroes the leg timer,
 * and tick then picks a new walk target every LEG_TICKS ticks from the task's origin. Each target
 * is snapped to the surface and handed to the brain as walk and look memories. canStillUse ends
 * the patrol at daybreak or once the task is gone, and stop clears the pending walk target.
 */
package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.level.levelgen.Heightmap;

import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.registry.ModMemories;
import org.dalnozo.social.Settlements;

/**
 * Night-watch patrol for members with an active GUARD task: at night, a sentry walks short random legs
 * around the post recorded in the task's origin. It does not start underground.
 */
public class GuardBehavior extends Behavior<OtherPlayerEntity> {
    private static final int PATROL_RADIUS = 8;
    private static final int LEG_TICKS = 120;
    private static final float SPEED = 1.0F;

    private long nextLegAt = 0;

    public GuardBehavior() {
        // Any GATHER_TARGET memory blocks a start. The patrol runs for at most 12000 ticks.
        super(ImmutableMap.of(ModMemories.GATHER_TARGET.get(), MemoryStatus.VALUE_ABSENT), 12000);
    }

    private static Settlements.Task guardTask(OtherPlayerEntity entity) {
        Settlements.Task t = entity.activeTask();
        return t != null && t.type == Settlements.TaskType.GUARD ? t : null;
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity entity) {
        // Being underground is checked only here, so going underground mid-patrol does not end it.
        return !level.isDay() && guardTask(entity) != null && !entity.isUnderground();
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity entity, long time) {
        return !level.isDay() && guardTask(entity) != null;
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity entity, long time) {
        // A zero timer makes the first tick pick a leg immediately.
        nextLegAt = 0;
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity entity, long time) {
        Settlements.Task t = guardTask(entity);
        // A new leg is chosen every 120 ticks, whether or not the last one was reached.
        if (t == null || time < nextLegAt) return;
        nextLegAt = time + LEG_TICKS;
        BlockPos post = t.origin;
        // nextInt(17) - 8 gives an offset of -8..8 on each axis; for example, a roll of 3 gives
        // -5.
        BlockPos target = post.offset(entity.getRandom().nextInt(2 * PATROL_RADIUS + 1) - PATROL_RADIUS,
                0, entity.getRandom().nextInt(2 * PATROL_RADIUS + 1) - PATROL_RADIUS);
        // The Y coordinate becomes the top motion-blocking, non-leaf block of that column.
        target = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, target);
        BehaviorUtils.setWalkAndLookTargetMemories(entity, target, SPEED, 1);
    }

    @Override
    protected void stop(ServerLevel level, OtherPlayerEntity entity, long time) {
        entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
    }
}
