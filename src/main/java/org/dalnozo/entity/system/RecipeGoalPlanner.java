/*
 * Picks an entity's next equipment, food or arrow target in a fixed priority order, then hands it
 * to a DependencyResolver that expands it into steps. The resolver draws on crafting and smelting
 * recipes indexed from the level's RecipeManager, and on the entity's own exact-item counts. The
 * recipe index is held in static fields under a lock and rebuilt only when the level returns a
 * different manager instance. GoalPlan wraps the target and the resolved plan, and turns the
 * plan's next step into a readable description, a ResourceType and store requests.
 */
package org.dalnozo.entity.system;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;

import org.dalnozo.entity.OtherPlayerEntity;

/**
 * Converts an in-game equipment or survival target into a grounded crafting
 * plan. Vanilla recipes provide the dependency graph; living inventories
 * provide the amounts already owned.
 */
public final class RecipeGoalPlanner {
    private RecipeGoalPlanner() {
    }

    /**
     * The item and total count wanted; purpose is the human-readable label reused by describe()
     * and by both store requests.
     */
    public record Target(Item item, int count, String purpose) {
    }

    public record GoalPlan(Target target,
                           DependencyResolver.Plan<Item> dependencies) {
        public DependencyResolver.Step<Item> nextStep() {
            return dependencies.nextStep();
        }

        /**
         * Maps the next step's item to a resource category through AcquisitionCatalog, or returns
         * null when there is no next step.
         */
        public ResourceType nextResource() {
            DependencyResolver.Step<Item> step = nextStep();
            return step == null ? null : AcquisitionCatalog.resourceFor(step.item());
        }

        /**
         * Checks whether the plan is possible before it checks for a null step, so an impossible
         * plan reads as unavailable rather than ready. For example, a wooden pickaxe target whose
         * next step is crafting 3 oak planks gives "wooden pickaxe → craft 3 oak planks". When the
         * step's item has the same display name as the target, the prefix is dropped.
         */
        public String describe() {
            String targetName = name(target.item());
            DependencyResolver.Step<Item> step = nextStep();
            if (!dependencies.possible()) {
                return target.purpose() + " (recipe unavailable)";
            }
            if (step == null) {
                return target.purpose() + " (ready)";
            }
            String verb = switch (step.action()) {
                case MINE -> "mine";
                case CHOP -> "chop";
                case GATHER -> "gather";
                case FARM -> "farm";
                case HUNT -> "hunt for";
                case CRAFT -> "craft";
                case SMELT -> "smelt";
            };
            // A count of 1 is left out, so a single item reads "craft wooden pickaxe" rather than
            // "craft 1 wooden pickaxe".
            String amount = step.count() > 1 ? step.count() + " " : "";
            String stepText = verb + " " + amount + name(step.item());
            return targetName.equals(name(step.item())) ? stepText
                                                        : targetName + " → " + stepText;
        }

        /**
         * Always yields a request for the target itself, and adds a second request only when the
         * next step concerns a different item. Both counts are at least 1, and the step count is
         * capped at 16. For example, a target of 8 with 5 reported as owned asks for 3, and with 8
         * owned still asks for 1; a step needing 40 items asks for 16.
         */
        public List<StoreRequest> storeRequests() {
            List<StoreRequest> requests = new ArrayList<>();
            // The floor of 1 keeps the target request non-zero even when the owned amount already
            // meets or exceeds the target count.
            int targetMissing = Math.max(1, target.count() - dependencies.alreadyOwned());
            requests.add(new StoreRequest("recipe_target_" + key(target.item()),
                    stack -> stack.getItem() == target.item(),
                    targetMissing,
                    target.purpose()));
            DependencyResolver.Step<Item> step = nextStep();
            if (step != null && step.item() != target.item()) {
                // Stacks are matched by AcquisitionCatalog's equivalence for the step item, unlike
                // the target request, which matches that exact item.
                Predicate<ItemStack> equivalent = AcquisitionCatalog.equivalentTo(step.item());
                requests.add(new StoreRequest("recipe_step_" + key(step.item()),
                        equivalent,
                        Math.max(1, Math.min(16, step.count())),
                        target.purpose()));
            }
            return requests;
        }
    }

    /**
     * Returns null when selectTarget finds nothing left to pursue. The resolver counts owned items
     * by exact Item identity, so variants are not counted toward one another.
     */
    public static GoalPlan plan(ServerLevel level, OtherPlayerEntity entity) {
        Target target = selectTarget(entity);
        if (target == null) {
            return null;
        }
        DependencyResolver<Item> resolver = new DependencyResolver<>(
                knowledge(level),
                item -> entity.countItems(stack -> stack.getItem() == item));
        return new GoalPlan(target, resolver.resolve(target.item(), target.count()));
    }

