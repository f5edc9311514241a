// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.food;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public final class Foods {
    private Foods() {}

    public static final FoodProperties APPLE = food(4, 0.3F);
    public static final FoodProperties BREAD = food(5, 0.6F);
    public static final FoodProperties BEEF = food(3, 0.3F);
    public static final FoodProperties COOKED_BEEF = food(8, 0.8F);
    public static final FoodProperties PORKCHOP = food(3, 0.3F);
    public static final FoodProperties COOKED_PORKCHOP = food(8, 0.8F);
    public static final FoodProperties MUTTON = food(2, 0.3F);
    public static final FoodProperties COOKED_MUTTON = food(6, 0.8F);
    public static final FoodProperties CHICKEN = new FoodProperties.Builder().nutrition(2).saturationModifier(0.3F)
            .effect(() -> new MobEffectInstance(MobEffects.HUNGER, 600, 0), 0.3F).build();
    public static final FoodProperties COOKED_CHICKEN = food(6, 0.6F);
    public static final FoodProperties RABBIT = food(3, 0.3F);
    public static final FoodProperties COOKED_RABBIT = food(5, 0.6F);
    public static final FoodProperties CARROT = food(3, 0.6F);
    public static final FoodProperties POTATO = food(1, 0.3F);
    public static final FoodProperties BEETROOT = food(1, 0.6F);
    public static final FoodProperties ROTTEN_FLESH = new FoodProperties.Builder().nutrition(4).saturationModifier(0.1F)
            .effect(() -> new MobEffectInstance(MobEffects.HUNGER, 600, 0), 0.8F).build();

    private static FoodProperties food(int nutrition, float saturationModifier) {
        return new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturationModifier).build();
    }
}
