// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.Holder;

public final class ArmorMaterials {
    private ArmorMaterials() {}

    public static final Holder<ArmorMaterial> IRON = material(2, 5, 6, 2, 0.0F);
    public static final Holder<ArmorMaterial> DIAMOND = material(3, 6, 8, 3, 2.0F);

    private static Holder<ArmorMaterial> material(int boots, int legs, int chest, int helmet, float toughness) {
        return Holder.direct(new ArmorMaterial(Map.of(ArmorItem.Type.BOOTS, boots, ArmorItem.Type.LEGGINGS, legs,
                ArmorItem.Type.CHESTPLATE, chest, ArmorItem.Type.HELMET, helmet), toughness));
    }
}