    /**
     * The first unmet check wins. Bread comes first, but only once a home is claimed, no shelter
     * is needed and meals fall short. For example, a reserve of 6 with 2 meals and 1 bread gives a
     * shortfall of 4, and the target becomes 5 bread in total. After that come tool levels 0 to 3,
     * matched to wooden, stone, iron and diamond items, taking pickaxe, axe and sword in turn
     * within each level. Iron armour and the shield sit between levels 2 and 3, and diamond
     * armour, bow and arrows follow level 3. Returns null when every check passes.
     */
    static Target selectTarget(OtherPlayerEntity entity) {
        int mealShortfall = Math.max(0,
                entity.requiredMiningFoodReserve() - entity.miningMealCount());
        if (entity.hasHomeClaimed()
                && !entity.needsShelterStructure()
                && mealShortfall > 0) {
            int bread = entity.countItems(stack -> stack.getItem() == Items.BREAD);
            return new Target(Items.BREAD, bread + mealShortfall,
                    "food for mining");
        }
        if (!entity.hasToolAtLeast(PickaxeItem.class, 0)) {
            return one(Items.WOODEN_PICKAXE);
        }
        if (!entity.hasToolAtLeast(AxeItem.class, 0)) {
            return one(Items.WOODEN_AXE);
        }
        if (!entity.hasToolAtLeast(SwordItem.class, 0)) {
            return one(Items.WOODEN_SWORD);
        }
        if (!entity.hasToolAtLeast(PickaxeItem.class, 1)) {
            return one(Items.STONE_PICKAXE);
        }
        if (!entity.hasToolAtLeast(AxeItem.class, 1)) {
            return one(Items.STONE_AXE);
        }
        if (!entity.hasToolAtLeast(SwordItem.class, 1)) {
            return one(Items.STONE_SWORD);
        }
        if (!entity.hasToolAtLeast(PickaxeItem.class, 2)) {
            return one(Items.IRON_PICKAXE);
        }
        if (!entity.hasToolAtLeast(AxeItem.class, 2)) {
            return one(Items.IRON_AXE);
        }
        if (!entity.hasToolAtLeast(SwordItem.class, 2)) {
            return one(Items.IRON_SWORD);
        }
        if (!entity.hasArmor(EquipmentSlot.CHEST, Items.IRON_CHESTPLATE)) {
            return one(Items.IRON_CHESTPLATE);
        }
        if (!entity.hasArmor(EquipmentSlot.LEGS, Items.IRON_LEGGINGS)) {
            return one(Items.IRON_LEGGINGS);
        }
        if (!entity.hasArmor(EquipmentSlot.HEAD, Items.IRON_HELMET)) {
            return one(Items.IRON_HELMET);
        }
        if (!entity.hasArmor(EquipmentSlot.FEET, Items.IRON_BOOTS)) {
            return one(Items.IRON_BOOTS);
        }
        if (entity.wantsShield() && entity.countItems(s -> s.getItem() == Items.SHIELD) == 0) {
            return one(Items.SHIELD);
        }
        if (!entity.hasToolAtLeast(PickaxeItem.class, 3)) {
            return one(Items.DIAMOND_PICKAXE);
        }
        if (!entity.hasToolAtLeast(AxeItem.class, 3)) {
            return one(Items.DIAMOND_AXE);
        }
        if (!entity.hasToolAtLeast(SwordItem.class, 3)) {
            return one(Items.DIAMOND_SWORD);
        }
        if (!entity.hasArmor(EquipmentSlot.CHEST, Items.DIAMOND_CHESTPLATE)) {
            return one(Items.DIAMOND_CHESTPLATE);
        }
        if (!entity.hasArmor(EquipmentSlot.LEGS, Items.DIAMOND_LEGGINGS)) {
            return one(Items.DIAMOND_LEGGINGS);
        }
        if (!entity.hasArmor(EquipmentSlot.HEAD, Items.DIAMOND_HELMET)) {
            return one(Items.DIAMOND_HELMET);
        }
        if (!entity.hasArmor(EquipmentSlot.FEET, Items.DIAMOND_BOOTS)) {
            return one(Items.DIAMOND_BOOTS);
        }
        if (entity.wantsBow() && entity.countItems(s -> s.getItem() == Items.BOW) == 0) {
            return one(Items.BOW);
        }
        // The target is a total of 8 arrows, not the shortfall, and it is only chosen while the
        // entity holds fewer than 8.
        if (entity.wantsBow() && entity.countItems(s -> s.getItem() == Items.ARROW) < 8) {
            return new Target(Items.ARROW, 8, "arrows for ranged combat");
        }
        return null;
    }

    /**
     * Single-item target whose purpose reads "craft " plus the lowercased display name.
     */
    private static Target one(Item item) {
        return new Target(item, 1, "craft " + name(item));
    }

    /**
     * Lowercases with Locale.ROOT so that case folding does not change with the server's default
     * locale.
     */
    private static String name(Item item) {
        return item.getDescription().getString().toLowerCase(Locale.ROOT);
    }

