package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.phys.Vec3;

import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.registry.ModMemories;

/**
 * Runs away from a nearby creeper.
 *
 * <p>Starts when a creeper is within {@link #NOTICE_RANGE} and keeps running while one
 * is within {@link #RELEASE_RANGE}. A primed creeper is kept at {@link #RELEASE_RANGE};
 * otherwise the NPC keeps 8 blocks with bow and arrows, 12 without.</p>
 *
 * <p>While running, {@link MemoryModuleType#LOOK_TARGET} is set to the creeper and
 * {@link MemoryModuleType#WALK_TARGET} to a point away from it. Out of the standoff
 * distance the NPC stops moving but keeps looking at the creeper.</p>
 */
public class CreeperAvoidBehavior extends Behavior<OtherPlayerEntity> {

    /** Fleeing speed modifier. */
    private static final float SPEED = 1.6f;
    /** Distance at which a creeper starts this behavior. */
    private static final double NOTICE_RANGE = 9.0;
    /** Distance at which the behavior lets go of the creeper. */
    private static final double RELEASE_RANGE = 14.0;

    public CreeperAvoidBehavior() {
        // ATTACK_TARGET must be present to start, even when the creeper itself is found through
        // the visible-entities memory.
        super(ImmutableMap.of(MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_PRESENT));
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity npc) {
        return nearestCreeper(npc, NOTICE_RANGE) != null;
    }

    /**
     * Live creeper within {@code range}, taken from ATTACK_TARGET or else from
     * NEAREST_VISIBLE_LIVING_ENTITIES; null if none.
     */
    private static LivingEntity nearestCreeper(OtherPlayerEntity npc, double range) {
        LivingEntity attack = npc.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        // The attack target is preferred over a closer visible creeper.
        if (attack instanceof Creeper && attack.isAlive()
                && npc.distanceToSqr(attack) <= range * range) {
            return attack;
        }
        return npc.getBrain().getMemory(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES)
                .flatMap(v -> v.findClosest(e -> e instanceof Creeper && e.isAlive()
                        && e.distanceToSqr(npc) <= range * range))
                .orElse(null);
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity npc, long gameTime) {
        // Stop threshold = release radius (hysteresis between 9 and 14)
        return nearestCreeper(npc, RELEASE_RANGE) != null;
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity npc, long gameTime) {
        // Uses the release range, matching canStillUse, so a creeper between 9 and 14 blocks keeps
        // the NPC looking at it.
        LivingEntity creeper = nearestCreeper(npc, RELEASE_RANGE);
        if (creeper == null) return;
        // Drop travel and the gather target so nothing pulls the NPC back toward the creeper.
        npc.getTraveler().stop(level);
        npc.getBrain().eraseMemory(ModMemories.GATHER_TARGET.get());

        // Primed creeper: keep the full release distance. Otherwise 8 blocks when the NPC
        // has a bow and arrows, 12 without.
        boolean primed = creeper instanceof Creeper c && (c.isIgnited() || c.getSwelling(0f) > 0f);
        // With a standoff of 8, a creeper 8 to 14 blocks away keeps the behavior running while the
        // NPC stands still.
        double standoff = primed ? RELEASE_RANGE : (npc.hasBowAndArrows() ? 8.0 : 12.0);

        // Keep looking at the creeper while moving.
        npc.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(creeper, true));
        if (npc.distanceToSqr(creeper) < standoff * standoff) {
            // Flee along creeper -> npc direction; if they overlap, go opposite to the look direction.
            Vec3 away = npc.position().subtract(creeper.position());
            // Under 1.0e-4, i.e. closer than 0.01 blocks, the direction is unreliable.
            if (away.lengthSqr() < 1.0e-4) {
                away = npc.getLookAngle().reverse();
            }
            // The flee point lies standoff blocks from the NPC's current position, not from the
            // creeper, and keeps the NPC's own Y.
            away = away.normalize().scale(standoff);
            Vec3 flee = npc.position().add(away.x, 0, away.z);
            npc.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(BlockPos.containing(flee), SPEED, 0));
        } else {
            // Far enough: stop moving and drop any stale flee point.
            npc.getNavigation().stop();
            npc.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        }
    }
}
