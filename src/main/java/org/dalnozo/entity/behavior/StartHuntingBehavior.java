/*
 * Picks a visible animal to attack when the entity needs food, string, feathers or wool, and hands
 * it to combat by setting the attack target memory. The start check and start itself test the same
 * four needs, each against the closest visible entity of the matching types within 24 blocks.
 * Start walks them in a fixed order and takes the first that finds prey. The behavior runs for
 * only one tick per start, and nextHuntAt, set in start, holds back the next start for COOLDOWN
 * ticks.
 */
package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;
import com.mojang.logging.LogUtils;

import java.util.Optional;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.item.Items;

import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.evo.MacroAction;
import org.slf4j.Logger;

public class StartHuntingBehavior extends Behavior<OtherPlayerEntity> {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Animals hunted for food. */
    private static final Set<EntityType<?>> HUNTABLE = Set.of(
            EntityType.COW, EntityType.PIG, EntityType.SHEEP,
            EntityType.CHICKEN, EntityType.RABBIT);
    /** Hunted for string. */
    private static final Set<EntityType<?>> SPIDER_ONLY = Set.of(EntityType.SPIDER);
    /** Hunted for wool for a bed. */
    private static final Set<EntityType<?>> SHEEP_ONLY = Set.of(EntityType.SHEEP);
    /** Hunted for feathers. */
    private static final Set<EntityType<?>> CHICKEN_ONLY = Set.of(EntityType.CHICKEN);
    private static final double MAX_RANGE_SQ = 24.0 * 24.0;
    private static final float HUNT_TRIGGER = 4.0f;
    /**
     * At the usual 20 ticks per second, 2400 ticks is 2 minutes.
     */
    private static final int COOLDOWN = 2400; // 2 min between hunt starts

    private long nextHuntAt = 0;

    public StartHuntingBehavior() {
        // Requiring no attack target means an existing fight is never replaced. Setting the target
        // in start also blocks restarts until that memory is cleared.
        super(ImmutableMap.of(
                MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_ABSENT,
                MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES, MemoryStatus.VALUE_PRESENT
        ), 1);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity entity) {
        if (!entity.intentAllows(MacroAction.HUNT)) return false;
        if (!level.isDay() || entity.wantsToBeHome()) return false;
        if (entity.hasNoEmptyInventorySlots()) return false;
        if (level.getGameTime() < nextHuntAt) return false;
        // Each need is paired with its own prey set, so a nearby spider alone does not start a
        // hunt for food.
        return (wantsFood(entity) && findPrey(entity, HUNTABLE).isPresent())
                || (wantsString(entity) && findPrey(entity, SPIDER_ONLY).isPresent())
                || (wantsFeather(entity) && findPrey(entity, CHICKEN_ONLY).isPresent())
                || (entity.wantsWoolForBed() && findPrey(entity, SHEEP_ONLY).isPresent());
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        // The cooldown is set before the search, so a start that finds no prey still waits the
        // full 2400 ticks.
        nextHuntAt = gameTime + COOLDOWN;
        // Food first, then string, feathers and wool.
        String reason = null;
        Optional<LivingEntity> prey = Optional.empty();
        // Each later search runs only while no prey has been found, so reason always names the
        // need that produced the prey.
        if (wantsFood(entity)) {
            prey = findPrey(entity, HUNTABLE);
            reason = "food";
        }
        if (prey.isEmpty() && wantsString(entity)) {
            prey = findPrey(entity, SPIDER_ONLY);
            reason = "string";
        }
        if (prey.isEmpty() && wantsFeather(entity)) {
            prey = findPrey(entity, CHICKEN_ONLY);
            reason = "feathers";
        }
        if (prey.isEmpty() && entity.wantsWoolForBed()) {
            prey = findPrey(entity, SHEEP_ONLY);
            reason = "wool";
        }
        // Copied into a local that is never reassigned, because the lambda below cannot capture
        // reason, which is assigned more than once.
        String forReason = reason;
        prey.ifPresent(target -> {
            LOGGER.info("[#{}] StartHuntingBehavior: hunting {} at {} for {}",
                    entity.getId(), target.getType().toShortString(),
                    target.blockPosition().toShortString(), forReason);
            entity.beginElectiveHunt(target);
            entity.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, target);
        });
    }

    private static boolean wantsFood(OtherPlayerEntity entity) {
        if (entity.isUnderground()) return false;
        int good = entity.countItems(EatFoodBehavior::isGoodFood);
        // With max health 20, the entity wants food at health 16 or less with no good food, or at
        // any health while good food is below the mining reserve.
        return (entity.getHealth() <= entity.getMaxHealth() - HUNT_TRIGGER && good == 0)
                || good < entity.requiredMiningFoodReserve();
    }

    private static boolean wantsString(OtherPlayerEntity entity) {
        // String is sought only once iron for tools is complete and no bow is carried, and it
        // stops at 3 string.
        return entity.wantsBow()
                && entity.missingIronForTools() == 0
                && entity.countItems(stack -> stack.getItem() == Items.BOW) == 0
                && entity.countItems(stack -> stack.getItem() == Items.STRING) < 3;
    }

    private static boolean wantsFeather(OtherPlayerEntity entity) {
        return entity.wantsBow()
                && entity.hasDecentSword()
                && entity.wantsRangedKit()
                && entity.countItems(stack -> stack.getItem() == Items.FEATHER) < 1;
    }

    /**
     * Comparing squared distance against 24 * 24 = 576 avoids a square root. Because sheep sit in
     * both HUNTABLE and SHEEP_ONLY, a food hunt may also pick a sheep.
     */
    private static Optional<LivingEntity> findPrey(OtherPlayerEntity entity, Set<EntityType<?>> types) {
        return entity.getBrain()
                .getMemory(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES)
                .flatMap(visible -> visible.findClosest(
                        prey -> types.contains(prey.getType()) && prey.distanceToSqr(entity) <= MAX_RANGE_SQ));
    }
}