    /**
     * Keeps the text after the last dot of the description id, so "item.minecraft.bread" becomes
     * "bread". If the id has no dot, lastIndexOf gives -1 and the whole id is kept.
     */
    private static String key(Item item) {
        String id = item.getDescriptionId();
        return id.substring(id.lastIndexOf('.') + 1);
    }

    /**
     * Both fields are read and written only inside the synchronized knowledge method. The manager
     * is compared by reference to decide whether the cached index is still valid.
     */
    private static RecipeManager cachedManager;
    private static DependencyResolver.Knowledge<Item> cachedKnowledge;

    /**
     * Indexes every crafting recipe and then every smelting recipe by result item, so an item with
     * both kinds lists its crafting recipes first. Raw sources for items are delegated to
     * AcquisitionCatalog. Items with no recipe get an empty list rather than null.
     */
    private static synchronized DependencyResolver.Knowledge<Item> knowledge(ServerLevel level) {
        RecipeManager manager = level.getRecipeManager();
        if (manager == cachedManager && cachedKnowledge != null) {
            return cachedKnowledge;
        }
        Map<Item, List<DependencyResolver.Recipe<Item>>> recipes = new HashMap<>();
        for (RecipeHolder<CraftingRecipe> holder
                : manager.getAllRecipesFor(RecipeType.CRAFTING)) {
            var recipe = holder.value();
            addRecipe(recipes, holder.id(), recipe,
                    recipe.getResultItem(level.registryAccess()), DependencyResolver.Action.CRAFT);
        }
        for (RecipeHolder<SmeltingRecipe> holder
                : manager.getAllRecipesFor(RecipeType.SMELTING)) {
            var recipe = holder.value();
            addRecipe(recipes, holder.id(), recipe,
                    recipe.getResultItem(level.registryAccess()), DependencyResolver.Action.SMELT);
        }
        // The inner lists are frozen before the outer map is copied, because Map.copyOf does not
        // copy its values.
        for (Map.Entry<Item, List<DependencyResolver.Recipe<Item>>> entry : recipes.entrySet()) {
            entry.setValue(List.copyOf(entry.getValue()));
        }
        Map<Item, List<DependencyResolver.Recipe<Item>>> immutable = Map.copyOf(recipes);
        cachedManager = manager;
        cachedKnowledge = new DependencyResolver.Knowledge<>() {
            @Override
            public List<DependencyResolver.Recipe<Item>> recipesFor(Item item) {
                return immutable.getOrDefault(item, List.of());
            }

            @Override
            public DependencyResolver.Source<Item> sourceFor(Item item) {
                return AcquisitionCatalog.sourceFor(item);
            }
        };
        return cachedKnowledge;
    }

    /**
     * Skips recipes that have an empty result or no ingredients. Each non-empty slot becomes its
     * list of alternative items, with air removed and duplicates dropped. Slots with identical
     * alternative lists are merged into a single ingredient whose count is the number of slots.
     * For example, a pickaxe pattern with three plank slots and two stick slots yields planks×3
     * and stick×2. Recipes that share a result item are appended to that item's list.
     */
    private static void addRecipe(Map<Item, List<DependencyResolver.Recipe<Item>>> index,
                                  ResourceLocation id,
                                  Recipe<?> recipe,
                                  ItemStack result,
                                  DependencyResolver.Action action) {
        if (result.isEmpty() || recipe.getIngredients().isEmpty()) {
            return;
        }
        // Uses a LinkedHashMap so ingredients keep the order of first appearance. Keys are Lists,
        // so the same items in a different order form separate groups.
        LinkedHashMap<List<Item>, Integer> grouped = new LinkedHashMap<>();
        for (Ingredient ingredient : recipe.getIngredients()) {
            if (ingredient.isEmpty()) {
                continue;
            }
            List<Item> alternatives = Arrays.stream(ingredient.getItems())
                    .map(ItemStack::getItem)
                    .filter(item -> item != Items.AIR)
                    .distinct()
                    .toList();
            // A slot whose only entries were air contributes nothing to the recipe.
            if (alternatives.isEmpty()) {
                continue;
            }
            grouped.merge(alternatives, 1, Integer::sum);
        }
        if (grouped.isEmpty()) {
            return;
        }
        List<DependencyResolver.Ingredient<Item>> ingredients = grouped.entrySet().stream()
                .map(entry -> new DependencyResolver.Ingredient<>(entry.getKey(), entry.getValue()))
                .toList();
        DependencyResolver.Recipe<Item> spec = new DependencyResolver.Recipe<>(id.toString(),
                result.getItem(),
                result.getCount(),
                ingredients,
                action);
        index.computeIfAbsent(result.getItem(), ignored -> new ArrayList<>()).add(spec);
    }
}
