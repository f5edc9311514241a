// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.level.block;

import static net.minecraft.world.level.block.Blocks.*;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.material.Fluids;

/** Stand-in: the block and fluid tag members (the game reads them from data packs). Run from Blocks' static init. */
final class StandInBlockTags {
    private StandInBlockTags() {}

    /**
     * Each tag gets only blocks that Blocks declares; in the game these tags list many more, for
     * example BASE_STONE_OVERWORLD also holds deepslate and LOGS holds every wood type.
     */
    static void fill() {
        BlockTags.OAK_LOGS.add(OAK_LOG);
        BlockTags.LOGS_THAT_BURN.addTag(BlockTags.OAK_LOGS);
        BlockTags.LOGS.addTag(BlockTags.LOGS_THAT_BURN);
        BlockTags.PLANKS.add(OAK_PLANKS);
        BlockTags.LEAVES.add(OAK_LEAVES);
        BlockTags.SAPLINGS.add(OAK_SAPLING);
        BlockTags.DIRT.add(DIRT, GRASS_BLOCK);
        BlockTags.SAND.add(SAND);
        BlockTags.BASE_STONE_OVERWORLD.add(STONE, GRANITE, DIORITE, ANDESITE, TUFF);
        BlockTags.COAL_ORES.add(COAL_ORE);
        BlockTags.IRON_ORES.add(IRON_ORE);
        BlockTags.DIAMOND_ORES.add(DIAMOND_ORE);
        BlockTags.WOODEN_DOORS.add(OAK_DOOR);
        BlockTags.DOORS.addTag(BlockTags.WOODEN_DOORS);
        BlockTags.BEDS.add(WHITE_BED);
        BlockTags.CROPS.add(WHEAT);
        BlockTags.FENCE_GATES.add(OAK_FENCE_GATE);
        BlockTags.REPLACEABLE.add(AIR, WATER, LAVA, SHORT_GRASS, TALL_GRASS, FERN);
        BlockTags.REPLACEABLE_BY_TREES.add(SHORT_GRASS, TALL_GRASS, FERN, OAK_LEAVES);
        BlockTags.ANIMALS_SPAWNABLE_ON.add(GRASS_BLOCK);
        BlockTags.WOLVES_SPAWNABLE_ON.add(GRASS_BLOCK);
        BlockTags.MINEABLE_WITH_PICKAXE.add(STONE, GRANITE, DIORITE, ANDESITE, TUFF, COBBLESTONE, COBBLED_DEEPSLATE,
                STONE_BRICKS, NETHERRACK, MAGMA_BLOCK, COAL_ORE, IRON_ORE, DIAMOND_ORE, FURNACE);
        BlockTags.MINEABLE_WITH_AXE.add(OAK_LOG, OAK_PLANKS, CRAFTING_TABLE, CHEST, OAK_DOOR, OAK_FENCE_GATE, OAK_SIGN,
                CAMPFIRE, SOUL_CAMPFIRE, CACTUS, WHITE_BANNER, ORANGE_BANNER, MAGENTA_BANNER, LIGHT_BLUE_BANNER, YELLOW_BANNER,
                LIME_BANNER, CYAN_BANNER, PURPLE_BANNER, BLUE_BANNER, GREEN_BANNER, RED_BANNER, BLACK_BANNER);
        BlockTags.MINEABLE_WITH_SHOVEL.add(DIRT, GRASS_BLOCK, FARMLAND, DIRT_PATH, GRAVEL, SAND);
        BlockTags.MINEABLE_WITH_HOE.add(OAK_LEAVES);
        BlockTags.NEEDS_STONE_TOOL.add(IRON_ORE);
        BlockTags.NEEDS_IRON_TOOL.add(DIAMOND_ORE);
        BlockTags.INCORRECT_FOR_NETHERITE_TOOL.add();
        BlockTags.INCORRECT_FOR_DIAMOND_TOOL.add();
        BlockTags.INCORRECT_FOR_IRON_TOOL.addTag(BlockTags.NEEDS_DIAMOND_TOOL);
        BlockTags.INCORRECT_FOR_STONE_TOOL.addTag(BlockTags.NEEDS_DIAMOND_TOOL);
        BlockTags.INCORRECT_FOR_STONE_TOOL.addTag(BlockTags.NEEDS_IRON_TOOL);
        BlockTags.INCORRECT_FOR_WOODEN_TOOL.addTag(BlockTags.INCORRECT_FOR_STONE_TOOL);
        BlockTags.INCORRECT_FOR_WOODEN_TOOL.addTag(BlockTags.NEEDS_STONE_TOOL);
        BlockTags.INCORRECT_FOR_GOLD_TOOL.addTag(BlockTags.INCORRECT_FOR_WOODEN_TOOL);
        net.neoforged.neoforge.common.Tags.Blocks.ORES.addTag(BlockTags.COAL_ORES);
        net.neoforged.neoforge.common.Tags.Blocks.ORES.addTag(BlockTags.IRON_ORES);
        net.neoforged.neoforge.common.Tags.Blocks.ORES.addTag(BlockTags.DIAMOND_ORES);
        FluidTags.WATER.add(Fluids.WATER, Fluids.FLOWING_WATER);
        FluidTags.LAVA.add(Fluids.LAVA, Fluids.FLOWING_LAVA);
    }
}
