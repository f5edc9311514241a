package org.dalnozo.compat;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;

/**
 * Reads tool tiers and food data from the item's own data, in one place.
 */
public final class MinecraftCompat {

    private MinecraftCompat() {
    }

    /** Wood and gold 0, stone 1, iron 2, diamond 3, netherite 4. */
    public static int tierLevel(Tier tier) {
        if (!(tier instanceof Tiers t)) return 0;
        return switch (t) {
            case STONE -> 1;
            case IRON -> 2;
            case DIAMOND -> 3;
            case NETHERITE -> 4;
            default -> 0;
        };
    }

    /** The stack's food data, or null for a non-food. */
    @Nullable
    public static FoodProperties food(ItemStack stack) {
        return stack.get(DataComponents.FOOD);
    }

    public static boolean isFood(ItemStack stack) {
        return food(stack) != null;
    }

    /** Uncooked meat: better smelted than eaten. */
    public static boolean isRawMeat(ItemStack stack) {
        return stack.is(Items.BEEF) || stack.is(Items.PORKCHOP) || stack.is(Items.MUTTON)
                || stack.is(Items.CHICKEN) || stack.is(Items.RABBIT);
    }
}
