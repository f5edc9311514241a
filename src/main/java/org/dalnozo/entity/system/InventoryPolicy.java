/*
 * Splits an entity's carried items into what it keeps and what counts as surplus. surplus walks
 * the bag slots in order and, through surplusInStack, charges each stack against the keep amount
 * from reserve. A shared retained map makes items of one reserve group (foods, planks, coal, iron,
 * filler, wool, saplings) or of one exact item draw from a single allowance. Pickaxes, axes,
 * swords and shovels keep one only for the best of their kind, chosen by isBestOfClass from tier
 * and then slot order.
 */
package org.dalnozo.entity.system;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;

import org.dalnozo.ai.MiningUtil;
import org.dalnozo.compat.MinecraftCompat;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.behavior.EatFoodBehavior;
import org.dalnozo.social.SettlementTasks;

/**
 * Item-role reservation policy: decides how many of each carried item an entity keeps and
 * which remainder counts as surplus.
 */
public final class InventoryPolicy {
    private InventoryPolicy() {
    }

    /**
     * slot is the bag index and count how many of stack are surplus; copy builds a new stack of
     * just that count.
     */
    public record Surplus(int slot, ItemStack stack, int count) {
        public ItemStack copy() { return stack.copyWithCount(count); }
    }

    /**
     * Earlier slots use up the shared reserve first: with a planks reserve of 64, slot 0 holding
     * 40 oak and slot 3 holding 40 birch, slot 0 has no surplus and slot 3 has 16.
     */
    public static List<Surplus> surplus(OtherPlayerEntity entity) {
        List<Surplus> out = new ArrayList<>();
        Map<Object, Integer> retained = new HashMap<>();
        SimpleContainer bag = entity.getInventory();
        for (int slot = 0; slot < bag.getContainerSize(); slot++) {
            ItemStack stack = bag.getItem(slot);
            if (stack.isEmpty()) continue;
            int count = surplusInStack(entity, stack, retained);
            if (count > 0) out.add(new Surplus(slot, stack, count));
        }
        return out;
    }

    /**
     * Builds the full surplus list on each call.
     */
    public static boolean hasSurplus(OtherPlayerEntity entity) {
        return !surplus(entity).isEmpty();
    }

    /** Consumes the reserve shared by stacks of the same reserve group retained across several bag slots. */
    public static int surplusInStack(OtherPlayerEntity entity, ItemStack stack, Map<Object, Integer> retained) {
        // retained is updated in place, so one pass must reuse the same map for all its stacks and
        // a new pass needs a fresh one.
        Object key = reserveKey(stack);
        int keptBefore = retained.getOrDefault(key, 0);
        // Keeps what is left of the group reserve, capped at the stack size and never below zero:
        // reserve 16 with 10 already kept lets a stack of 12 keep 6 and give 6 as surplus.
        int keepHere = Math.min(stack.getCount(), Math.max(0, reserve(entity, stack) - keptBefore));
        retained.put(key, keptBefore + keepHere);
        return stack.getCount() - keepHere;
    }

    private enum ReserveGroup { FOOD, PLANKS, COAL, IRON, FILLER, WOOL, SAPLINGS }

    /**
     * A stack matching several tests joins the first group; anything else is keyed by its Item, so
     * only identical items share a reserve.
     */
    private static Object reserveKey(ItemStack stack) {
        if (EatFoodBehavior.isGoodFood(stack)) return ReserveGroup.FOOD;
        if (stack.is(ItemTags.PLANKS)) return ReserveGroup.PLANKS;
        if (stack.is(ItemTags.COALS)) return ReserveGroup.COAL;
        if (stack.getItem() == Items.IRON_INGOT || stack.getItem() == Items.RAW_IRON) return ReserveGroup.IRON;
        if (MiningUtil.isFiller(stack)) return ReserveGroup.FILLER;
        if (stack.is(ItemTags.WOOL)) return ReserveGroup.WOOL;
        if (stack.is(ItemTags.SAPLINGS)) return ReserveGroup.SAPLINGS;
        return stack.getItem();
    }

