/*
 * Makes the entity flee its current attack target: once the retreat check passes while an attack
 * target is remembered, each tick recomputes a destination and writes it as the walk and look
 * target. The destination is the remembered home if it is in the same dimension and the threat is
 * more than three blocks from its centre; otherwise it is a point ten blocks directly away from
 * the threat. The behaviour keeps running only while both the retreat check and the attack target
 * memory hold.
 */
package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;
import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.phys.Vec3;

import org.dalnozo.entity.OtherPlayerEntity;
import org.slf4j.Logger;

/**
 * Run from the attack target: home when it's known and the threat isn't right
 * next to it, away from the threat otherwise.
 *
 * @see OtherPlayerEntity#shouldRetreat()
 */
public class RetreatBehavior extends Behavior<OtherPlayerEntity> {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final float SPEED = 1.6f;
    /**
     * Duration passed to the base class, so a single retreat lasts at most this many ticks even if
     * the threat remains.
     */
    private static final int MAX_DURATION = 2400;
    /**
     * Horizontal flee distance in blocks before any vertical part of the direction is dropped.
     */
    private static final int FLEE_AWAY = 10;

    public RetreatBehavior() {
        super(ImmutableMap.of(MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_PRESENT), MAX_DURATION);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity entity) {
        return entity.shouldRetreat();
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        // Re-checks the attack target memory because the entry condition is only tested at start.
        return entity.shouldRetreat() && entity.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET);
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        // The threat may be null, and fleeTarget handles that case.
        LivingEntity threat = entity.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        BlockPos dest = fleeTarget(entity, threat);
        BehaviorUtils.setWalkAndLookTargetMemories(entity, dest, SPEED, 0);
    }

    /**
     * Home when we know it (in this dimension) and the threat isn't within three
     * blocks of it; otherwise flee directly away on the horizontal plane.
     */
    private static BlockPos fleeTarget(OtherPlayerEntity entity, LivingEntity threat) {
        BlockPos home = entity.getBrain().getMemory(MemoryModuleType.HOME)
                .filter(h -> h.dimension().equals(entity.level().dimension()))
                .map(GlobalPos::pos)
                .orElse(null);
        // 9.0 is three blocks squared; a threat two blocks from the home centre gives 4.0, so home
        // is skipped and the entity flees away instead.
        if (home != null && (threat == null || threat.distanceToSqr(Vec3.atCenterOf(home)) > 9.0)) {
            return home;
        }
        // With no threat and no usable home, it targets its own block and so stays put.
        if (threat == null) return entity.blockPosition();
        Vec3 away = entity.position().subtract(threat.position());
        // When entity and threat share a position the difference cannot be normalized, so the
        // facing direction is used instead.
        if (away.lengthSqr() < 1.0e-4) away = entity.getLookAngle();
        away = away.normalize().scale(FLEE_AWAY);
        // Y is discarded after scaling, so a threat at (3,0,4) offset gives (6,0,8) but a steep
        // vertical offset shortens the horizontal move.
        return BlockPos.containing(entity.position().add(away.x, 0, away.z));
    }
}
