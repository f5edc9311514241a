// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0-8 hotbar), then 4 armour slots (36-39: feet, legs, chest, head), then the offhand (40). */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    private static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;

    public final List<ItemStack> items = Arrays.asList(filled(INVENTORY_SIZE));
    public final List<ItemStack> armor = Arrays.asList(filled(4));
    public final List<ItemStack> offhand = Arrays.asList(filled(1));
    public int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    private static ItemStack[] filled(int n) { ItemStack[] a = new ItemStack[n]; Arrays.fill(a, ItemStack.EMPTY); return a; }

    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < SELECTION_SIZE; }
    public ItemStack getSelected() { return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY; }

    private List<ItemStack> compartment(int slot) { return slot < 36 ? items : slot < 40 ? armor : offhand; }
    private int local(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40; }

    @Override public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }
    @Override public boolean isEmpty() {
        for (List<ItemStack> l : List.of(items, armor, offhand)) for (ItemStack s : l) if (!s.isEmpty()) return false;
        return true;
    }
    @Override public ItemStack getItem(int slot) {
        if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
        return compartment(slot).get(local(slot));
    }
    @Override public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= getContainerSize()) return;
        compartment(slot).set(local(slot), stack == null ? ItemStack.EMPTY : stack);
    }
    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack s = getItem(slot);
        if (s.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = s.split(amount);
        if (s.isEmpty()) setItem(slot, ItemStack.EMPTY);
        return taken;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return s;
    }
    public void removeItem(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) if (getItem(i) == stack) { setItem(i, ItemStack.EMPTY); return; }
    }
    /**
     * Does nothing here, while the game's inventory increments a change counter.
     */
    @Override public void setChanged() { }
    /**
     * The game accepts any player within 8 blocks of an owner that has not been removed; here only
     * the owner itself passes, and only while alive.
     */
    @Override public boolean stillValid(Player player) { return player == this.player && player.isAlive(); }
    @Override public void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY);
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }
    private boolean hasRemainingSpaceForItem(ItemStack dest, ItemStack src) {
        return !dest.isEmpty() && ItemStack.isSameItemSameComponents(dest, src) && dest.isStackable() && dest.getCount() < getMaxStackSize(dest);
    }
    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) return selected;
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        return -1;
    }

    /** Adds as much of the stack as fits (the stack is shrunk by what was taken); true when all of it went in. */
    public boolean add(ItemStack stack) { return add(-1, stack); }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (slot == -1) {
            while (!stack.isEmpty()) {
                int target = getSlotWithRemainingSpace(stack);
                if (target == -1) target = getFreeSlot();
                if (target == -1) break;
                ItemStack dest = getItem(target);
                if (dest.isEmpty()) {
                    int n = Math.min(stack.getCount(), getMaxStackSize(stack));
                    setItem(target, stack.copyWithCount(n));
                    stack.shrink(n);
                } else {
                    int n = Math.min(stack.getCount(), getMaxStackSize(dest) - dest.getCount());
                    dest.grow(n);
                    stack.shrink(n);
                }
            }
            if (!stack.isEmpty() && player.getAbilities().instabuild) { stack.setCount(0); return true; }
            return stack.isEmpty();
        }
        if (!getItem(slot).isEmpty()) return false;
        setItem(slot, stack.copy());
        stack.setCount(0);
        return true;
    }


    public boolean contains(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty() && ItemStack.isSameItemSameComponents(getItem(i), stack)) return true;
        return false;
    }
    public boolean contains(TagKey<Item> tag) {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty() && getItem(i).is(tag)) return true;
        return false;
    }

    public void dropAll() {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            if (!s.isEmpty()) {
                player.drop(s, true);
                setItem(i, ItemStack.EMPTY);
            }
        }
    }

    public ListTag save(ListTag list) {
        var access = player.level().registryAccess();
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            if (s.isEmpty()) continue;
            int slotByte = i < 36 ? i : i < 40 ? 100 + (i - 36) : 150;
            CompoundTag t = (CompoundTag) s.save(access);
            t.putByte("Slot", (byte) slotByte);
            list.add(t);
        }
        return list;
    }

    public void load(ListTag list) {
        clearContent();
        var access = player.level().registryAccess();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            int b = t.getByte("Slot") & 255;
            ItemStack s = ItemStack.parseOptional(access, t);
            if (b < 36) setItem(b, s);
            else if (b >= 100 && b < 104) setItem(36 + b - 100, s);
            else if (b == 150) setItem(SLOT_OFFHAND, s);
        }
    }
}