    /**
     * How many of this item the entity should keep rather than deposit.
     */
    public static int reserve(OtherPlayerEntity entity, ItemStack stack) {
        Item item = stack.getItem();
        // Checked first, so a stock task item's keep value overrides every fixed amount below;
        // with no stocking resource it keeps none.
        if (entity.isStockTaskItem(stack)) {
            SettlementTasks.Resource resource = entity.stockingResource();
            return resource == null ? 0 : resource.keep();
        }
        // Only the best tool of each kind keeps one; every other stack of that kind gets reserve 0
        // and becomes surplus.
        if (item instanceof PickaxeItem) return isBestOfClass(entity, stack, s -> s.getItem() instanceof PickaxeItem) ? 1 : 0;
        if (item instanceof AxeItem) return isBestOfClass(entity, stack, s -> s.getItem() instanceof AxeItem) ? 1 : 0;
        if (item instanceof SwordItem) return isBestOfClass(entity, stack, s -> s.getItem() instanceof SwordItem) ? 1 : 0;
        if (item instanceof ShovelItem) return isBestOfClass(entity, stack, s -> s.getItem() instanceof ShovelItem) ? 1 : 0;

        if (item == Items.TORCH) return 64;
        if (EatFoodBehavior.isGoodFood(stack)) return 16;
        if (stack.is(ItemTags.PLANKS)) return 64;
        if (item == Items.STICK) return 8;
        if (stack.is(ItemTags.COALS)) return 16;
        // Keeps at least 8, more when the entity's iron need is higher.
        if (item == Items.IRON_INGOT || item == Items.RAW_IRON) return Math.max(8, entity.ironMaterialsNeeded());
        if (item == Items.DIAMOND) return entity.diamondMaterialsNeeded();
        if (MiningUtil.isFiller(stack)) return 32;
        if (item == Items.CRAFTING_TABLE || item == Items.FURNACE || item == Items.CHEST) return 1;
        // Wool keeps 3, doors and beds keep 1.
        if (stack.is(ItemTags.DOORS) || stack.is(ItemTags.BEDS) || stack.is(ItemTags.WOOL)) {
            return stack.is(ItemTags.WOOL) ? 3 : 1;
        }
        if (item == Items.BOW) return 1;
        if (item == Items.ARROW) return 64;
        if (item == Items.STRING) return 3;
        if (item == Items.FLINT || item == Items.FEATHER) return 16;
        if (item == Items.SHIELD) return 1;
        if (stack.is(ItemTags.SAPLINGS)) return 16;
        if (item instanceof HoeItem) return 1;
        if (item == Items.WHEAT_SEEDS) return 16;
        if (item == Items.WHEAT) return 8;

        // Anything unlisted is all surplus.
        return 0;
    }

    /** True if no other bag tool of the same family has a higher tier, or the same tier in an earlier slot. */
    private static boolean isBestOfClass(OtherPlayerEntity entity, ItemStack stack, Predicate<ItemStack> sameClass) {
        int mine = tierLevel(stack);
        // Stacks are matched by identity; a stack not in the bag gets slot Integer.MAX_VALUE, so
        // any bag tool of the same kind and tier beats it.
        int mySlot = bagSlotOf(entity, stack);
        SimpleContainer bag = entity.getInventory();
        for (int i = 0; i < bag.getContainerSize(); i++) {
            ItemStack other = bag.getItem(i);
            if (other.isEmpty() || other == stack || !sameClass.test(other)) continue;
            int theirs = tierLevel(other);
            if (theirs > mine || (theirs == mine && i < mySlot)) return false;
        }
        return true;
    }

    private static int tierLevel(ItemStack stack) {
        // Items without a tier count as tier 0.
        return stack.getItem() instanceof TieredItem tiered ? MinecraftCompat.tierLevel(tiered.getTier()) : 0;
    }

    private static int bagSlotOf(OtherPlayerEntity entity, ItemStack stack) {
        SimpleContainer bag = entity.getInventory();
        for (int i = 0; i < bag.getContainerSize(); i++) {
            if (bag.getItem(i) == stack) return i;
        }
        return Integer.MAX_VALUE;
    }
}
