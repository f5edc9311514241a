// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.Fluids;

/** The blocks the mod names plus those the world generator needs. */
public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().noCollission().replaceable().air()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block GRANITE = register("granite", new Block(Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block DIORITE = register("diorite", new Block(Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block ANDESITE = register("andesite", new Block(Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block TUFF = register("tuff", new Block(Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().strength(2.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(Properties.of().strength(3.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1.0F, 3600000.0F)));
    public static final Block NETHERRACK = register("netherrack", new Block(Properties.of().strength(0.4F).requiresCorrectToolForDrops()));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().strength(0.5F).requiresCorrectToolForDrops().lightLevel(s -> 3)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(0.6F)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F)));
    public static final Block FARMLAND = register("farmland", new FarmBlock(Properties.of().strength(0.6F)));
    public static final Block DIRT_PATH = register("dirt_path", new DirtPathBlock(Properties.of().strength(0.65F)));
    public static final Block GRAVEL = register("gravel", new Block(Properties.of().strength(0.6F)));
    public static final Block SAND = register("sand", new Block(Properties.of().strength(0.5F)));
    public static final Block CACTUS = register("cactus", new Block(Properties.of().strength(0.4F).noOcclusion()));
    public static final Block COAL_ORE = register("coal_ore", new Block(Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops()));
    public static final Block IRON_ORE = register("iron_ore", new Block(Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops()));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of()));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Properties.of().lightLevel(s -> 15)));
    public static final Block OAK_LOG = register("oak_log", new Block(Properties.of().strength(2.0F)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().strength(2.0F, 3.0F)));
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(Properties.of().strength(0.2F)));
    public static final Block OAK_SAPLING = register("oak_sapling", new SaplingBlock(Properties.of()));
    public static final Block SHORT_GRASS = register("short_grass", new Block(Properties.of().noCollission().instabreak().replaceable()));
    public static final Block TALL_GRASS = register("tall_grass", new Block(Properties.of().noCollission().instabreak().replaceable()));
    public static final Block FERN = register("fern", new Block(Properties.of().noCollission().instabreak().replaceable()));
    public static final Block WHEAT = register("wheat", new CropBlock(Properties.of()));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(Properties.of().strength(2.5F)));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().strength(2.5F)));
    public static final Block FURNACE = register("furnace", new FurnaceBlock(Properties.of().strength(3.5F).requiresCorrectToolForDrops()));
    public static final Block TORCH = register("torch", new Block(Properties.of().noCollission().instabreak().lightLevel(s -> 14)));
    public static final Block WALL_TORCH = register("wall_torch", new Block(Properties.of().noCollission().instabreak().lightLevel(s -> 14)));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(Properties.of().strength(3.0F)));
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", new FenceGateBlock(Properties.of().strength(2.0F, 3.0F)));
    public static final Block OAK_SIGN = register("oak_sign", new StandingSignBlock(Properties.of().strength(1.0F)));
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(true, 1, Properties.of().strength(2.0F).lightLevel(s -> s.getValue(CampfireBlock.LIT) ? 15 : 0)));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new CampfireBlock(false, 2, Properties.of().strength(2.0F).lightLevel(s -> s.getValue(CampfireBlock.LIT) ? 10 : 0)));
    public static final Block WHITE_WOOL = register("white_wool", new Block(Properties.of().strength(0.8F)));
    public static final Block WHITE_BED = bed("white_bed");
    public static final Block WHITE_BANNER = banner("white_banner");
    public static final Block ORANGE_BANNER = banner("orange_banner");
    public static final Block MAGENTA_BANNER = banner("magenta_banner");
    public static final Block LIGHT_BLUE_BANNER = banner("light_blue_banner");
    public static final Block YELLOW_BANNER = banner("yellow_banner");
    public static final Block LIME_BANNER = banner("lime_banner");
    public static final Block CYAN_BANNER = banner("cyan_banner");
    public static final Block PURPLE_BANNER = banner("purple_banner");
    public static final Block BLUE_BANNER = banner("blue_banner");
    public static final Block GREEN_BANNER = banner("green_banner");
    public static final Block RED_BANNER = banner("red_banner");
    public static final Block BLACK_BANNER = banner("black_banner");

    static {
        // Always cobblestone, whatever the tool; in the game, stone mined with Silk Touch drops
        // itself.
        STONE.drops = (s, l, p, e, t) -> List.of(new ItemStack(Items.COBBLESTONE));
        // One item per ore with any tool; in the game, Fortune raises the ore drop counts and Silk
        // Touch drops the ore block itself.
        COAL_ORE.drops = (s, l, p, e, t) -> List.of(new ItemStack(Items.COAL));
        IRON_ORE.drops = (s, l, p, e, t) -> List.of(new ItemStack(Items.RAW_IRON));
        DIAMOND_ORE.drops = (s, l, p, e, t) -> List.of(new ItemStack(Items.DIAMOND));
        // In the game, a grass block mined with Silk Touch drops itself; here it always gives
        // dirt.
        GRASS_BLOCK.drops = FARMLAND.drops = DIRT_PATH.drops = (s, l, p, e, t) -> List.of(new ItemStack(Items.DIRT));
        GRAVEL.drops = (s, l, p, e, t) -> List.of(new ItemStack(l.random.nextInt(10) == 0 ? Items.FLINT : GRAVEL.asItem()));
        // In the game, a fern broken without shears drops wheat seeds one time in eight, like
        // short grass; here it drops nothing.
        BEDROCK.drops = FERN.drops = (s, l, p, e, t) -> List.of();
        // Shears are ignored here; in the game they make short and tall grass drop themselves.
        SHORT_GRASS.drops = TALL_GRASS.drops = (s, l, p, e, t) -> l.random.nextInt(8) == 0 ? List.of(new ItemStack(Items.WHEAT_SEEDS)) : List.of();
        // The game's oak leaves also drop an apple one time in two hundred and drop themselves to
        // shears or Silk Touch; neither happens here.
        OAK_LEAVES.drops = (s, l, p, e, t) -> {
            List<ItemStack> out = new ArrayList<>();
            if (l.random.nextInt(20) == 0) out.add(new ItemStack(Items.OAK_SAPLING));
            if (l.random.nextInt(50) == 0) out.add(new ItemStack(Items.STICK, 1 + l.random.nextInt(2)));
            return out;
        };
        WHEAT.drops = (s, l, p, e, t) -> {
            if (!((CropBlock) WHEAT).isMaxAge(s)) return List.of(new ItemStack(Items.WHEAT_SEEDS));
            return List.of(new ItemStack(Items.WHEAT), new ItemStack(Items.WHEAT_SEEDS, 1 + l.random.nextInt(3)));
        };
        OAK_DOOR.drops = (s, l, p, e, t) -> s.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER ? List.of(new ItemStack(OAK_DOOR)) : List.of();
        WHITE_BED.drops = (s, l, p, e, t) -> s.getValue(BedBlock.PART) == BedPart.HEAD ? List.of(new ItemStack(WHITE_BED)) : List.of();
        CAMPFIRE.drops = (s, l, p, e, t) -> List.of(new ItemStack(Items.CHARCOAL, 2));
        // Drops nothing here; in the game, a soul campfire broken without Silk Touch drops soul
        // soil.
        SOUL_CAMPFIRE.drops = (s, l, p, e, t) -> List.of();
        WALL_TORCH.drops = (s, l, p, e, t) -> List.of(new ItemStack(Items.TORCH));
        StandInBlockTags.fill();
    }

    private static Block bed(String name) {
        return register(name, new BedBlock(Properties.of().strength(0.2F)));
    }
    private static Block banner(String name) {
        return register(name, new BannerBlock(Properties.of().strength(1.0F)));
    }
    public static <T extends Block> T register(String name, T block) {
        return Registry.register(BuiltInRegistries.BLOCK, name, block);
    }
}
