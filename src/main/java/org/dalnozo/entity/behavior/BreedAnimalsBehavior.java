package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;
import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;

import org.dalnozo.ai.path.Traveler;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.evo.MacroAction;
import org.dalnozo.registry.ModMemories;
import org.slf4j.Logger;

/**
 * Breeds nearby animals when the {@code BREED} intent allows it, for non-hostile
 * personalities only. Picks an animal within {@link #FIND_RANGE} that has a
 * same-type partner nearby and that we have spare food for, walks to it and,
 * once within reach, feeds it one food item so it enters love. One animal per
 * run, then {@code canStartAt} cools down.
 */
public class BreedAnimalsBehavior extends Behavior<OtherPlayerEntity> {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final double FIND_RANGE = 10.0;
    /** Feeding reach (2.5 blocks). */
    private static final double REACH_SQ = 6.25;
    /**
     * The traveler counts as arrived within about 1.41 blocks (the square root of 2).
     */
    private static final double ACCEPT_SQ = 2.0;
    /** Keep at least this many matching food items back. */
    private static final int FOOD_KEEP = 4;
    private static final int COOLDOWN = 200;
    private static final int MAX_DURATION = 400;

    private long canStartAt = 0;
    private boolean finished = false;
    private Animal target = null;

    public BreedAnimalsBehavior() {
        // Only runs while no gather target is set, and for at most 400 ticks.
        super(ImmutableMap.of(ModMemories.GATHER_TARGET.get(), MemoryStatus.VALUE_ABSENT), MAX_DURATION);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity self) {
        if (!self.intentAllows(MacroAction.BREED)) return false;
        if (self.isHostile() || level.getGameTime() < canStartAt) return false;
        // Not while sleeping, underground or needing to build a shelter.
        if (self.wantsToSleep() || self.isUnderground() || self.wantsToBuildShelter()) return false;
        target = findBreedTarget(level, self);
        // A failed search also cools down, so the area scan doesn't repeat every tick.
        if (target == null) canStartAt = level.getGameTime() + COOLDOWN;
        return target != null;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity self, long gameTime) {
        // Ends early once the animal dies or can no longer fall in love, e.g. after another entity
        // fed it.
        return !finished && target != null && target.isAlive() && target.canFallInLove();
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity self, long gameTime) {
        finished = false;
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity self, long gameTime) {
        if (target == null) { finished = true; return; }
        if (self.distanceToSqr(target) > REACH_SQ) {
            Traveler traveler = self.getTraveler();
            traveler.setDestination(target.blockPosition(), ACCEPT_SQ, false, false);
            if (traveler.tick(level) == Traveler.Status.FAILED) {
                canStartAt = level.getGameTime() + COOLDOWN;
                finished = true;
            }
            return;
        }
        self.getTraveler().stop(level);
        self.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(target, true));
        // Food is looked up again because the inventory may have changed while walking. With no
        // food, nothing is fed, but the cooldown still applies.
        int slot = self.findItem(target::isFood);
        if (slot >= 0) {
            self.getInventory().getItem(slot).shrink(1);
            // Passes null, so no player is recorded as the cause of love mode.
            target.setInLove(null);
            self.swing(InteractionHand.MAIN_HAND);
            LOGGER.info("[#{}] BreedAnimalsBehavior: fed {} to breed", self.getId(), target.getType().toShortString());
        }
        canStartAt = level.getGameTime() + COOLDOWN;
        finished = true;
    }

    @Override
    protected void stop(ServerLevel level, OtherPlayerEntity self, long gameTime) {
        self.getTraveler().stop(level);
        self.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        // Cleared so the next start check searches afresh.
        target = null;
    }

    /**
     * The nearest animal that can fall in love, that we have spare food for,
     * and that has at least one other animal of the same type in range to pair with.
     */
    private static Animal findBreedTarget(ServerLevel level, OtherPlayerEntity self) {
        List<Animal> animals = level.getEntitiesOfClass(Animal.class,
                self.getBoundingBox().inflate(FIND_RANGE),
                a -> hasSpareFood(self, a));
        Animal best = null;
        double bestDist = Double.MAX_VALUE;
        for (Animal a : animals) {
            if (!a.canFallInLove()) continue;
            EntityType<?> type = a.getType();
            // A partner may already be in love (fed on an earlier run), so a pair can be fed one
            // after the other.
            long partners = animals.stream().filter(o -> o != a && o.getType() == type).count();
            if (partners == 0) continue;
            double d = self.distanceToSqr(a);
            if (d < bestDist) { bestDist = d; best = a; }
        }
        return best;
    }

    private static boolean hasSpareFood(OtherPlayerEntity self, Animal animal) {
        int slot = self.findItem(animal::isFood);
        if (slot < 0) return false;
        ItemStack stack = self.getInventory().getItem(slot);
        // Counts every stack of the first matching item. It must exceed 4, so at least 5 are
        // needed, and one feeding still leaves 4.
        return self.countItems(s -> s.getItem() == stack.getItem()) > FOOD_KEEP;
    }
}
