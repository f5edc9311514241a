/*
 * Runs an NPC's crafting: when its start checks pass, one call to start splits logs into planks,
 * tops up sticks, makes a crafting table, then, with a crafting table block nearby, works through
 * a fixed priority table of tool, armor and utility recipes, arrow top-ups, one recipe-planner
 * step and one gear upgrade. Fixed-layout crafts fill a throwaway 2×2 or 3×3 grid and ask the
 * server's recipe manager for a matching crafting recipe. Planner steps and upgrades skip the grid
 * and count ingredients directly; every craft then removes inputs from the entity's bag and adds
 * the result. Order matters: planks and sticks come first so later checks see their counts, and
 * the recipe goal plan is invalidated after every run.
 */
package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;

import org.dalnozo.compat.MinecraftCompat;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.system.DependencyResolver;
import org.dalnozo.entity.system.RecipeGoalPlanner;
import org.dalnozo.evo.MacroAction;
import org.slf4j.Logger;

/**
 * Keeps one cooldown timestamp per instance; every helper is static and acts only on the entity
 * passed in, except the static upgrade cache, which all instances share.
 */
public class CraftBehavior extends Behavior<OtherPlayerEntity> {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Game ticks between activations: a start at time 1000 sets nextCraftAt to 1040.
     */
    private static final int COOLDOWN = 40;

    /**
     * Game time before which checkExtraStartConditions refuses; the initial 0 lets the first check
     * pass at once.
     */
    private long nextCraftAt = 0;

    // ── shared no-op menu — never attached to a real player ──────────────────
    private static final AbstractContainerMenu DUMMY_MENU =
        new AbstractContainerMenu(null, -1) {
            // The anonymous menu exists only so TransientCraftingContainer has a menu to hold; it
            // has no slots, a null menu type and container id -1, and one instance serves every
            // grid. Nothing in this class calls quickMoveStack, so an empty stack satisfies the
            // abstract method.
            @Override public ItemStack quickMoveStack(Player p, int i) { return ItemStack.EMPTY; }
            // Reports itself invalid, as no player ever has it open.
            @Override public boolean stillValid(Player p) { return false; }
        };

    // ── recipe data ──────────────────────────────────────────────────────────
    // crafting-grid slot → 3×3 index: row*3+col

    private record ToolRecipe(
        String name,
        Predicate<OtherPlayerEntity> needed,
        Predicate<ItemStack> material,
        int materialCount,
        int[] materialSlots,      // 3×3 indices for material
        Predicate<ItemStack> secondary,
        int secondaryCount,
        int[] secondarySlots      // 3×3 indices for the secondary item
    ) {}

    /**
     * Matches any item in the tag, so one entry covers every plank or stone variant.
     */
    private static Predicate<ItemStack> tag(TagKey<Item> t)  { return s -> s.is(t); }
    /**
     * Matches one exact item by identity.
     */
    private static Predicate<ItemStack> item(Item i)         { return s -> s.getItem() == i; }

    private static final Predicate<ItemStack> STICKS = item(Items.STICK);
    private static final Predicate<ItemStack> PLANKS = tag(ItemTags.PLANKS);
    /**
     * Never matches; it is only paired with a secondary count of 0, and findSecondarySlot runs
     * only when that count is positive.
     */
    private static final Predicate<ItemStack> NONE   = s -> false;

    // Tool shapes (3×3 indices)
    private static final int[] PICKAXE_MAT = {0, 1, 2};  // top row
    /**
     * Two top-left cells plus middle-left form the axe head; TOOL_STICKS supplies the handle down
     * the centre.
     */
    private static final int[] AXE_MAT     = {0, 1, 3};
    /**
     * Two blades down the left column, top and middle, with SWORD_STICK below them.
     */
    private static final int[] SWORD_MAT   = {0, 3};
    private static final int[] TOOL_STICKS = {4, 7};     // centre + bottom-centre
    /**
     * Bottom-left cell, directly under SWORD_MAT.
     */
    private static final int[] SWORD_STICK = {6};

    // Ring around the centre (chest, furnace)
    private static final int[] RING_MAT   = {0, 1, 2, 3, 5, 6, 7, 8};
    /**
     * Empty slot list for recipes without a secondary item; craftRecipe skips that loop anyway
     * because their secondary count is 0.
     */
    private static final int[] NO_STICKS  = {};
    // Armor
    private static final int[] HELMET_MAT  = {0, 1, 2, 3, 5};           // top row + sides of second row
    private static final int[] CHEST_MAT   = {0, 2, 3, 4, 5, 6, 7, 8};  // all except top-centre
    private static final int[] LEGGINGS_MAT= {0, 1, 2, 3, 5, 6, 8};     // all except centre and bottom-centre
    private static final int[] BOOTS_MAT   = {0, 2, 3, 5};              // top corners + sides of second row

    // Utility: 3×3 index layouts
    private static final int[] DOOR_MAT    = {0, 1, 3, 4, 6, 7}; // left two columns
    /**
     * Wool across the top row, with BED_PLANKS in the row beneath.
     */
    private static final int[] BED_WOOL    = {0, 1, 2};
    private static final int[] BED_PLANKS  = {3, 4, 5};
    // bow: sticks@1,3,7, string@2,5,8
    private static final int[] BOW_STRING  = {2, 5, 8};
    private static final int[] BOW_STICKS  = {1, 3, 7};
    // shield: planks@0,2,3,4,5,7, iron@1
    private static final int[] SHIELD_PLANKS = {0, 2, 3, 4, 5, 7};
    private static final int[] SHIELD_IRON   = {1};
    // hoe: planks@0,1 top + sticks@4,7
    private static final int[] HOE_MAT     = {0, 1};
    // bread: wheat in top row
    private static final int[] BREAD_WHEAT = {0, 1, 2};
    // arrow: flint@1, stick@4, feather@7
    private static final int ARROW_FLINT   = 1;
    private static final int ARROW_STICK   = 4;
    private static final int ARROW_FEATHER = 7;

    // ── tier gate ─────────────────────────────────────────────────────────────

