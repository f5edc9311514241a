/*
 * Freezes an entity's bag and equipment into copied stacks and per-item totals at one moment, so
 * questions about counts and free space read the copy rather than the live inventory. capture
 * makes the single pass over bag slots and equipment slots. The query methods only read the stored
 * lists and maps, and canStoreAll simulates packing on further copies, leaving the snapshot
 * unchanged.
 */
package org.dalnozo.entity.system;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.dalnozo.entity.OtherPlayerEntity;

/**
 * An immutable inventory observation. Item counts are indexed by item identity; a Minecraft item is a
 * registry singleton, while component-specific stack identity remains available through the retained stacks.
 */
public final class InventorySnapshot {

    /**
     * Holds a copy of every bag slot, empty ones included, so list indexes match container slots;
     * equipped holds only non-empty equipment.
     */
    private final List<ItemStack> bag;
    private final List<ItemStack> equipped;
    /**
     * Totals per Item summed across stacks, ignoring components; absent items read as 0.
     */
    private final Map<Item, Integer> bagCounts;
    private final Map<Item, Integer> equippedCounts;
    private final int freeSlots;
    private final boolean completelyFull;

    private InventorySnapshot(List<ItemStack> bag, List<ItemStack> equipped, Map<Item, Integer> bagCounts,
                              Map<Item, Integer> equippedCounts, int freeSlots, boolean completelyFull) {
        this.bag = List.copyOf(bag);
        this.equipped = List.copyOf(equipped);
        // The maps are wrapped, not copied; capture keeps no other reference to the maps it passes
        // in.
        this.bagCounts = Collections.unmodifiableMap(bagCounts);
        this.equippedCounts = Collections.unmodifiableMap(equippedCounts);
        this.freeSlots = freeSlots;
        this.completelyFull = completelyFull;
    }

    /** Captures a point-in-time reading of the entity inventory. */
    public static InventorySnapshot capture(OtherPlayerEntity entity) {
        List<ItemStack> bag = new ArrayList<>();
        List<ItemStack> equipped = new ArrayList<>();
        // Identity keys work because each Item is a registry singleton.
        Map<Item, Integer> bagCounts = new IdentityHashMap<>();
        Map<Item, Integer> equippedCounts = new IdentityHashMap<>();
        int free = 0;
        // Cleared by any empty or part-filled slot; a container with no slots stays full with zero
        // free slots.
        boolean full = true;
        SimpleContainer inventory = entity.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            // Copied before the empty check so the bag list lines up with slot numbers.
            bag.add(stack.copy());
            if (stack.isEmpty()) {
                free++;
                full = false;
            } else {
                bagCounts.merge(stack.getItem(), stack.getCount(), Integer::sum);
                if (stack.getCount() < stack.getMaxStackSize()) full = false;
            }
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = entity.getItemBySlot(slot);
            if (stack.isEmpty()) continue;
            equipped.add(stack.copy());
            equippedCounts.merge(stack.getItem(), stack.getCount(), Integer::sum);
        }
        return new InventorySnapshot(bag, equipped, bagCounts, equippedCounts, free, full);
    }

    public List<ItemStack> bagStacks() { return bag; }

    public List<ItemStack> equippedStacks() { return equipped; }

    public int freeSlots() { return freeSlots; }

    /**
     * Unlike isCompletelyFull, this is true even when some stacks could still take more.
     */
    public boolean hasNoEmptySlots() { return freeSlots == 0; }

    /** Returns true when every bag slot holds a stack filled to its item's maximum stack size. */
    public boolean isCompletelyFull() { return completelyFull; }

    /**
     * Exact item only; countBag with a predicate matches tags or groups.
     */
    public int bagCount(Item item) { return bagCounts.getOrDefault(item, 0); }

    public int equippedCount(Item item) { return equippedCounts.getOrDefault(item, 0); }

    public int totalCount(Item item) { return bagCount(item) + equippedCount(item); }

    public int countBag(Predicate<ItemStack> predicate) { return count(bag, predicate); }

    public int countEquipped(Predicate<ItemStack> predicate) { return count(equipped, predicate); }

    public int countAll(Predicate<ItemStack> predicate) { return countBag(predicate) + countEquipped(predicate); }

    /** Returns true if the frozen bag has an empty slot or a non-full stack matching the incoming one. */
    public boolean canStore(ItemStack incoming) {
        // Only asks whether at least one unit could land somewhere, not whether the whole stack
        // fits; canStoreAll checks the full amount.
        if (incoming.isEmpty()) return true;
        for (ItemStack slot : bag) {
            if (slot.isEmpty()) return true;
            if (slot.getCount() < slot.getMaxStackSize() && ItemStack.isSameItemSameComponents(slot, incoming)) {
                return true;
            }
        }
        return false;
    }

    /** Returns true when all supplied copied stacks can be packed into the frozen bag together. */
    public boolean canStoreAll(List<ItemStack> incomingStacks) {
        // Earlier incoming stacks stay placed while later ones are tried, so the answer holds for
        // the whole batch.
        List<ItemStack> slots = new ArrayList<>(bag.size());
        for (ItemStack stack : bag) slots.add(stack.copy());
        for (ItemStack incoming : incomingStacks) {
            ItemStack left = incoming.copy();
            // First tops up partial stacks with the same item and components, in slot order,
            // before opening empty slots.
            for (ItemStack slot : slots) {
                if (left.isEmpty()) break;
                if (slot.isEmpty() || !ItemStack.isSameItemSameComponents(slot, left)) continue;
                int move = Math.min(slot.getMaxStackSize() - slot.getCount(), left.getCount());
                if (move > 0) {
                    slot.grow(move);
                    left.shrink(move);
                }
            }
            for (int i = 0; i < slots.size() && !left.isEmpty(); i++) {
                if (slots.get(i).isEmpty()) {
                    // Each empty slot takes at most one max-size stack: 70 cobblestone into a
                    // single empty slot places 64 and leaves 6, giving false.
                    int move = Math.min(left.getMaxStackSize(), left.getCount());
                    slots.set(i, left.copyWithCount(move));
                    left.shrink(move);
                }
            }
            // Stops at the first stack that cannot be fully placed.
            if (!left.isEmpty()) return false;
        }
        return true;
    }

    private static int count(List<ItemStack> stacks, Predicate<ItemStack> predicate) {
        int total = 0;
        for (ItemStack stack : stacks) {
            if (!stack.isEmpty() && predicate.test(stack)) total += stack.getCount();
        }
        return total;
    }
}
