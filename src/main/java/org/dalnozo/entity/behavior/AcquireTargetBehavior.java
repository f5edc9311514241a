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
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity self) {
        if (level.getGameTime() < nextCheckAt) return false;
        return findTarget(self).isPresent();
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity self, long gameTime) {
        nextCheckAt = gameTime + RECHECK;
        // The target is searched again here rather than reused from the start check.
        findTarget(self).ifPresent(target -> {
            LOGGER.info("[#{}] AcquireTargetBehavior: {} targets {}", self.getId(), self.getPersonality().label(), target.getName().getString());
            self.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, target);
        });
    }

    private static Optional<LivingEntity> findTarget(OtherPlayerEntity self) {
        // The rules apply to the raw pick; guarding skips threats they reject and takes the next.
        return findTargetRaw(self).filter(t -> sensible(self, t));
    }

    /** Shared engagement rules applied to every candidate target. */
    private static boolean sensible(OtherPlayerEntity self, LivingEntity t) {
        if (!self.canPursueCombatTarget(t)) return false;
        // Don't engage a creeper we have no way to shoot from range.
        if (t instanceof Creeper && !self.hasBowAndArrows()) return false;
        // A resting, unowned entity stays out of fights with monsters.
        if (self.wantsToRest() && t instanceof Monster && !self.isOwned()) return false;
        return true;
    }

    private static Optional<LivingEntity> findTargetRaw(OtherPlayerEntity self) {
        NearestVisibleLivingEntities visible = self.getBrain()
                .getMemory(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES).orElse(null);
        if (visible == null) return Optional.empty();

        // Hostile personalities actively hunt prey they can see.
        if (self.isHostile()) {
            // Hostile entities return here, so they never defend an owner, guard or assist.
            return visible.findClosest(e -> e.distanceToSqr(self) <= HUNT_RANGE_SQ
                    && isPrey(e));
        }

        // 1. Defend the owner (highest priority).
        Optional<LivingEntity> ownerThreat = ownerThreat(self);
        if (ownerThreat.isPresent()) return ownerThreat;

        // 2. Guard the area against hostile entities and monsters.
        if (self.guardsArea()) {
            Optional<LivingEntity> threat = visible.findClosest(e -> e.distanceToSqr(self) <= GUARD_RANGE_SQ
                    && ((e instanceof OtherPlayerEntity o && o.isHostile()) || e instanceof Monster)
                    && sensible(self, e));
            if (threat.isPresent()) return threat;
        }

        // 3. Join a friendly entity that is already in a fight (assist personalities only).
        if (self.assistsFriends()) {
            // Takes the target of the closest friend that is fighting; if that target fails the
            // filter, the result is empty and no other friend is tried.
            return visible.findClosest(e -> e instanceof OtherPlayerEntity o
                    && self.isFriendlyTo(o) && o.distanceToSqr(self) <= ASSIST_RANGE_SQ
                    && o.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET))
                    .flatMap(friend -> ((OtherPlayerEntity) friend).getBrain().getMemory(MemoryModuleType.ATTACK_TARGET))
                    .filter(t -> t.isAlive() && t != self
                            && (t instanceof Monster || (t instanceof OtherPlayerEntity o && o.isHostile())));
        }
        return Optional.empty();
    }

    /** The entity that last hurt the owner or was last hurt by the owner. */
    private static Optional<LivingEntity> ownerThreat(OtherPlayerEntity self) {
        if (!self.isOwned()) return Optional.empty();
        Player owner = self.getOwnerPlayer();
        // An owner beyond 24 blocks, or not found, gets no defence.
        if (owner == null || owner.distanceToSqr(self) > HUNT_RANGE_SQ) return Optional.empty();

        // Whoever hurt the owner is checked before whoever the owner hurt.
        for (LivingEntity t : new LivingEntity[]{owner.getLastHurtByMob(), owner.getLastHurtMob()}) {
            if (t == null || !t.isAlive() || t == self) continue;
            // Don't turn on the owner or a friend.
            if (t == owner || (t instanceof OtherPlayerEntity o && self.isFriendlyTo(o))) continue;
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