    /**
     * Returns false as soon as an equipped slot, inventory slot or (when near home) the
     * home chest holds an item that suppresses the recipe for tier {@code minTier}.
     * Returns true only once nothing good enough exists anywhere.
     */
    private static boolean lacksTool(OtherPlayerEntity e, Class<?> cls, int minTier) {
        // Equipment first, then every bag slot; any single suppressing stack ends the search with
        // false.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (suppressesRecipe(e.getItemBySlot(slot), cls, minTier)) return false;
        }
        SimpleContainer bag = e.getInventory();
        for (int i = 0; i < bag.getContainerSize(); i++) {
            if (suppressesRecipe(bag.getItem(i), cls, minTier)) return false;
        }

        BlockPos home = e.homePos().orElse(null);
        // distSqr above 256 means more than 16 blocks (16² = 256) from home; then, or when no home
        // is set, only carried items count.
        if (home == null || home.distSqr(e.blockPosition()) > 256) return true;
        for (ItemStack s : e.homeChestContents()) {
            if (suppressesRecipe(s, cls, minTier)) return false;
        }
        return true;
    }

    /**
     * True when the stack is a tool of the given class at a higher tier, or at the same
     * tier with enough durability left (or not damageable at all).
     */
    private static boolean suppressesRecipe(ItemStack stack, Class<?> cls, int recipeTier) {
        // The item must be of the requested tool class and also a TieredItem; without a tier there
        // is nothing to compare, so such a stack never suppresses.
        if (stack.isEmpty() || !cls.isInstance(stack.getItem()) || !(stack.getItem() instanceof TieredItem tiered)) {
            return false;
        }
        // Yields the number compared against the recipe's tier on the table's 0–3 scale.
        int ownedTier = MinecraftCompat.tierLevel(tiered.getTier());
        if (ownedTier > recipeTier) return true;
        if (ownedTier < recipeTier) return false;
        // Same tier and not damageable: always good enough.
        if (!stack.isDamageableItem()) return true;
        int remaining = stack.getMaxDamage() - stack.getDamageValue();
        // The margin is the larger of 16 and a tenth of max durability. With max damage 250 and
        // damage 230, 20 remain against a margin of 25, so the worn tool no longer blocks a fresh
        // one of the same tier; at damage 200, 50 remain and it still does.
        return remaining > Math.max(16, stack.getMaxDamage() / 10);
    }

    /**
     * True only when no equipped or bagged armor for the same slot scores at least as high as the
     * wanted piece; non-armor items return false, and the home chest is not consulted. Example: a
     * wanted piece scoring 8.2 is still wanted while the best owned piece for that slot scores 6.
     */
    private static boolean wantsArmor(OtherPlayerEntity e, EquipmentSlot slot, Item piece) {
        if (!(piece instanceof ArmorItem wanted)) return false;
        double wantedScore = armorScore(wanted);
        // Loops over every slot, not just the target one, because armorScoreForSlot filters by
        // each piece's own slot, so matching armor held in a hand still counts.
        for (EquipmentSlot owned : EquipmentSlot.values()) {
            if (armorScoreForSlot(e.getItemBySlot(owned), slot) >= wantedScore) return false;
        }
        SimpleContainer bag = e.getInventory();
        for (int i = 0; i < bag.getContainerSize(); i++) {
            if (armorScoreForSlot(bag.getItem(i), slot) >= wantedScore) return false;
        }
        return true;
    }

    /**
     * The stack's score when it is armor for the given slot, else -1, which sits below any score
     * built from non-negative defense and toughness and so never blocks.
     */
    private static double armorScoreForSlot(ItemStack stack, EquipmentSlot slot) {
        return !stack.isEmpty()
            && stack.getItem() instanceof ArmorItem armor
            && armor.getEquipmentSlot() == slot
            ? armorScore(armor)
            : -1.0;
    }

    /**
     * Defense dominates and toughness mostly breaks ties: defense 6 with toughness 0 scores 6.0,
     * with toughness 2 it scores 6.2.
     */
    private static double armorScore(ArmorItem armor) {
        return armor.getDefense() + armor.getToughness() * 0.1;
    }

    /**
     * True only when pickaxe, axe and sword of that tier are all held in good enough condition;
     * armor and the shield wait on this.
     */
    private static boolean hasCoreTools(OtherPlayerEntity e, int tier) {
        return !lacksTool(e, PickaxeItem.class, tier)
            && !lacksTool(e, AxeItem.class, tier)
            && !lacksTool(e, SwordItem.class, tier);
    }

    /**
     * True when none of the four slots wants its piece, meaning each already holds something
     * scoring at least as well; the shield recipe uses it to require a full set.
     */
    private static boolean hasFullArmor(OtherPlayerEntity e, Item helmet, Item chestplate, Item leggings, Item boots) {
        return !wantsArmor(e, EquipmentSlot.HEAD, helmet)
            && !wantsArmor(e, EquipmentSlot.CHEST, chestplate)
            && !wantsArmor(e, EquipmentSlot.LEGS, leggings)
            && !wantsArmor(e, EquipmentSlot.FEET, boots);
    }

    // ── recipe table ─────────────────────────────────────────────────────────

    // Tier levels: 0=wood 1=stone 2=iron 3=diamond

    private static final List<ToolRecipe> TOOL_RECIPES = List.of(

        // ── Wooden (tier 0) ──────────────────────────────────────────────────
        new ToolRecipe("wooden_pickaxe",
            e -> lacksTool(e, PickaxeItem.class, 0),
            PLANKS, 3, PICKAXE_MAT, STICKS, 2, TOOL_STICKS),

        new ToolRecipe("wooden_axe",
            e -> !lacksTool(e, PickaxeItem.class, 0) && lacksTool(e, AxeItem.class, 0),
            PLANKS, 3, AXE_MAT, STICKS, 2, TOOL_STICKS),

        new ToolRecipe("wooden_sword",
            e -> !lacksTool(e, PickaxeItem.class, 0) && !lacksTool(e, AxeItem.class, 0) && lacksTool(e, SwordItem.class, 0),
            PLANKS, 2, SWORD_MAT, STICKS, 1, SWORD_STICK),

        // ── Stone (tier 1) ───────────────────────────────────────────────────
        new ToolRecipe("stone_pickaxe",
            e -> lacksTool(e, PickaxeItem.class, 1),
            tag(ItemTags.STONE_TOOL_MATERIALS), 3, PICKAXE_MAT, STICKS, 2, TOOL_STICKS),

        new ToolRecipe("stone_axe",
            e -> !lacksTool(e, PickaxeItem.class, 1) && lacksTool(e, AxeItem.class, 1),
            tag(ItemTags.STONE_TOOL_MATERIALS), 3, AXE_MAT, STICKS, 2, TOOL_STICKS),

        new ToolRecipe("stone_sword",
            e -> !lacksTool(e, PickaxeItem.class, 1) && !lacksTool(e, AxeItem.class, 1) && lacksTool(e, SwordItem.class, 1),
            tag(ItemTags.STONE_TOOL_MATERIALS), 2, SWORD_MAT, STICKS, 1, SWORD_STICK),

        // ── Iron (tier 2) ────────────────────────────────────────────────────
        new ToolRecipe("iron_pickaxe",
            e -> lacksTool(e, PickaxeItem.class, 2),
            item(Items.IRON_INGOT), 3, PICKAXE_MAT, STICKS, 2, TOOL_STICKS),

        new ToolRecipe("iron_axe",
            e -> !lacksTool(e, PickaxeItem.class, 2) && lacksTool(e, AxeItem.class, 2),
            item(Items.IRON_INGOT), 3, AXE_MAT, STICKS, 2, TOOL_STICKS),

        new ToolRecipe("iron_sword",
            e -> !lacksTool(e, PickaxeItem.class, 2) && !lacksTool(e, AxeItem.class, 2) && lacksTool(e, SwordItem.class, 2),
            item(Items.IRON_INGOT), 2, SWORD_MAT, STICKS, 1, SWORD_STICK),

        // ── Diamond (tier 3) ─────────────────────────────────────────────────
        new ToolRecipe("diamond_pickaxe",
            e -> lacksTool(e, PickaxeItem.class, 3),
            item(Items.DIAMOND), 3, PICKAXE_MAT, STICKS, 2, TOOL_STICKS),

        new ToolRecipe("diamond_axe",
            e -> !lacksTool(e, PickaxeItem.class, 3) && lacksTool(e, AxeItem.class, 3),
            item(Items.DIAMOND), 3, AXE_MAT, STICKS, 2, TOOL_STICKS),

        new ToolRecipe("diamond_sword",
            e -> !lacksTool(e, PickaxeItem.class, 3) && !lacksTool(e, AxeItem.class, 3) && lacksTool(e, SwordItem.class, 3),
            item(Items.DIAMOND), 2, SWORD_MAT, STICKS, 1, SWORD_STICK),

        // ── Armor (highest available material first) ─────────────────────────
        new ToolRecipe("diamond_chestplate",
            e -> hasCoreTools(e, 3) && wantsArmor(e, EquipmentSlot.CHEST, Items.DIAMOND_CHESTPLATE),
            item(Items.DIAMOND), 8, CHEST_MAT, NONE, 0, NO_STICKS),

        new ToolRecipe("diamond_leggings",
            e -> hasCoreTools(e, 3)
                && !wantsArmor(e, EquipmentSlot.CHEST, Items.DIAMOND_CHESTPLATE)
                && wantsArmor(e, EquipmentSlot.LEGS, Items.DIAMOND_LEGGINGS),
            item(Items.DIAMOND), 7, LEGGINGS_MAT, NONE, 0, NO_STICKS),

        new ToolRecipe("diamond_helmet",
            e -> hasCoreTools(e, 3)
                && !wantsArmor(e, EquipmentSlot.CHEST, Items.DIAMOND_CHESTPLATE)
                && !wantsArmor(e, EquipmentSlot.LEGS, Items.DIAMOND_LEGGINGS)
                && wantsArmor(e, EquipmentSlot.HEAD, Items.DIAMOND_HELMET),
            item(Items.DIAMOND), 5, HELMET_MAT, NONE, 0, NO_STICKS),

        new ToolRecipe("diamond_boots",
            e -> hasCoreTools(e, 3)
                && !wantsArmor(e, EquipmentSlot.CHEST, Items.DIAMOND_CHESTPLATE)
                && !wantsArmor(e, EquipmentSlot.LEGS, Items.DIAMOND_LEGGINGS)
                && !wantsArmor(e, EquipmentSlot.HEAD, Items.DIAMOND_HELMET)
                && wantsArmor(e, EquipmentSlot.FEET, Items.DIAMOND_BOOTS),
            item(Items.DIAMOND), 4, BOOTS_MAT, NONE, 0, NO_STICKS),

        new ToolRecipe("iron_chestplate",
            e -> hasCoreTools(e, 2) && wantsArmor(e, EquipmentSlot.CHEST, Items.IRON_CHESTPLATE),
            item(Items.IRON_INGOT), 8, CHEST_MAT, NONE, 0, NO_STICKS),

        new ToolRecipe("iron_leggings",
            e -> hasCoreTools(e, 2)
                && !wantsArmor(e, EquipmentSlot.CHEST, Items.IRON_CHESTPLATE)
                && wantsArmor(e, EquipmentSlot.LEGS, Items.IRON_LEGGINGS),
            item(Items.IRON_INGOT), 7, LEGGINGS_MAT, NONE, 0, NO_STICKS),

        new ToolRecipe("iron_helmet",
            e -> hasCoreTools(e, 2)
                && !wantsArmor(e, EquipmentSlot.CHEST, Items.IRON_CHESTPLATE)
                && !wantsArmor(e, EquipmentSlot.LEGS, Items.IRON_LEGGINGS)
                && wantsArmor(e, EquipmentSlot.HEAD, Items.IRON_HELMET),
            item(Items.IRON_INGOT), 5, HELMET_MAT, NONE, 0, NO_STICKS),

        new ToolRecipe("iron_boots",
            e -> hasCoreTools(e, 2)
                && !wantsArmor(e, EquipmentSlot.CHEST, Items.IRON_CHESTPLATE)
                && !wantsArmor(e, EquipmentSlot.LEGS, Items.IRON_LEGGINGS)
                && !wantsArmor(e, EquipmentSlot.HEAD, Items.IRON_HELMET)
                && wantsArmor(e, EquipmentSlot.FEET, Items.IRON_BOOTS),
            item(Items.IRON_INGOT), 4, BOOTS_MAT, NONE, 0, NO_STICKS),

        // ── Shield — iron top-centre, planks frame ───────────────────────────
        new ToolRecipe("shield",
            e -> hasCoreTools(e, 2)
                && hasFullArmor(e, Items.IRON_HELMET, Items.IRON_CHESTPLATE, Items.IRON_LEGGINGS, Items.IRON_BOOTS)
                && e.wantsShield()
                && e.getItemBySlot(EquipmentSlot.OFFHAND).isEmpty()
                && e.countItems(s -> s.getItem() == Items.SHIELD) == 0
                && e.countItems(s -> s.getItem() == Items.IRON_INGOT) >= 1
                && e.countItems(s -> s.is(ItemTags.PLANKS)) >= 12,
            tag(ItemTags.PLANKS), 6, SHIELD_PLANKS, item(Items.IRON_INGOT), 1, SHIELD_IRON),

        // ── Bow — sticks at 1,3,7, string in right column ────────────────────
        new ToolRecipe("bow",
            e -> e.wantsBow()
                && e.countItems(s -> s.getItem() == Items.BOW) == 0
                && e.countItems(s -> s.getItem() == Items.STRING) >= 3,
            item(Items.STRING), 3, BOW_STRING, STICKS, 3, BOW_STICKS),

        // ── Wooden hoe — planks top row, sticks centre column ────────────────
        // Only craft when no hoe exists and there are enough planks.
        new ToolRecipe("wooden_hoe",
            e -> e.countItems(s -> s.getItem() instanceof HoeItem) == 0
                && e.countItems(s -> s.is(ItemTags.PLANKS)) >= 8,
            PLANKS, 2, HOE_MAT, STICKS, 2, TOOL_STICKS),

        // ── Bread ×1 — 3 wheat in top row ────────────────────────────────────
        // Acts as a mining-food reserve: only craft while below the required reserve.
        new ToolRecipe("bread",
            e -> e.countItems(s -> s.getItem() == Items.BREAD) < e.requiredMiningFoodReserve()
                && e.countItems(s -> s.getItem() == Items.WHEAT) >= 3,
            item(Items.WHEAT), 3, BREAD_WHEAT, NONE, 0, NO_STICKS),

        // ── Torch — coal over stick, top-up to 16 ────────────────────────────
        new ToolRecipe("torch",
            e -> e.countItems(s -> s.getItem() == Items.TORCH) < 16,
            tag(ItemTags.COALS), 1, new int[]{1}, STICKS, 1, new int[]{4}),

        // ── Chest — 8 planks in outer ring ───────────────────────────────────
        new ToolRecipe("chest",
            e -> e.countItems(s -> s.getItem() == Items.CHEST) == 0
                && e.countItems(s -> s.is(ItemTags.PLANKS)) >= 32,
            tag(ItemTags.PLANKS), 8, RING_MAT, NONE, 0, NO_STICKS),

        // ── Furnace — 8 stone in outer ring ──────────────────────────────────
        new ToolRecipe("furnace",
            e -> e.countItems(s -> s.getItem() == Items.FURNACE) == 0
                && e.countItems(s -> s.is(ItemTags.STONE_CRAFTING_MATERIALS)) >= 12,
            tag(ItemTags.STONE_CRAFTING_MATERIALS), 8, RING_MAT, NONE, 0, NO_STICKS),

        // ── Door — 6 planks in the left two columns ──────────────────────────
        new ToolRecipe("door",
            e -> e.needsShelter()
                && e.countItems(s -> s.is(ItemTags.DOORS)) == 0
                && e.countItems(s -> s.is(ItemTags.PLANKS)) >= 12,
            PLANKS, 6, DOOR_MAT, NONE, 0, NO_STICKS),

        // ── Bed ──────────────────────────────────────────────────────────────
        new ToolRecipe("bed",
            e -> e.countItems(s -> s.is(ItemTags.BEDS)) == 0
                && e.countItems(s -> s.is(ItemTags.WOOL)) >= 3,
            tag(ItemTags.WOOL), 3, BED_WOOL, PLANKS, 3, BED_PLANKS)
    );

    // ── behavior lifecycle ────────────────────────────────────────────────────

    public CraftBehavior() {
        // The empty entry-condition map leaves checkExtraStartConditions as the only gate; the 1
        // is the run duration, so all work happens inside start.
        super(ImmutableMap.of(), 1);
    }

    /**
     * The intent gate and cooldown come first so most checks skip the inventory scans. 2×2 work
     * needs no table and can start anywhere; 3×3 work starts only with a crafting table block in
     * range.
     */
    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity entity) {
        if (!entity.intentAllows(MacroAction.CRAFT)) return false;
        if (level.getGameTime() < nextCraftAt) return false;
        // Passing true accepts only planner recipes that fit a 2×2 grid.
        if (has2x2Work(entity) || hasPlannedCraft(level, entity, true)) return true;
        return has3x3Work(level, entity) && nearTable(level, entity);
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity entity, long time) {
        // Set before any crafting so the cooldown applies even when nothing gets made.
        nextCraftAt = time + COOLDOWN;

        // Counts taken before any phase, used only for the summary log line.
        int logsBefore   = entity.countItems(s -> s.is(ItemTags.LOGS));
        int planksBefore = entity.countItems(s -> s.is(ItemTags.PLANKS));
        int sticksBefore = entity.countItems(s -> s.getItem() == Items.STICK);
        int tablesBefore = entity.countItems(s -> s.getItem() == Items.CRAFTING_TABLE);

        // 2×2 — always available plank/stick/table production plus any explicit route plan.
        craftAllPlanks(level, entity);
        // Sticks run after planks so freshly split logs can feed them, and before the table, so
        // with 4 planks and no sticks both stick crafts use them all and no table is made.
        craftSticks(level, entity);
        craftCraftingTable(level, entity);
        // Then any planner step whose recipe fits 2×2.
        craftPlannedDependency(level, entity, true);

        // 3×3 — only once a crafting table is nearby.
        if (nearTable(level, entity)) {
            // Entries run in list order and each re-tests its predicate at craft time, so one pass
            // can chain: a new pickaxe lets the axe predicate pass within the same loop. Each
            // entry crafts at most once per start, so the torch top-up adds one batch per
            // activation. Predicates order each tier as pickaxe, axe, sword, and armor as chest,
            // legs, head, feet, diamond before iron.
            for (ToolRecipe tool : TOOL_RECIPES) {
                craftRecipe(level, entity, tool);
            }
            // Arrows come after the tool recipes, so tools take sticks first.
            craftArrows(level, entity);
            // Planner step that needs the full 3×3 grid.
            craftPlannedDependency(level, entity, false);
            entity.equipArmorFromBag();
            entity.equipShieldFromBag();
            // At most one upgrade per start.
            tryUpgrade(level, entity);
        }

        // These are net changes over the whole run, so planksGained counts planks already spent on
        // sticks, the table and 3×3 recipes. If one log yields 4 planks and two stick crafts use
        // 4, the line reads logs(1)→planks(+0).
        int logsUsed    = logsBefore   - entity.countItems(s -> s.is(ItemTags.LOGS));
        int planksGained = entity.countItems(s -> s.is(ItemTags.PLANKS)) - planksBefore;
        int sticksGained = entity.countItems(s -> s.getItem() == Items.STICK) - sticksBefore;
        int tablesGained = entity.countItems(s -> s.getItem() == Items.CRAFTING_TABLE) - tablesBefore;

        StringBuilder sb = new StringBuilder();
        if (logsUsed > 0)    sb.append("logs(").append(logsUsed).append(")→planks(+").append(planksGained).append(")  ");
        if (sticksGained > 0) sb.append("+sticks(").append(sticksGained).append(")  ");
        if (tablesGained > 0) sb.append("+crafting_table  ");
        // Only logs, sticks and tables are summarised; other crafts log their own lines.
        if (sb.length() > 0) {
            LOGGER.info("[#{}] CraftBehavior: {}", entity.getId(), sb.toString().stripTrailing());
        }

        // Dropped after every run so the next plan is built from the inventory as it now stands.
        entity.invalidateRecipeGoalPlan();
    }

    // ── capability checks ─────────────────────────────────────────────────────

    private static boolean has2x2Work(OtherPlayerEntity entity) {
        // Any log counts as work, since craftAllPlanks will split it.
        if (entity.countItems(s -> s.is(ItemTags.LOGS)) > 0) return true;

        int planks = entity.countItems(s -> s.is(ItemTags.PLANKS));
        int sticks = entity.countItems(s -> s.getItem() == Items.STICK);
        // Two planks make one stick batch; 8 is the same target craftSticks uses.
        if (planks >= 2 && sticks < 8) return true;

        // Four planks and no table give craftCraftingTable work.
        return planks >= 4 && entity.countItems(s -> s.getItem() == Items.CRAFTING_TABLE) == 0;
    }

    /**
     * Returns true if there is at least one 3×3 action that could run.
     * This is readiness only: actual 3×3 crafting should not start until nearTable() is true.
     */
    public static boolean has3x3Work(ServerLevel level, OtherPlayerEntity entity) {
        // A recipe counts only when its predicate passes and its material and secondary totals
        // exist; whether the server has a matching grid recipe is not checked here.
        for (ToolRecipe tool : TOOL_RECIPES) {
            if (tool.needed().test(entity) && findMaterialSlot(entity, tool) >= 0) return true;
        }
        // Arrows, a 3×3 planner step or an affordable gear upgrade also count.
        return canCraftArrows(entity) || hasPlannedCraft(level, entity, false) || hasUpgrade(level, entity);
    }

    /**
     * Turns the plan's next step into a crafting recipe, or null when there is no possible plan,
     * the step is not CRAFT, the item is crafted by this class's own rules, via is not a valid id,
     * the id names no crafting recipe, or the result item differs from the step's.
     */
    private static CraftingRecipe plannedDependencyRecipe(ServerLevel level, OtherPlayerEntity entity) {
        RecipeGoalPlanner.GoalPlan plan = entity.currentRecipeGoalPlan();
        if (plan == null || !plan.dependencies().possible()) return null;
        DependencyResolver.Step<Item> step = plan.nextStep();
        if (step == null || step.action() != DependencyResolver.Action.CRAFT || explicitlyHandled(step.item())) return null;
        // via is read as the recipe id; tryParse gives null instead of throwing on a malformed
        // string.
        ResourceLocation id = ResourceLocation.tryParse(step.via());
        if (id == null) return null;
        // A missing id becomes null; a found holder is unwrapped to its recipe.
        Recipe<?> recipe = level.getRecipeManager().byKey(id).map(RecipeHolder::value).orElse(null);
        if (!(recipe instanceof CraftingRecipe crafting)) return null;
        ItemStack result = crafting.getResultItem(level.registryAccess());
        // Compares only the item, not the count.
        return result.getItem() == step.item() ? crafting : null;
    }

    private static boolean hasPlannedCraft(ServerLevel level, OtherPlayerEntity entity, boolean twoByTwo) {
        CraftingRecipe recipe = plannedDependencyRecipe(level, entity);
        // canCraftInDimensions(2, 2) splits planner recipes between phases: fitting ones run in
        // the 2×2 call, others only near a table.
        return recipe != null && recipe.canCraftInDimensions(2, 2) == twoByTwo && canAssemble(entity, recipe);
    }

    private static void craftPlannedDependency(ServerLevel level, OtherPlayerEntity entity, boolean twoByTwo) {
        CraftingRecipe recipe = plannedDependencyRecipe(level, entity);
        // Same checks as hasPlannedCraft, repeated because earlier crafts in start may have
        // changed the bag.
        if (recipe == null || recipe.canCraftInDimensions(2, 2) != twoByTwo || !canAssemble(entity, recipe)) return;
        ItemStack result = recipe.getResultItem(level.registryAccess()).copy();
        // Consumes one unit per non-empty ingredient, without a grid.
        assembleGeneric(entity, recipe, result);
        LOGGER.info("[#{}] CraftBehavior: completed planned dependency {} via {}",
            entity.getId(), result.getItem(), "recipe planner");
    }

    /**
     * Items made by the fixed recipes, the 2×2 routines or the upgrade path; the planner leaves
     * them alone so two sets of rules do not craft the same thing.
     */
    private static boolean explicitlyHandled(Item item) {
        // A default stack is built only to test tag membership for planks, doors and beds.
        ItemStack stack = new ItemStack(item);
        return category(item) != null
            || stack.is(ItemTags.PLANKS)
            || item == Items.STICK
            || item == Items.CRAFTING_TABLE
            || item == Items.BREAD
            || item == Items.ARROW
            || item == Items.TORCH
            || item == Items.CHEST
            || item == Items.FURNACE
            || stack.is(ItemTags.DOORS)
            || stack.is(ItemTags.BEDS);
    }

    /** Returns true if a crafting table is within 3 blocks horizontally and 2 vertically of the entity. */
    public static boolean nearTable(ServerLevel level, OtherPlayerEntity entity) {
        BlockPos feet = entity.blockPosition();
        // Scans a 7×5×7 box, 245 positions, centred on the feet block and stops at the first
        // crafting table.
        for (BlockPos p : BlockPos.betweenClosed(
                feet.offset(-3, -2, -3), feet.offset(3, 2, 3))) {
            if (level.getBlockState(p).is(Blocks.CRAFTING_TABLE)) return true;
        }
        return false;
    }

    private static boolean canCraftArrows(OtherPlayerEntity entity) {
        // Each input needs one unit; 16 caps the arrows already held, checked before each batch.
        return entity.countItems(s -> s.getItem() == Items.ARROW)   < 16
            && entity.countItems(s -> s.getItem() == Items.FLINT)  >= 1
            && entity.countItems(s -> s.getItem() == Items.STICK)  >= 1
            && entity.countItems(s -> s.getItem() == Items.FEATHER) >= 1;
    }

    /**
     * Finds a material slot whose item type has enough total count in inventory.
     * Using "any one slot" is wrong — no single slot may hold all materials (e.g. 72 planks
     * might be spread across slots 0,1,2,3,4,5 with each slot only holding 12).
     */
    private static int findMaterialSlot(OtherPlayerEntity entity, ToolRecipe r) {
        // Secondary first: without it the material is useless, and -1 tells callers nothing can be
        // crafted.
        if (r.secondaryCount() > 0 && findSecondarySlot(entity, r) < 0) return -1;
        // Totals are per exact item, so 2 oak and 1 birch plank do not satisfy a 3-plank recipe
        // though both pass PLANKS. Returns the first qualifying slot, whose item craftRecipe then
        // places and consumes.
        return entity.findItem(s -> r.material().test(s)
            && entity.countItems(other -> other.getItem() == s.getItem()) >= r.materialCount());
    }

    private static int findSecondarySlot(OtherPlayerEntity entity, ToolRecipe r) {
        // Same rule for the secondary; one stick in each of two slots counts as 2.
        return entity.findItem(s -> r.secondary().test(s)
            && entity.countItems(other -> other.getItem() == s.getItem()) >= r.secondaryCount());
    }

    // ── 2×2 inventory grid ────────────────────────────────────────────────────

    /** Expand all logs → planks in-place so subsequent phases see accurate counts. */
    private static void craftAllPlanks(ServerLevel level, OtherPlayerEntity entity) {
        // Each pass splits one log; the loop ends when no logs remain, or when the first log found
        // has no matching recipe or gives an empty result.
        while (true) {
            int logSlot = entity.findItem(s -> s.is(ItemTags.LOGS));
            if (logSlot < 0) break;
            ItemStack logStack = entity.getInventory().getItem(logSlot);
            CraftingContainer grid = grid2x2();
            // One log in the top-left cell of a 2×2 grid, so no table is needed.
            grid.setItem(0, logStack.copyWithCount(1));

            java.util.Optional<CraftingRecipe> opt = findRecipe(level, grid);
            if (opt.isEmpty()) break;

            ItemStack result = opt.get().assemble(grid.asCraftInput(), level.registryAccess());
            if (result.isEmpty()) break;

            // Consume the same log type that was placed in the grid.
            entity.consumeItems(s -> s.getItem() == logStack.getItem(), 1);
            entity.addItem(result);
        }
    }

    /** Craft sticks = 2 planks → 4 sticks until stick count reaches target (8). */
    private static void craftSticks(ServerLevel level, OtherPlayerEntity entity) {
        // The target is a floor, not a cap: from 3 sticks one craft gives 7, a second gives 11,
        // then the loop stops.
        while (entity.countItems(s -> s.getItem() == Items.STICK) < 8) {
            int plankSlot = entity.findItem(s -> s.is(ItemTags.PLANKS));
            // Stops when no planks remain.
            if (plankSlot < 0) break;
            ItemStack plankStack = entity.getInventory().getItem(plankSlot);
            // Need at least 2 planks of the same item type for stick recipe.
            if (entity.countItems(s -> s.getItem() == plankStack.getItem()) < 2) break;

            CraftingContainer grid = grid2x2();
            // Cells 0 and 2 of a 2×2 grid are top-left and bottom-left, a vertical pair.
            grid.setItem(0, plankStack.copyWithCount(1));
            grid.setItem(2, plankStack.copyWithCount(1));

            java.util.Optional<CraftingRecipe> opt = findRecipe(level, grid);
            if (opt.isEmpty()) break;

            ItemStack result = opt.get().assemble(grid.asCraftInput(), level.registryAccess());
            if (result.isEmpty()) break;

            // Consume the same plank type that was placed in the grid; the item is taken first,
            // since the live stack turns to air once its slot empties.
            Item plank = plankStack.getItem();
            entity.consumeItems(s -> s.getItem() == plank, 2);
            entity.addItem(result);
        }
    }

    /** Craft arrows = flint + stick + feather, top-up to 16. */
    private static void craftArrows(ServerLevel level, OtherPlayerEntity entity) {
        while (canCraftArrows(entity)) {
            // A fresh grid each pass, filled with new single stacks rather than copies from the
            // bag.
            CraftingContainer grid = grid3x3();
            grid.setItem(ARROW_FLINT,   new ItemStack(Items.FLINT));
            grid.setItem(ARROW_STICK,   new ItemStack(Items.STICK));
            grid.setItem(ARROW_FEATHER, new ItemStack(Items.FEATHER));

            java.util.Optional<CraftingRecipe> opt = findRecipe(level, grid);
            if (opt.isEmpty()) break;
            ItemStack result = opt.get().assemble(grid.asCraftInput(), level.registryAccess());
            if (result.isEmpty()) break;

            // Removed only after assembly succeeds; canCraftArrows rechecks each pass, so the loop
            // ends when an input runs out or 16 is reached. A batch can overshoot: 15 arrows plus
            // a batch of 4 gives 19.
            entity.consumeItems(s -> s.getItem() == Items.FLINT,   1);
            entity.consumeItems(s -> s.getItem() == Items.STICK,   1);
            entity.consumeItems(s -> s.getItem() == Items.FEATHER, 1);
            entity.addItem(result);
            LOGGER.info("[#{}] CraftBehavior: crafted {} arrows", entity.getId(), result.getCount());
        }
    }

    // ── crafting table ────────────────────────────────────────────────────────

    /** Craft 1 crafting table from 4 planks if none exists in inventory. */
    private static void craftCraftingTable(ServerLevel level, OtherPlayerEntity entity) {
        // Any carried table skips this step, so it makes at most one.
        if (entity.countItems(s -> s.getItem() == Items.CRAFTING_TABLE) > 0) return;

        int plankSlot = entity.findItem(s -> s.is(ItemTags.PLANKS));
        if (plankSlot < 0) return;
        ItemStack plankStack = entity.getInventory().getItem(plankSlot);
        // Needs 4 of the single plank type found first; 3 oak plus 3 birch is not enough.
        if (entity.countItems(s -> s.getItem() == plankStack.getItem()) < 4) return;

        CraftingContainer grid = grid2x2();
        // Fills all four cells with that type.
        for (int i = 0; i < 4; i++) grid.setItem(i, plankStack.copyWithCount(1));

        java.util.Optional<CraftingRecipe> opt = findRecipe(level, grid);
        if (opt.isEmpty()) return;

        ItemStack result = opt.get().assemble(grid.asCraftInput(), level.registryAccess());
        if (result.isEmpty()) return;

        Item plank = plankStack.getItem();
        entity.consumeItems(s -> s.getItem() == plank, 4);
        entity.addItem(result);
    }

    // ── 3×3 inventory grid ────────────────────────────────────────────────────

    private static void craftRecipe(ServerLevel level, OtherPlayerEntity entity, ToolRecipe r) {
        // Re-tested here rather than trusted from has3x3Work, because earlier entries in the same
        // pass change the bag.
        if (!r.needed().test(entity)) return;

        int matSlot = findMaterialSlot(entity, r);
        if (matSlot < 0) return;
        // The live bag stack; only copies go into the grid.
        ItemStack materialStack = entity.getInventory().getItem(matSlot);

        CraftingContainer grid = grid3x3();
        // One copy per listed cell, so PICKAXE_MAT puts three units of the material across the top
        // row.
        for (int slot : r.materialSlots()) {
            grid.setItem(slot, materialStack.copyWithCount(1));
        }

        ItemStack secondaryStack = ItemStack.EMPTY;
        if (r.secondaryCount() > 0) {
            int secSlot = findSecondarySlot(entity, r);
            // Returns without consuming anything if the secondary has gone.
            if (secSlot < 0) return;
            secondaryStack = entity.getInventory().getItem(secSlot);
            for (int slot : r.secondarySlots()) {
                grid.setItem(slot, secondaryStack.copyWithCount(1));
            }
        }

        // No matching server recipe means nothing is consumed, so an unknown layout costs no
        // items.
        java.util.Optional<CraftingRecipe> opt = findRecipe(level, grid);
        if (opt.isEmpty()) return;

        ItemStack result = opt.get().assemble(grid.asCraftInput(), level.registryAccess());
        if (result.isEmpty()) return;

        // Capture the concrete items before consuming, so the predicates match the
        // exact item types that were placed in the grid.
        Item matItem = materialStack.getItem();
        // Amounts come from the table entry, not the recipe, and removal may span several slots of
        // the same item.
        entity.consumeItems(s -> s.getItem() == matItem, r.materialCount());
        if (r.secondaryCount() > 0) {
            Item secItem = secondaryStack.getItem();
            entity.consumeItems(s -> s.getItem() == secItem, r.secondaryCount());
        }
        // One result per call; the log names the table entry, not the result item.
        entity.addItem(result);
        LOGGER.info("[#{}] CraftBehavior: crafted {}", entity.getId(), r.name());
    }

    // ── upgrade: any available recipe that produces a higher-tier item ────────

    private static List<CraftingRecipe> upgradeRecipes = null;
    /**
     * Identifies which recipe manager upgradeRecipes was built from; both fields are static, so
     * every entity shares the index.
     */
    private static RecipeManager upgradeSource = null;

    /** Build the upgrade recipe index once per recipe manager and cache it. */
    private static void buildUpgradeIndex(ServerLevel level) {
        // The index is rebuilt when the level's recipe manager changes, after a data pack reload
        // or in another world.
        if (upgradeRecipes != null && upgradeSource == level.getRecipeManager()) return;
        // Keeps crafting recipes whose non-empty result has a gear category.
        java.util.ArrayList<CraftingRecipe> list = new java.util.ArrayList<>();
        for (RecipeHolder<CraftingRecipe> holder : level.getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING)) {
            CraftingRecipe r = holder.value();
            ItemStack result = r.getResultItem(level.registryAccess());
            if (!result.isEmpty() && category(result.getItem()) != null) {
                list.add(r);
            }
        }
        // Highest score first so scans reach better items earliest; List.sort is stable, so ties
        // keep the order getAllRecipesFor returned.
        list.sort((a, b) -> Double.compare(
            score(b.getResultItem(level.registryAccess())),
            score(a.getResultItem(level.registryAccess()))));
        upgradeRecipes = list;
        upgradeSource = level.getRecipeManager();
    }

    /**
     * Same filter chain as tryUpgrade but only reports; has3x3Work relies on it.
     */
    private static boolean hasUpgrade(ServerLevel level, OtherPlayerEntity entity) {
        buildUpgradeIndex(level);
        for (CraftingRecipe r : upgradeRecipes) {
            ItemStack result = r.getResultItem(level.registryAccess());
            String cat = category(result.getItem());
            if (cat == null) continue;
            // Only strictly better items pass. currentBestScore starts at 0 and bows, shields and
            // tier-0 tools score 0, so this path never picks them.
            if (score(result) <= currentBestScore(entity, cat)) continue;
            // Skips recipes using iron while ironMaterialsNeeded is positive, or diamonds while
            // diamondMaterialsNeeded is.
            if (!preservesCoreMaterialReserve(entity, r)) continue;
            if (canAssemble(entity, r)) return true;
        }
        return false;
    }

    private static void tryUpgrade(ServerLevel level, OtherPlayerEntity entity) {
        buildUpgradeIndex(level);
        for (CraftingRecipe r : upgradeRecipes) {
            ItemStack result = r.getResultItem(level.registryAccess());
            String cat = category(result.getItem());
            if (cat == null) continue;
            if (score(result) <= currentBestScore(entity, cat)) continue;
            if (!preservesCoreMaterialReserve(entity, r)) continue;
            // Stops at the first affordable recipe, which the sort makes the highest-scoring one
            // that passes.
            if (canAssemble(entity, r)) {
                assembleGeneric(entity, r, result);
                // Equips straight away; start's own equip calls ran before this craft.
                entity.equipArmorFromBag();
                entity.equipShieldFromBag();
                LOGGER.info("[#{}] CraftBehavior: upgraded {} -> {}",
                    entity.getId(), cat, result.getItem());
                return;
            }
        }
    }

    private static boolean preservesCoreMaterialReserve(OtherPlayerEntity entity, CraftingRecipe recipe) {
        // Example: with ironMaterialsNeeded at 3, any recipe using an iron ingot is refused,
        // whatever it makes.
        if (entity.ironMaterialsNeeded() > 0 && usesIngredient(recipe, Items.IRON_INGOT)) return false;
        return entity.diamondMaterialsNeeded() <= 0 || !usesIngredient(recipe, Items.DIAMOND);
    }

    private static boolean usesIngredient(CraftingRecipe recipe, Item item) {
        // Tests one default stack of the item against each non-empty ingredient.
        ItemStack probe = new ItemStack(item);
        for (Ingredient ingredient : recipe.getIngredients()) {
            if (!ingredient.isEmpty() && ingredient.test(probe)) return true;
        }
        return false;
    }

    private static Ingredient firstUnsatisfied(OtherPlayerEntity entity, CraftingRecipe recipe) {
        // Totals bag items by type only; equipment and the home chest are not counted.
        Map<Item, Integer> avail = new HashMap<>();
        SimpleContainer bag = entity.getInventory();
        for (int i = 0; i < bag.getContainerSize(); i++) {
            ItemStack s = bag.getItem(i);
            if (!s.isEmpty()) avail.merge(s.getItem(), s.getCount(), Integer::sum);
        }
        // Each non-empty ingredient takes one unit from the first matching item type in HashMap
        // order; the first ingredient left without a unit is returned. For a pickaxe needing 3
        // planks and 2 sticks with 3 planks and 1 stick held, the later stick ingredient comes
        // back.
        for (Ingredient ing : recipe.getIngredients()) {
            if (ing.isEmpty()) continue;
            boolean found = false;
            for (Map.Entry<Item, Integer> e : avail.entrySet()) {
                if (e.getValue() > 0 && ing.test(new ItemStack(e.getKey()))) {
                    e.setValue(e.getValue() - 1);
                    found = true;
                    break;
                }
            }
            if (!found) return ing;
        }
        return null;
    }

    /**
     * Groups gear for upgrade comparison; armor is split by slot name, such as armor_head, so
     * helmets are compared only with helmets.
     */
    private static String category(Item item) {
        if (item instanceof PickaxeItem) return "pickaxe";
        if (item instanceof AxeItem)     return "axe";
        if (item instanceof SwordItem)   return "sword";
        if (item instanceof ShovelItem)  return "shovel";
        if (item instanceof HoeItem)     return "hoe";
        if (item instanceof ArmorItem a) return "armor_" + a.getEquipmentSlot().getName();
        if (item instanceof BowItem)     return "bow";
        if (item instanceof ShieldItem)  return "shield";
        return null;
    }

    /**
     * Tools compare by tier level and armor by armorScore; other items score 0. No category mixes
     * tools and armor, so the two scales never meet.
     */
    private static double score(ItemStack stack) {
        Item item = stack.getItem();
        if (item instanceof TieredItem t) return MinecraftCompat.tierLevel(t.getTier());
        if (item instanceof ArmorItem a)   return armorScore(a);
        return 0;
    }

    /**
     * Best score in the category across equipment, bag and, within 16 blocks of home, the home
     * chest; 0 when nothing is owned.
     */
    private static double currentBestScore(OtherPlayerEntity entity, String category) {
        double best = 0;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack s = entity.getItemBySlot(slot);
            if (!s.isEmpty() && category.equals(category(s.getItem())))
                best = Math.max(best, score(s));
        }
        SimpleContainer bag = entity.getInventory();
        for (int i = 0; i < bag.getContainerSize(); i++) {
            ItemStack s = bag.getItem(i);
            if (!s.isEmpty() && category.equals(category(s.getItem())))
                best = Math.max(best, score(s));
        }
        BlockPos home = entity.homePos().orElse(null);
        // Same 256 = 16² distance rule as lacksTool.
        boolean chestNear = home != null && home.distSqr(entity.blockPosition()) <= 256;
        for (ItemStack s : chestNear ? entity.homeChestContents() : List.<ItemStack>of()) {
            if (!s.isEmpty() && category.equals(category(s.getItem())))
                best = Math.max(best, score(s));
        }
        return best;
    }

    /**
     * True only when every non-empty ingredient found a unit in the bag.
     */
    private static boolean canAssemble(OtherPlayerEntity entity, CraftingRecipe recipe) {
        return firstUnsatisfied(entity, recipe) == null;
    }

    /**
     * Removes one matching item per non-empty ingredient and adds a copy of the result, with no
     * grid or recipe match; callers check canAssemble first.
     */
    private static void assembleGeneric(OtherPlayerEntity entity, CraftingRecipe recipe, ItemStack result) {
        for (Ingredient ing : recipe.getIngredients()) {
            if (ing.isEmpty()) continue;
            entity.consumeItems(ing::test, 1);
        }
        entity.addItem(result.copy());
    }

    // ── helpers ───────────────────────────────────────────────────────────────

    private static CraftingContainer grid2x2() {
        // A fresh empty grid each call, sharing the single DUMMY_MENU.
        return new TransientCraftingContainer(DUMMY_MENU, 2, 2);
    }

    private static CraftingContainer grid3x3() {
        return new TransientCraftingContainer(DUMMY_MENU, 3, 3);
    }

    private static java.util.Optional<CraftingRecipe> findRecipe(
            ServerLevel level, CraftingContainer grid) {
        // getRecipeFor matches the grid's contents, shape and ingredients, against the server's
        // crafting recipes and yields the match or empty.
        return level.getServer().getRecipeManager()
            .getRecipeFor(RecipeType.CRAFTING, grid.asCraftInput(), level)
            .map(RecipeHolder::value);
    }
}
