package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;
import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;

import org.dalnozo.compat.MinecraftCompat;
import org.dalnozo.entity.OtherPlayerEntity;
import org.slf4j.Logger;

/**
 * Eating. When the bot is hurt and carries good food (food without any
 * harmful effect, see {@link #isGoodFood}), it swaps the best meal into its
 * main hand, eats it over {@link #EAT_TICKS} ticks and heals by the food's
 * nutrition. A short cooldown separates meals.
 */
public class EatFoodBehavior extends Behavior<OtherPlayerEntity> {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Ticks to "eat" before the effect applies (~1.6 s). */
    private static final int EAT_TICKS = 32;
    /** Minimum game-ticks between meals so it doesn't inhale the whole pile. */
    private static final int COOLDOWN = 60;

    /** Only eat when at least this many HP points (2 hearts) are missing — so it
     *  never reaches for food at full health. */
    private static final float HEAL_TRIGGER = 2.0F;

    /**
     * Game tick before which no new meal starts. It starts at 0, so the first meal is allowed at
     * once. It is set only when a meal is finished, so an interrupted meal adds no cooldown.
     */
    private long nextEatAt = 0;
    /**
     * Ticks spent on the current meal. Both start and stop reset it.
     */
    private int eatTicks = 0;

    /**
     * Behavior's single-number constructor uses 40 ticks as both minimum and maximum run time.
     * That leaves room for the 32 eating ticks before the behavior times out.
     */
    public EatFoodBehavior() {
        // No memory requirements: it runs for any bot with food.
        super(ImmutableMap.of(), 40);
    }

    /**
     * Whether {@code stack} is food the bot may eat: it must be food and must
     * not carry any harmful status effect.
     */
    public static boolean isGoodFood(ItemStack stack) {
        FoodProperties food = MinecraftCompat.food(stack);
        if (food == null) return false;
        // Any harmful status effect (poison, hunger, nausea…) = not safe.
        return food.effects().stream()
                .noneMatch(e -> e.effect() != null
                        && e.effect().getEffect().value()
                                .getCategory() == MobEffectCategory.HARMFUL);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level,
            OtherPlayerEntity entity) {
        // Example: with max health 20, eating starts at 18 HP or less.
        return level.getGameTime() >= nextEatAt
                // Only eat when actually hurt.
                && entity.getHealth() <= entity.getMaxHealth() - HEAL_TRIGGER
                && entity.findItem(EatFoodBehavior::isGoodFood) >= 0;
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity entity, long gt) {
        eatTicks = 0;
        // On -1 the hand is left as it is. canStillUse then ends the meal unless the hand already
        // holds good food.
        int bestSlot = bestMealSlot(entity);
        if (bestSlot >= 0) entity.swapMainHandWithBag(bestSlot);     // raise food into the hand
    }

    /**
     * The best good food in the bag, scored by nutrition plus saturation.
     * Returns the inventory slot, or -1.
     */
    public static int bestMealSlot(OtherPlayerEntity entity) {
        SimpleContainer bag = entity.getInventory();
        // Score example: nutrition 6 and saturation 7.2 give 6 + 28.8 = 34.8. Raw meat with
        // nutrition 3 and saturation 1.8 gives 3 + 7.2 - 10 = 0.2.
        int best = -1; double bestScore = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < bag.getContainerSize(); i++) {
            ItemStack s = bag.getItem(i);
            if (s.isEmpty() || !isGoodFood(s)) continue;
            FoodProperties f = MinecraftCompat.food(s);
            // Healing ≈ nutrition; sustain (saturation) adds a bit of lasting value.
            double score = f.nutrition() + f.saturation() * 4.0;
            // Small raw meat gets a big penalty so other edible food outranks it.
            if (MinecraftCompat.isRawMeat(s) && f.nutrition() <= 3) score -= 10.0;
            // Strict > keeps the lowest slot when two scores tie.
            if (score > bestScore) { bestScore = score; best = i; }
        }
        return best;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity entity,
            long gt) {
        // Also ends the meal when the hand no longer holds good food, for example after the stack
        // was moved or used up.
        return eatTicks < EAT_TICKS && isGoodFood(entity.getItemBySlot(EquipmentSlot.MAINHAND));
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity entity, long gt) {
        ItemStack food = entity.getItemBySlot(EquipmentSlot.MAINHAND); // the food we swapped into the hand
        eatTicks++;
        // Eat animation: the item's chomp sound every few ticks.
        if (eatTicks % 4 == 1) {
            entity.playSound(food.getItem().getEatingSound(), 0.5F,
                    0.9F + entity.getRandom().nextFloat() * 0.2F);
        }

        if (eatTicks >= EAT_TICKS) {
            FoodProperties props = MinecraftCompat.food(food);
            // Heals one HP per nutrition point. A stack that is no longer food heals 0.
            float heal = props != null ? props.nutrition() : 0;
            // Diagnostic: records what the bot ate and the health change.
            LOGGER.info("[#{}] EatFoodBehavior: ate {} (+{} hp, {} -> {})",
                    entity.getId(),
                    BuiltInRegistries.ITEM.getKey(food.getItem()).getPath(),
                    heal,
                    entity.getHealth(),
                    Math.min(entity.getMaxHealth(), entity.getHealth() + heal));
            // After this the stack may be empty. The next canStillUse stops the behavior because
            // eatTicks has reached EAT_TICKS.
            food.shrink(1);                                          // consume one serving
            entity.heal(heal);
            entity.playSound(SoundEvents.PLAYER_BURP, 0.5F, 1.0F);
            // The cooldown counts from a finished meal only.
            nextEatAt = gt + COOLDOWN;
        }
    }

    @Override
    protected void stop(ServerLevel level, OtherPlayerEntity entity, long gt) {
        // If cut short, put any uneaten food back in the bag.
        ItemStack hand = entity.getItemBySlot(EquipmentSlot.MAINHAND);
        // Only food goes back to the bag. The item swapped out in start stays where the swap put
        // it.
        if (!hand.isEmpty() && MinecraftCompat.isFood(hand)) {
            // Clear the hand first so the same stack is never held in the hand and the bag at
            // once.
            entity.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
            ItemStack leftover = entity.addItem(hand);
            // If the bag is full, the part that doesn't fit stays in the hand.
            if (!leftover.isEmpty()) entity.setItemSlot(EquipmentSlot.MAINHAND, leftover);
        }
        eatTicks = 0;
    }
}
