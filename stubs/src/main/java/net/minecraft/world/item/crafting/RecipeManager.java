// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** Holds the stand-in's crafting (shaped, shapeless) and smelting recipes as plain data, ids minecraft:<name>. */
public class RecipeManager {
    private final Map<ResourceLocation, RecipeHolder<?>> byName = new LinkedHashMap<>();

    /**
     * The registries argument is ignored and the constructor fills in a fixed, small set of
     * recipes. Minecraft's manager starts empty and gets its recipes from data packs on reload,
     * with far more of them and more recipe types.
     */
    public RecipeManager(@Nullable HolderLookup.Provider registries) {
        addVanilla();
    }

    private void add(RecipeHolder<?> holder) { byName.put(holder.id(), holder); }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) { return Optional.ofNullable(byName.get(id)); }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> out = new ArrayList<>();
        for (RecipeHolder<?> h : byName.values()) if (h.value().getType() == type) out.add((RecipeHolder<T>) h);
        return out;
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        if (input.isEmpty()) return Optional.empty();
        for (RecipeHolder<?> h : byName.values()) {
            if (h.value().getType() == type && ((Recipe<I>) h.value()).matches(input, level)) return Optional.of((RecipeHolder<T>) h);
        }
        return Optional.empty();
    }

    // ── the stand-in's recipes ────────────────────────────────────────────────

    private void addVanilla() {
        Ingredient planks = Ingredient.of(ItemTags.PLANKS);
        Ingredient stick = Ingredient.of(Items.STICK);
        Ingredient stone = Ingredient.of(ItemTags.STONE_TOOL_MATERIALS);
        Ingredient iron = Ingredient.of(Items.IRON_INGOT);
        Ingredient diamond = Ingredient.of(Items.DIAMOND);

        // Minecraft's oak_planks recipe takes the #oak_logs tag, which also accepts oak wood and
        // stripped variants; here only the oak log item matches.
        shapeless("oak_planks", Items.OAK_PLANKS, 4, Ingredient.of(Items.OAK_LOG));
        shaped("stick", Items.STICK, 4, Map.of('#', planks), "#", "#");
        shaped("crafting_table", Items.CRAFTING_TABLE, 1, Map.of('#', planks), "##", "##");
        shaped("chest", Items.CHEST, 1, Map.of('#', planks), "###", "# #", "###");
        shaped("furnace", Items.FURNACE, 1, Map.of('#', Ingredient.of(ItemTags.STONE_CRAFTING_MATERIALS)), "###", "# #", "###");
        shaped("torch", Items.TORCH, 4, Map.of('X', Ingredient.of(Items.COAL, Items.CHARCOAL), '#', stick), "X", "#");
        shaped("oak_door", Items.OAK_DOOR, 3, Map.of('#', Ingredient.of(Items.OAK_PLANKS)), "##", "##", "##");
        shaped("white_bed", Items.WHITE_BED, 1, Map.of('W', Ingredient.of(Items.WHITE_WOOL), '#', planks), "WWW", "###");
        tools("wooden", planks, Items.WOODEN_PICKAXE, Items.WOODEN_AXE, Items.WOODEN_SHOVEL, Items.WOODEN_HOE, Items.WOODEN_SWORD);
        tools("stone", stone, Items.STONE_PICKAXE, Items.STONE_AXE, Items.STONE_SHOVEL, Items.STONE_HOE, Items.STONE_SWORD);
        tools("iron", iron, Items.IRON_PICKAXE, Items.IRON_AXE, Items.IRON_SHOVEL, Items.IRON_HOE, Items.IRON_SWORD);
        tools("diamond", diamond, Items.DIAMOND_PICKAXE, Items.DIAMOND_AXE, Items.DIAMOND_SHOVEL, Items.DIAMOND_HOE, Items.DIAMOND_SWORD);
        armor("iron", iron, Items.IRON_HELMET, Items.IRON_CHESTPLATE, Items.IRON_LEGGINGS, Items.IRON_BOOTS);
        armor("diamond", diamond, Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE, Items.DIAMOND_LEGGINGS, Items.DIAMOND_BOOTS);
        shaped("shield", Items.SHIELD, 1, Map.of('W', planks, 'o', iron), "WoW", "WWW", " W ");
        shaped("bow", Items.BOW, 1, Map.of('#', stick, 'X', Ingredient.of(Items.STRING)), " #X", "# X", " #X");
        shaped("arrow", Items.ARROW, 4, Map.of('X', Ingredient.of(Items.FLINT), '#', stick, 'Y', Ingredient.of(Items.FEATHER)), "X", "#", "Y");
        shaped("bread", Items.BREAD, 1, Map.of('#', Ingredient.of(Items.WHEAT)), "###");

        // Only furnace smelting recipes exist here; Minecraft also defines blasting, smoking and
        // campfire versions of the iron and meat recipes.
        smelting("iron_ingot_from_smelting_raw_iron", Ingredient.of(Items.RAW_IRON), Items.IRON_INGOT, 0.7F);
        smelting("cooked_beef", Ingredient.of(Items.BEEF), Items.COOKED_BEEF, 0.35F);
        smelting("cooked_porkchop", Ingredient.of(Items.PORKCHOP), Items.COOKED_PORKCHOP, 0.35F);
        smelting("cooked_mutton", Ingredient.of(Items.MUTTON), Items.COOKED_MUTTON, 0.35F);
        smelting("cooked_chicken", Ingredient.of(Items.CHICKEN), Items.COOKED_CHICKEN, 0.35F);
        smelting("cooked_rabbit", Ingredient.of(Items.RABBIT), Items.COOKED_RABBIT, 0.35F);
        // Minecraft's charcoal recipe takes #logs_that_burn; here it takes #logs, which in this
        // stub holds the same single oak log.
        smelting("charcoal", Ingredient.of(ItemTags.LOGS), Items.CHARCOAL, 0.15F);
        smelting("stone", Ingredient.of(Items.COBBLESTONE), Items.STONE, 0.1F);
    }

    private void tools(String tier, Ingredient m, Item pickaxe, Item axe, Item shovel, Item hoe, Item sword) {
        Map<Character, Ingredient> key = new HashMap<>(Map.of('X', m, '#', Ingredient.of(Items.STICK)));
        shaped(tier + "_pickaxe", pickaxe, 1, key, "XXX", " # ", " # ");
        shaped(tier + "_axe", axe, 1, key, "XX", "X#", " #");
        shaped(tier + "_shovel", shovel, 1, key, "X", "#", "#");
        shaped(tier + "_hoe", hoe, 1, key, "XX", " #", " #");
        shaped(tier + "_sword", sword, 1, key, "X", "X", "#");
    }

    private void armor(String tier, Ingredient m, Item helmet, Item chestplate, Item leggings, Item boots) {
        Map<Character, Ingredient> key = Map.of('X', m);
        shaped(tier + "_helmet", helmet, 1, key, "XXX", "X X");
        shaped(tier + "_chestplate", chestplate, 1, key, "X X", "XXX", "XXX");
        shaped(tier + "_leggings", leggings, 1, key, "XXX", "X X", "X X");
        shaped(tier + "_boots", boots, 1, key, "X X", "X X");
    }

    private void shaped(String id, Item result, int count, Map<Character, Ingredient> key, String... rows) {
        int w = rows[0].length();
        List<Ingredient> cells = new ArrayList<>();
        for (String row : rows) for (char c : row.toCharArray()) cells.add(c == ' ' ? Ingredient.EMPTY : key.get(c));
        add(new RecipeHolder<>(ResourceLocation.withDefaultNamespace(id),
                new ShapedRecipe(w, rows.length, cells, new ItemStack(result, count))));
    }

    private void shapeless(String id, Item result, int count, Ingredient... ingredients) {
        add(new RecipeHolder<>(ResourceLocation.withDefaultNamespace(id),
                new ShapelessRecipe(new ItemStack(result, count), List.of(ingredients))));
    }

    private void smelting(String id, Ingredient in, Item result, float xp) {
        add(new RecipeHolder<>(ResourceLocation.withDefaultNamespace(id),
                new SmeltingRecipe(in, new ItemStack(result), xp, 200)));
    }
}
