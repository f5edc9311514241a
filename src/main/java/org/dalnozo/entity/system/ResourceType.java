/*
 * Sets out six resource categories, each pairing a lowercase id with a stack test. Planks, stone
 * and coal are matched by item tag, while the rest are matched by exact item. byId is a linear,
 * case-sensitive lookup that returns null for an unknown id.
 */
package org.dalnozo.entity.system;

import java.util.function.Predicate;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Resource categories used by individual, settlement and stockpile goals. */
public enum ResourceType {
    PLANKS("planks", stack -> stack.is(ItemTags.PLANKS)),
    STONE("stone", stack -> stack.is(ItemTags.STONE_CRAFTING_MATERIALS)),
    COAL("coal", stack -> stack.is(ItemTags.COALS)),
    /**
     * Accepts both raw iron and ingots, so ore that has not been smelted still counts toward iron
     * totals.
     */
    IRON("iron", stack -> stack.getItem() == Items.RAW_IRON
            || stack.getItem() == Items.IRON_INGOT),
    DIAMOND("diamond", stack -> stack.getItem() == Items.DIAMOND),
    FLINT("flint", stack -> stack.getItem() == Items.FLINT);

    private final String id;
    private final Predicate<ItemStack> items;

    ResourceType(String id, Predicate<ItemStack> items) {
        this.id = id;
        this.items = items;
    }

    public String id() { return id; }

    /**
     * Same test that predicate() returns, applied directly to a single stack.
     */
    public boolean matches(ItemStack stack) {
        return items.test(stack);
    }

    public Predicate<ItemStack> predicate() {
        return items;
    }

    public static ResourceType byId(String id) {
        for (ResourceType type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }
}
