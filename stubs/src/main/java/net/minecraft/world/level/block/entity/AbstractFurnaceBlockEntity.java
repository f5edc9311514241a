// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Furnace that really smelts: slot 0 input, 1 fuel, 2 result. Fuel burns for its burn time; while lit, an
 * input with a smelting recipe cooks for the recipe's time (200 ticks) and its result goes to slot 2.
 */
public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    /**
     * This stub smelts without tracking used recipes or awarding experience, unlike the game's
     * furnace, which records each recipe used and pays out experience when the result is taken.
     */
    public static final int SLOT_INPUT = 0, SLOT_FUEL = 1, SLOT_RESULT = 2;
    public static final int BURN_TIME_STANDARD = 200;
    protected List<ItemStack> items = new ArrayList<>(Collections.nCopies(3, ItemStack.EMPTY));
    int litTime, litDuration, cookingProgress, cookingTotalTime;
    private final RecipeType<? extends AbstractCookingRecipe> recipeType;

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, RecipeType<? extends AbstractCookingRecipe> recipeType) {
        super(type, pos, state);
        this.recipeType = recipeType;
    }

    /** Burn time in ticks of an item as furnace fuel (0 = not a fuel). */
    public static int getBurnDuration(ItemStack stack) {
        // Burn times here come from a fixed list. Lava buckets (20000 in the game), coal blocks
        // (16000) and blaze rods (2400) give 0. Boats give 200, where the game gives 1200. Any
        // item whose id ends in _door counts, iron doors included, though the game does not burn
        // them.
        if (stack.isEmpty()) return 0;
        Item item = stack.getItem();
        if (item == Items.COAL || item == Items.CHARCOAL) return 1600;
        if (stack.is(ItemTags.LOGS) || stack.is(ItemTags.PLANKS)) return 300;
        if (item instanceof BlockItem bi && (bi.getBlock() == net.minecraft.world.level.block.Blocks.CRAFTING_TABLE
                || bi.getBlock() == net.minecraft.world.level.block.Blocks.CHEST)) return 300;
        if (stack.is(ItemTags.SAPLINGS) || item == Items.STICK || stack.is(ItemTags.WOOL)) return 100;
        String path = BuiltInRegistries.ITEM.getKey(item).getPath();
        if (path.startsWith("wooden_") || path.equals("bow")) return 200;
        if (path.endsWith("_door") || path.endsWith("_sign") || path.endsWith("_boat")) return 200;
        return 0;
    }
    public static boolean isFuel(ItemStack stack) { return getBurnDuration(stack) > 0; }

    public boolean isLit() { return litTime > 0; }
    @Override protected List<ItemStack> getItems() { return items; }
    @Override protected void setItems(List<ItemStack> items) { this.items = items; }

    @Override public void setItem(int slot, ItemStack stack) {
        ItemStack old = items.get(slot);
        boolean same = !stack.isEmpty() && ItemStack.isSameItemSameComponents(old, stack);
        super.setItem(slot, stack);
        if (slot == SLOT_INPUT && !same) {
            cookingTotalTime = level == null ? BURN_TIME_STANDARD : totalCookTime(level);
            cookingProgress = 0;
        }
    }

    private Optional<? extends RecipeHolder<? extends AbstractCookingRecipe>> recipe(Level level) {
        ItemStack in = items.get(SLOT_INPUT);
        if (in.isEmpty()) return Optional.empty();
        return level.getRecipeManager().getRecipeFor(recipeType, new SingleRecipeInput(in), level);
    }
    private int totalCookTime(Level level) {
        return recipe(level).map(r -> r.value().getCookingTime()).orElse(BURN_TIME_STANDARD);
    }
    private boolean canBurn(Level level, Optional<? extends RecipeHolder<? extends AbstractCookingRecipe>> recipe) {
        if (recipe.isEmpty() || items.get(SLOT_INPUT).isEmpty()) return false;
        ItemStack result = recipe.get().value().assemble(new SingleRecipeInput(items.get(SLOT_INPUT)), level.registryAccess());
        if (result.isEmpty()) return false;
        ItemStack out = items.get(SLOT_RESULT);
        if (out.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(out, result)) return false;
        return out.getCount() + result.getCount() <= Math.min(getMaxStackSize(), out.getMaxStackSize());
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity f) {
        boolean wasLit = f.isLit();
        boolean changed = false;
        if (f.isLit()) f.litTime--;
        ItemStack fuel = f.items.get(SLOT_FUEL);
        boolean hasInput = !f.items.get(SLOT_INPUT).isEmpty();
        if (f.isLit() || !fuel.isEmpty() && hasInput) {
            var recipe = f.recipe(level);
            if (!f.isLit() && f.canBurn(level, recipe)) {
                f.litTime = getBurnDuration(fuel);
                f.litDuration = f.litTime;
                if (f.isLit()) {
                    changed = true;
                    Item remainder = fuel.getItem().getCraftingRemainingItem();
                    fuel.shrink(1);
                    if (fuel.isEmpty()) f.items.set(SLOT_FUEL, remainder == null ? ItemStack.EMPTY : new ItemStack(remainder));
                }
            }
            if (f.isLit() && f.canBurn(level, recipe)) {
                if (f.cookingTotalTime <= 0) f.cookingTotalTime = f.totalCookTime(level);
                if (++f.cookingProgress >= f.cookingTotalTime) {
                    f.cookingProgress = 0;
                    ItemStack input = f.items.get(SLOT_INPUT);
                    ItemStack result = recipe.get().value().assemble(new SingleRecipeInput(input), level.registryAccess());
                    ItemStack out = f.items.get(SLOT_RESULT);
                    if (out.isEmpty()) f.items.set(SLOT_RESULT, result.copy());
                    else out.grow(result.getCount());
                    input.shrink(1);
                    f.cookingTotalTime = f.totalCookTime(level);
                    changed = true;
                }
            } else f.cookingProgress = 0;
        } else if (!f.isLit() && f.cookingProgress > 0) {
            f.cookingProgress = Math.max(0, f.cookingProgress - 2);
        }
        if (wasLit != f.isLit()) {
            changed = true;
            state = state.setValue(AbstractFurnaceBlock.LIT, f.isLit());
            level.setBlock(pos, state, Block.UPDATE_ALL);
        }
        if (changed) f.setChanged();
    }

    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        litTime = tag.getShort("BurnTime");
        cookingProgress = tag.getShort("CookTime");
        cookingTotalTime = tag.getShort("CookTimeTotal");
        litDuration = tag.getShort("BurnDuration");
    }
    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putShort("BurnTime", (short) litTime);
        tag.putShort("CookTime", (short) cookingProgress);
        tag.putShort("CookTimeTotal", (short) cookingTotalTime);
        tag.putShort("BurnDuration", (short) litDuration);
    }
}
