// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Accepts stacks of listed items or of an item tag. */
public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), null);

    private final List<Item> items;
    @Nullable private final TagKey<Item> tag;
    @Nullable private ItemStack[] stacks;

    private Ingredient(List<Item> items, @Nullable TagKey<Item> tag) {
        this.items = items;
        this.tag = tag;
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemLike::asItem).toList(), null);
    }

    public static Ingredient of(TagKey<Item> tag) { return new Ingredient(List.of(), tag); }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) return false;
        if (isEmpty()) return stack.isEmpty();
        if (stack.isEmpty()) return false;
        return tag != null ? stack.is(tag) : items.contains(stack.getItem());
    }

    /** One stack per accepted item (tag members are looked up in the item registry). */
    public ItemStack[] getItems() {
        if (stacks == null) {
            List<ItemStack> out = new ArrayList<>();
            if (tag != null) {
                for (Item item : BuiltInRegistries.ITEM) {
                    ItemStack s = new ItemStack(item);
                    if (!s.isEmpty() && s.is(tag)) out.add(s);
                }
            } else {
                for (Item item : items) out.add(new ItemStack(item));
            }
            stacks = out.toArray(new ItemStack[0]);
        }
        return stacks;
    }

    public boolean isEmpty() { return tag == null && items.isEmpty(); }

    @Override
    public String toString() { return tag != null ? "#" + tag.location() : items.toString(); }
}
