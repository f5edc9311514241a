package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;
import com.mojang.logging.LogUtils;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.memory.NearestVisibleLivingEntities;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;

import org.dalnozo.entity.OtherPlayerEntity;
import org.slf4j.Logger;

/**
 * Fills the {@code ATTACK_TARGET} memory. Who an entity fights is personality-driven:
 * a hostile entity hunts prey within sight; otherwise it only fights threats to its
 * owner, guards its area, and (if {@code assistsFriends}) joins a friendly entity
 * that is already fighting. Creepers are only engaged if it can shoot them.
 */
public class AcquireTargetBehavior extends Behavior<OtherPlayerEntity> {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Squared ranges, compared against distanceToSqr: 24 blocks gives 576.
     */
    private static final double HUNT_RANGE_SQ = 24.0 * 24.0;
    private static final double GUARD_RANGE_SQ = 20.0 * 20.0;
    private static final double ASSIST_RANGE_SQ = 16.0 * 16.0;
    private static final int RECHECK = 10; // ticks between target searches

    /**
     * Only start() advances this, so while no target is found the search runs on every check.
     */
    private long nextCheckAt = 0;

    public AcquireTargetBehavior() {
        // Runs only when there is no current attack target and the visible-entities memory is
        // filled.
        super(ImmutableMap.of(
                MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_ABSENT,
                MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES, MemoryStatus.VALUE_PRESENT));
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity brain) {
        if (level.getGameTime() < nextCheckAt) return false;
        return findTarget(brain).isPresent();
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity brain, long gameTime) {
        nextCheckAt = gameTime + RECHECK;
        // The target is searched again here rather than reused from the start check.
        findTarget(brain).ifPresent(target -> {
            LOGGER.info("[#{}] AcquireTargetBehavior: {} targets {}", brain.getId(), brain.getPersonality().label(), target.getName().getString());
            brain.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, target);
        });
    }

    private static Optional<LivingEntity> findTarget(OtherPlayerEntity brain) {
        // The rules apply to the raw pick; guarding skips threats they reject and takes the next.
        return findTargetRaw(brain).filter(t -> sensible(brain, t));
    }

    /** Shared engagement rules applied to every candidate target. */
    private static boolean sensible(OtherPlayerEntity brain, LivingEntity t) {
        if (!brain.canPursueCombatTarget(t)) return false;
        // Don't engage a creeper we have no way to shoot from range.
        if (t instanceof Creeper && !brain.hasBowAndArrows()) return false;
        // A resting, unowned entity stays out of fights with monsters.
        if (brain.wantsToRest() && t instanceof Monster && !brain.isOwned()) return false;
        return true;
    }

    private static Optional<LivingEntity> findTargetRaw(OtherPlayerEntity brain) {
        NearestVisibleLivingEntities visible = brain.getBrain()
                .getMemory(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES).orElse(null);
        if (visible == null) return Optional.empty();

        // Hostile personalities actively hunt prey they can see.
        if (brain.isHostile()) {
            // Hostile entities return here, so they never defend an owner, guard or assist.
            return visible.findClosest(e -> e.distanceToSqr(brain) <= HUNT_RANGE_SQ
                    && isPrey(e));
        }

        // 1. Defend the owner (highest priority).
        Optional<LivingEntity> ownerThreat = ownerThreat(brain);
        if (ownerThreat.isPresent()) return ownerThreat;

        // 2. Guard the area against hostile entities and monsters.
        if (brain.guardsArea()) {
            Optional<LivingEntity> threat = visible.findClosest(e -> e.distanceToSqr(brain) <= GUARD_RANGE_SQ
                    && ((e instanceof OtherPlayerEntity o && o.isHostile()) || e instanceof Monster)
                    && sensible(brain, e));
            if (threat.isPresent()) return threat;
        }

        // 3. Join a friendly entity that is already in a fight (assist personalities only).
        if (brain.assistsFriends()) {
            // Takes the target of the closest friend that is fighting; if that target fails the
            // filter, the result is empty and no other friend is tried.
            return visible.findClosest(e -> e instanceof OtherPlayerEntity o
                    && brain.isFriendlyTo(o) && o.distanceToSqr(brain) <= ASSIST_RANGE_SQ
                    && o.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET))
                    .flatMap(friend -> ((OtherPlayerEntity) friend).getBrain().getMemory(MemoryModuleType.ATTACK_TARGET))
                    .filter(t -> t.isAlive() && t != brain
                            && (t instanceof Monster || (t instanceof OtherPlayerEntity o && o.isHostile())));
        }
        return Optional.empty();
    }

    /** The entity that last hurt the owner or was last hurt by the owner. */
    private static Optional<LivingEntity> ownerThreat(OtherPlayerEntity brain) {
        if (!brain.isOwned()) return Optional.empty();
        Player owner = brain.getOwnerPlayer();
        // An owner beyond 24 blocks, or not found, gets no defence.
        if (owner == null || owner.distanceToSqr(brain) > HUNT_RANGE_SQ) return Optional.empty();

        // Whoever hurt the owner is checked before whoever the owner hurt.
        for (LivingEntity t : new LivingEntity[]{owner.getLastHurtByMob(), owner.getLastHurtMob()}) {
            if (t == null || !t.isAlive() || t == brain) continue;
            // Don't turn on the owner or a friend.
            if (t == owner || (t instanceof OtherPlayerEntity o && brain.isFriendlyTo(o))) continue;
            return Optional.of(t);
        }
        return Optional.empty();
    }

    private static boolean isPrey(LivingEntity candidate) {
        // Spectators and creative-mode players are never prey.
        if (candidate instanceof Player player) return !player.isSpectator() && !player.isCreative();
        return candidate instanceof OtherPlayerEntity o && !o.isHostile();
    }
}
