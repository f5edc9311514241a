// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.item.crafting.Ingredient;

public final class ArmorMaterials {
    private ArmorMaterials() {}

    public static final Holder<ArmorMaterial> LEATHER = Holder.direct(new ArmorMaterial(
            defense(1, 2, 3, 1), 15, () -> Ingredient.of(Items.LEATHER), 0.0F, 0.0F));
    public static final Holder<ArmorMaterial> IRON = Holder.direct(new ArmorMaterial(
            defense(2, 5, 6, 2), 9, () -> Ingredient.of(Items.IRON_INGOT), 0.0F, 0.0F));
    public static final Holder<ArmorMaterial> DIAMOND = Holder.direct(new ArmorMaterial(
            defense(3, 6, 8, 3), 10, () -> Ingredient.of(Items.DIAMOND), 2.0F, 0.0F));

    private static Map<ArmorItem.Type, Integer> defense(int boots, int legs, int chest, int helmet) {
        return Map.of(ArmorItem.Type.BOOTS, boots, ArmorItem.Type.LEGGINGS, legs,
                ArmorItem.Type.CHESTPLATE, chest, ArmorItem.Type.HELMET, helmet);
    }
}
