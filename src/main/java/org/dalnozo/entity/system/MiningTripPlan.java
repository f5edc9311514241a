/*
 * Describes the food, filler, torches and health a miner needs before a trip counts as ready, with
 * fixed presets from surface work to deep mining. isReady and status test the same four conditions
 * against the entity, and status names the first one not met with a count such as food 2/6.
 */
package org.dalnozo.entity.system;

import net.minecraft.world.item.Items;

import org.dalnozo.ai.MiningUtil;
import org.dalnozo.entity.OtherPlayerEntity;

/**
 * The supplies and health an entity needs before a departure counts as ready underground work.
 */
public record MiningTripPlan(int meals, int fillerBlocks, int torches, int minDigY, float minimumHealthFraction) {

    public static final int DEFAULT_MIN_DIG_Y = 0;

    /**
     * SURFACE and any plan with zero meals count as not underground, so they are always ready.
     */
    public static final MiningTripPlan SURFACE = new MiningTripPlan(0, 0, 0, DEFAULT_MIN_DIG_Y, 0.0F);
    public static final MiningTripPlan STONE = new MiningTripPlan(3, 0, 0, DEFAULT_MIN_DIG_Y, 0.9F);
    public static final MiningTripPlan COAL = new MiningTripPlan(4, 8, 0, DEFAULT_MIN_DIG_Y, 0.9F);
    public static final MiningTripPlan STANDARD = new MiningTripPlan(6, 8, 8, DEFAULT_MIN_DIG_Y, 0.9F);
    public static final MiningTripPlan DEEP = new MiningTripPlan(10, 16, 12, -59, 0.9F);

    public boolean underground() {
        return this != SURFACE && meals > 0;
    }

    public boolean deep() {
        // Among the presets, only DEEP goes below y 0.
        return minDigY < 0;
    }

    public boolean isReady(OtherPlayerEntity miner) {
        if (!underground()) return true;
        if (miner.miningMealCount() < meals) return false;
        // With max health 20 and fraction 0.9 the miner needs at least 18.
        if (miner.getHealth() < miner.getMaxHealth() * minimumHealthFraction) return false;
        if (MiningUtil.countFillers(miner) < fillerBlocks) return false;
        return miner.countItems(stack -> stack.getItem() == Items.TORCH) >= torches;
    }

    public String status(OtherPlayerEntity miner) {
        if (!underground()) return "not required";
        // Checks health before food, but returns ready exactly when isReady would be true; the
        // cast truncates, so 17.5 shows as 17.
        if (miner.getHealth() < miner.getMaxHealth() * minimumHealthFraction) {
            return "heal " + (int) miner.getHealth() + "/" + (int) miner.getMaxHealth();
        }
        int food = miner.miningMealCount();
        if (food < meals) return "food " + food + "/" + meals;
        int filler = MiningUtil.countFillers(miner);
        if (filler < fillerBlocks) return "filler " + filler + "/" + fillerBlocks;
        int light = miner.countItems(stack -> stack.getItem() == Items.TORCH);
        if (light < torches) return "torches " + light + "/" + torches;
        return "ready";
    }
}
