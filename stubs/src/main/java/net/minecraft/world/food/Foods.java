// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.food;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Only a few of the game's foods are defined here, and others such as APPLE and GOLDEN_APPLE are
 * absent.
 */
public final class Foods {
    private Foods() {}

    public static final FoodProperties BREAD = food(5, 0.6F);
    public static final FoodProperties BEEF = food(3, 0.3F);
    public static final FoodProperties COOKED_BEEF = food(8, 0.8F);
    public static final FoodProperties PORKCHOP = food(3, 0.3F);
    public static final FoodProperties COOKED_PORKCHOP = food(8, 0.8F);
    public static final FoodProperties MUTTON = food(2, 0.3F);
    public static final FoodProperties COOKED_MUTTON = food(6, 0.8F);
    public static final FoodProperties CHICKEN = food(2, 0.3F, 0.3F);
    public static final FoodProperties COOKED_CHICKEN = food(6, 0.6F);
    public static final FoodProperties RABBIT = food(3, 0.3F);
    public static final FoodProperties COOKED_RABBIT = food(5, 0.6F);
    public static final FoodProperties CARROT = food(3, 0.6F);
    public static final FoodProperties POTATO = food(1, 0.3F);
    public static final FoodProperties BEETROOT = food(1, 0.6F);
    public static final FoodProperties ROTTEN_FLESH = food(4, 0.1F, 0.8F);

    private static FoodProperties food(int nutrition, float saturationModifier) {
        return new FoodProperties(nutrition, nutrition * saturationModifier * 2.0F, false, 1.6F, List.of());
    }

    /** Food that gives Hunger with the given chance. */
    private static FoodProperties food(int nutrition, float saturationModifier, float hungerChance) {
        return new FoodProperties(nutrition, nutrition * saturationModifier * 2.0F, false, 1.6F, List.of(
                new FoodProperties.PossibleEffect(() -> new MobEffectInstance(MobEffects.HUNGER, 600, 0), hungerChance)));
    }
}
