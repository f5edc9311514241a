package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.phys.Vec3;

import org.dalnozo.entity.OtherPlayerEntity;

/**
 * Strafes around a nearby ranged attacker instead of standing still: pushes
 * the entity sideways, perpendicular to the target, and reverses direction
 * every ten-odd ticks. Purely a movement push; no new memories, no new intent.
 */
public class StrafeBehavior extends Behavior<OtherPlayerEntity> {

    /**
     * Only strafes targets within 14 blocks (196 squared).
     */
    private static final double RANGE_SQ = 14.0 * 14.0;

    /** Flip perpendicular direction about this often, plus up to 5 ticks of
     *  random jitter. */
    private static final int FLIP_TICKS = 10;
    /**
     * Added to the velocity each tick, with no cap on repeated pushes.
     */
    private static final double PUSH = 0.06;

    /**
     * +1 or -1, which picks one perpendicular direction or the other.
     */
    private int side = 1;
    /**
     * 0 makes the first tick flip right away. Because start randomizes the side first, the first
     * side is still random.
     */
    private long flipAt = 0;

    public StrafeBehavior() {
        super(ImmutableMap.of(
                MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_PRESENT
        ), 1200);
    }

    /**
     * Skeletons, pillagers, and any ranged-attack mob other than this entity's own type.
     */
    private static boolean archer(LivingEntity t) {
        return t instanceof AbstractSkeleton
                || t instanceof Pillager
                || (t instanceof RangedAttackMob
                    && !(t instanceof OtherPlayerEntity));
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity entity) {
        var target = entity.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        return target != null && target.isAlive()
                && archer(target)
                // Not when a ranged attack is preferred against this target.
                && !entity.prefersRanged(target)
                && entity.distanceToSqr(target) <= RANGE_SQ
                // Leave movement to retreating.
                && !entity.shouldRetreat();
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        // Runs the start checks again every tick. The run ends once the target dies, leaves range,
        // or retreat or a ranged attack takes over.
        return checkExtraStartConditions(level, entity);
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        side = entity.getRandom().nextBoolean() ? 1 : -1;
        flipAt = 0;
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        var target = entity.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        // No push while airborne.
        if (target == null || !entity.onGround()) return;
        if (gameTime >= flipAt) {
            side = -side;
            // The next flip comes 10 to 15 ticks from now, since nextInt(6) gives 0 to 5.
            flipAt = gameTime + FLIP_TICKS + entity.getRandom().nextInt(6);
        }
        Vec3 toward = target.position().subtract(entity.position());
        // When almost directly above or below the target there's no usable sideways direction, so
        // skip.
        if (toward.horizontalDistanceSqr() < 1.0e-3) return;
        // (-z, 0, x) is the horizontal direction turned 90 degrees. With the target straight along
        // +x it is +z, scaled to 0.06 times side.
        Vec3 right = new Vec3(-toward.z, 0, toward.x).normalize().scale(PUSH * side);
        entity.setDeltaMovement(entity.getDeltaMovement().add(right));
    }
}
