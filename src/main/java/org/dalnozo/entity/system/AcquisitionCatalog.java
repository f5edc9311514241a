/*
 * Static lookups that describe how the listed items are obtained, which resource kind they count
 * as, and which stacks may substitute for them. Each method builds a probe ItemStack so tag
 * membership can be tested, then checks tags and exact items in order, and the first match wins.
 * Items not covered get null from the first two methods and exact-item matching from the third.
 */
package org.dalnozo.entity.system;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class AcquisitionCatalog {
    private AcquisitionCatalog() {}
    /**
     * An ingredient satisfied by one of any of the listed items.
     */
    private static DependencyResolver.Ingredient<Item> any(Item... items) { return new DependencyResolver.Ingredient<>(List.of(items), 1); }
    /** Declarative acquisition strategy for an item, or null when none is known. */
    public static DependencyResolver.Source<Item> sourceFor(Item item) {
        ItemStack stack = new ItemStack(item);
        // Costs are relative effort figures used by DependencyResolver. A null prerequisite means
        // no tool is needed.
        if (stack.is(ItemTags.LOGS)) return source("trees", DependencyResolver.Action.CHOP, null, 2);
        if (stack.is(ItemTags.STONE_TOOL_MATERIALS)) return source("overworld stone", DependencyResolver.Action.MINE, any(Items.WOODEN_PICKAXE, Items.STONE_PICKAXE, Items.IRON_PICKAXE, Items.DIAMOND_PICKAXE, Items.NETHERITE_PICKAXE), 3);
        if (item == Items.COAL) return source("coal ore", DependencyResolver.Action.MINE, any(Items.WOODEN_PICKAXE, Items.STONE_PICKAXE, Items.IRON_PICKAXE, Items.DIAMOND_PICKAXE, Items.NETHERITE_PICKAXE), 4);
        // Raw iron lists no wooden pickaxe, and diamond lists neither wooden nor stone, so the
        // tool lists set the minimum pickaxe tier.
        if (item == Items.RAW_IRON) return source("iron ore", DependencyResolver.Action.MINE, any(Items.STONE_PICKAXE, Items.IRON_PICKAXE, Items.DIAMOND_PICKAXE, Items.NETHERITE_PICKAXE), 6);
        if (item == Items.DIAMOND) return source("diamond ore", DependencyResolver.Action.MINE, any(Items.IRON_PICKAXE, Items.DIAMOND_PICKAXE, Items.NETHERITE_PICKAXE), 12);
        if (item == Items.FLINT) return source("gravel", DependencyResolver.Action.GATHER, null, 5);
        if (item == Items.WHEAT || item == Items.WHEAT_SEEDS) return source("wheat farm", DependencyResolver.Action.FARM, any(Items.WOODEN_HOE, Items.STONE_HOE, Items.IRON_HOE, Items.DIAMOND_HOE, Items.NETHERITE_HOE), 4);
        if (stack.is(ItemTags.WOOL)) return source("sheep", DependencyResolver.Action.HUNT, any(Items.WOODEN_SWORD, Items.STONE_SWORD, Items.IRON_SWORD, Items.DIAMOND_SWORD, Items.NETHERITE_SWORD), 5);
        // String requires at least a stone sword, while the animal and wool sources accept a
        // wooden one.
        if (item == Items.STRING) return source("spiders", DependencyResolver.Action.HUNT, any(Items.STONE_SWORD, Items.IRON_SWORD, Items.DIAMOND_SWORD, Items.NETHERITE_SWORD), 7);
        if (item == Items.FEATHER || item == Items.LEATHER || item == Items.BEEF || item == Items.PORKCHOP || item == Items.CHICKEN || item == Items.MUTTON || item == Items.RABBIT) return source("animals", DependencyResolver.Action.HUNT, any(Items.WOODEN_SWORD, Items.STONE_SWORD, Items.IRON_SWORD, Items.DIAMOND_SWORD, Items.NETHERITE_SWORD), 5);
        return null;
    }
    private static DependencyResolver.Source<Item> source(String id, DependencyResolver.Action action, DependencyResolver.Ingredient<Item> prerequisite, int cost) {
        return new DependencyResolver.Source<>(id, action, prerequisite, cost);
    }

    /** Resource identity of an item, or null when it has none. */
    public static ResourceType resourceFor(Item item) {
        ItemStack stack = new ItemStack(item);
        // Tags are checked before exact items, matching the order in sourceFor.
        if (stack.is(ItemTags.LOGS)) return ResourceType.PLANKS;
        if (stack.is(ItemTags.STONE_TOOL_MATERIALS)) return ResourceType.STONE;
        if (item == Items.COAL) return ResourceType.COAL;
        if (item == Items.RAW_IRON) return ResourceType.IRON;
        if (item == Items.DIAMOND) return ResourceType.DIAMOND;
        if (item == Items.FLINT) return ResourceType.FLINT;
        return null;
    }

    /** Item equivalence by shared tag, falling back to the exact item. */
    public static Predicate<ItemStack> equivalentTo(Item item) {
        ItemStack probe = new ItemStack(item);
        if (probe.is(ItemTags.LOGS)) return stack -> stack.is(ItemTags.LOGS);
        if (probe.is(ItemTags.PLANKS)) return stack -> stack.is(ItemTags.PLANKS);
        if (probe.is(ItemTags.STONE_TOOL_MATERIALS)) return stack -> stack.is(ItemTags.STONE_TOOL_MATERIALS);
        if (probe.is(ItemTags.WOOL)) return stack -> stack.is(ItemTags.WOOL);
        // Coal and charcoal accept any stack in the coals tag, so either substitutes for the
        // other.
        if (item == Items.COAL || item == Items.CHARCOAL) return stack -> stack.is(ItemTags.COALS);
        return stack -> stack.getItem() == item;
    }
}
