// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.item;

import java.util.Map;

/** Stand-in shape: defense per piece type and toughness. */
public record ArmorMaterial(Map<ArmorItem.Type, Integer> defense, float toughness) {
    public int getDefense(ArmorItem.Type type) { return defense.getOrDefault(type, 0); }
}
