// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.item;

import static net.minecraft.world.item.Items.*;

import net.minecraft.tags.ItemTags;
import net.neoforged.neoforge.common.Tags;

/** Stand-in: fills the item tags (vanilla and NeoForge c:) with the items that exist here. Run from Items' static init. */
final class VanillaItemTags {
    private VanillaItemTags() {}

    /**
     * Minecraft loads these tags from data-pack JSON and fills them with many more items, such as
     * golden tools and every wood type; here each tag holds only the items listed, and AXES and
     * SHOVELS have no netherite entry.
     */
    static void fill() {
        ItemTags.OAK_LOGS.add(OAK_LOG);
        ItemTags.LOGS_THAT_BURN.addTag(ItemTags.OAK_LOGS);
        ItemTags.LOGS.addTag(ItemTags.LOGS_THAT_BURN);
        ItemTags.PLANKS.add(OAK_PLANKS);
        ItemTags.SAPLINGS.add(OAK_SAPLING);
        ItemTags.WOOL.add(WHITE_WOOL);
        ItemTags.BEDS.add(WHITE_BED);
        ItemTags.WOODEN_DOORS.add(OAK_DOOR);
        ItemTags.DOORS.addTag(ItemTags.WOODEN_DOORS);
        ItemTags.COALS.add(COAL, CHARCOAL);
        ItemTags.STONE_TOOL_MATERIALS.add(COBBLESTONE, COBBLED_DEEPSLATE);
        ItemTags.STONE_CRAFTING_MATERIALS.add(COBBLESTONE, COBBLED_DEEPSLATE);
        ItemTags.ARROWS.add(ARROW);
        ItemTags.SWORDS.add(WOODEN_SWORD, STONE_SWORD, IRON_SWORD, DIAMOND_SWORD, NETHERITE_SWORD);
        ItemTags.PICKAXES.add(WOODEN_PICKAXE, STONE_PICKAXE, IRON_PICKAXE, DIAMOND_PICKAXE, NETHERITE_PICKAXE);
        ItemTags.AXES.add(WOODEN_AXE, STONE_AXE, IRON_AXE, DIAMOND_AXE);
        ItemTags.SHOVELS.add(WOODEN_SHOVEL, STONE_SHOVEL, IRON_SHOVEL, DIAMOND_SHOVEL);
        ItemTags.HOES.add(WOODEN_HOE, STONE_HOE, IRON_HOE, DIAMOND_HOE, NETHERITE_HOE);
        ItemTags.HEAD_ARMOR.add(IRON_HELMET, DIAMOND_HELMET);
        ItemTags.CHEST_ARMOR.add(IRON_CHESTPLATE, DIAMOND_CHESTPLATE);
        ItemTags.LEG_ARMOR.add(IRON_LEGGINGS, DIAMOND_LEGGINGS);
        ItemTags.FOOT_ARMOR.add(IRON_BOOTS, DIAMOND_BOOTS);
        ItemTags.MEAT.add(BEEF, COOKED_BEEF, PORKCHOP, COOKED_PORKCHOP, MUTTON, COOKED_MUTTON, CHICKEN, COOKED_CHICKEN,
                RABBIT, COOKED_RABBIT, ROTTEN_FLESH);
        ItemTags.WOLF_FOOD.addTag(ItemTags.MEAT);
        ItemTags.COW_FOOD.add(WHEAT);
        ItemTags.SHEEP_FOOD.add(WHEAT);
        ItemTags.PIG_FOOD.add(CARROT, POTATO, BEETROOT);
        ItemTags.CHICKEN_FOOD.add(WHEAT_SEEDS);
        Tags.Items.RAW_MATERIALS.add(RAW_IRON);
    }
}
