// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** A crafting grid trimmed to the smallest box holding its non-empty stacks. */
public final class CraftingInput implements RecipeInput {
    public static final CraftingInput EMPTY = new CraftingInput(0, 0, List.of());

    private final int width;
    private final int height;
    private final List<ItemStack> items;
    private final int ingredientCount;

    private CraftingInput(int width, int height, List<ItemStack> items) {
        this.width = width;
        this.height = height;
        this.items = items;
        int n = 0;
        for (ItemStack s : items) if (!s.isEmpty()) n++;
        this.ingredientCount = n;
    }

    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        int minX = width, minY = height, maxX = -1, maxY = -1;
        // The items.size() bound lets a list shorter than width*height through, with the missing
        // cells read as empty; Minecraft's class reads every cell of the grid.
        for (int i = 0; i < width * height && i < items.size(); i++) {
            if (items.get(i).isEmpty()) continue;
            int x = i % width, y = i / width;
            minX = Math.min(minX, x); maxX = Math.max(maxX, x);
            minY = Math.min(minY, y); maxY = Math.max(maxY, y);
        }
        if (maxX < 0) return EMPTY;
        int w = maxX - minX + 1, h = maxY - minY + 1;
        List<ItemStack> trimmed = new ArrayList<>(w * h);
        for (int y = minY; y <= maxY; y++)
            for (int x = minX; x <= maxX; x++) trimmed.add(items.get(x + y * width));
        return new CraftingInput(w, h, trimmed);
    }

    public ItemStack getItem(int x, int y) { return items.get(x + y * width); }

    @Override public boolean isEmpty() { return ingredientCount == 0; }

    public int ingredientCount() { return ingredientCount; }

    public List<ItemStack> items() { return items; }

    public int width() { return width; }

    public int height() { return height; }
}
