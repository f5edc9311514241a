// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items the mod and the stand-in use, registered as minecraft:<name>. */
public final class Items {
    private Items() {}

    /**
     * A plain Item here, so getDescriptionId gives item.minecraft.air, where the game's air item
     * takes the air block's description id.
     */
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item STONE = block("stone", Blocks.STONE);
    public static final Item COBBLESTONE = block("cobblestone", Blocks.COBBLESTONE);
    public static final Item DIRT = block("dirt", Blocks.DIRT);
    public static final Item GRAVEL = block("gravel", Blocks.GRAVEL);
    public static final Item SAND = block("sand", Blocks.SAND);
    public static final Item OAK_LOG = block("oak_log", Blocks.OAK_LOG);
    public static final Item OAK_PLANKS = block("oak_planks", Blocks.OAK_PLANKS);
    public static final Item OAK_SAPLING = block("oak_sapling", Blocks.OAK_SAPLING);
    public static final Item OAK_DOOR = block("oak_door", Blocks.OAK_DOOR);
    public static final Item WHITE_BED = block("white_bed", Blocks.WHITE_BED);
    public static final Item WHITE_WOOL = block("white_wool", Blocks.WHITE_WOOL);
    public static final Item CRAFTING_TABLE = block("crafting_table", Blocks.CRAFTING_TABLE);
    public static final Item CHEST = block("chest", Blocks.CHEST);
    public static final Item FURNACE = block("furnace", Blocks.FURNACE);
    public static final Item TORCH = block("torch", Blocks.TORCH);
    public static final Item COBBLED_DEEPSLATE = block("cobbled_deepslate", Blocks.COBBLED_DEEPSLATE);
    public static final Item ANDESITE = block("andesite", Blocks.ANDESITE);
    public static final Item DIORITE = block("diorite", Blocks.DIORITE);
    public static final Item GRANITE = block("granite", Blocks.GRANITE);
    public static final Item TUFF = block("tuff", Blocks.TUFF);
    /**
     * A plain BlockItem here, so getDescriptionId gives block.minecraft.wheat_seeds, where the
     * game's seeds are an item-named block item whose id starts with item.
     */
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new BlockItem(Blocks.WHEAT, new Item.Properties()));
    public static final Item STICK = item("stick");
    public static final Item COAL = item("coal");
    public static final Item CHARCOAL = item("charcoal");
    public static final Item DIAMOND = item("diamond");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item RAW_IRON = item("raw_iron");
    public static final Item EMERALD = item("emerald");
    public static final Item FLINT = item("flint");
    public static final Item FEATHER = item("feather");
    /**
     * A plain Item here that places nothing, where the game's string is a block item of the
     * tripwire block.
     */
    public static final Item STRING = item("string");
    public static final Item LEATHER = item("leather");
    public static final Item BONE = item("bone");
    /**
     * A plain Item here rather than the game's arrow item class, so it has no way of its own to
     * create an arrow entity.
     */
    public static final Item ARROW = item("arrow");
    public static final Item GUNPOWDER = item("gunpowder");
    public static final Item WHEAT = item("wheat");
    /**
     * A plain Item, so useOn passes and no rocket is launched, unlike the game's firework rocket.
     */
    public static final Item FIREWORK_ROCKET = item("firework_rocket");
    public static final Item BREAD = register("bread", new Item(new Item.Properties().food(Foods.BREAD)));
    public static final Item BEEF = register("beef", new Item(new Item.Properties().food(Foods.BEEF)));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item(new Item.Properties().food(Foods.COOKED_BEEF)));
    public static final Item PORKCHOP = register("porkchop", new Item(new Item.Properties().food(Foods.PORKCHOP)));
    public static final Item COOKED_PORKCHOP = register("cooked_porkchop", new Item(new Item.Properties().food(Foods.COOKED_PORKCHOP)));
    public static final Item MUTTON = register("mutton", new Item(new Item.Properties().food(Foods.MUTTON)));
    public static final Item COOKED_MUTTON = register("cooked_mutton", new Item(new Item.Properties().food(Foods.COOKED_MUTTON)));
    public static final Item CHICKEN = register("chicken", new Item(new Item.Properties().food(Foods.CHICKEN)));
    public static final Item COOKED_CHICKEN = register("cooked_chicken", new Item(new Item.Properties().food(Foods.COOKED_CHICKEN)));
    public static final Item RABBIT = register("rabbit", new Item(new Item.Properties().food(Foods.RABBIT)));
    public static final Item COOKED_RABBIT = register("cooked_rabbit", new Item(new Item.Properties().food(Foods.COOKED_RABBIT)));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new Item.Properties().food(Foods.ROTTEN_FLESH)));
    /**
     * Carrot and potato are plain food Items here, so useOn on farmland passes; in the game they
     * are also block items that plant the carrot and potato crops.
     */
    public static final Item CARROT = register("carrot", new Item(new Item.Properties().food(Foods.CARROT)));
    public static final Item POTATO = register("potato", new Item(new Item.Properties().food(Foods.POTATO)));
    public static final Item BEETROOT = register("beetroot", new Item(new Item.Properties().food(Foods.BEETROOT)));
    public static final Item WOODEN_SWORD = register("wooden_sword", new SwordItem(Tiers.WOOD, tool(SwordItem.createAttributes(Tiers.WOOD, 3, -2.4F))));
    public static final Item WOODEN_SHOVEL = register("wooden_shovel", new ShovelItem(Tiers.WOOD, tool(DiggerItem.createAttributes(Tiers.WOOD, 1.5F, -3.0F))));
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", new PickaxeItem(Tiers.WOOD, tool(DiggerItem.createAttributes(Tiers.WOOD, 1.0F, -2.8F))));
    public static final Item WOODEN_AXE = register("wooden_axe", new AxeItem(Tiers.WOOD, tool(DiggerItem.createAttributes(Tiers.WOOD, 6.0F, -3.2F))));
    public static final Item WOODEN_HOE = register("wooden_hoe", new HoeItem(Tiers.WOOD, tool(DiggerItem.createAttributes(Tiers.WOOD, 0.0F, -3.0F))));
    public static final Item STONE_SWORD = register("stone_sword", new SwordItem(Tiers.STONE, tool(SwordItem.createAttributes(Tiers.STONE, 3, -2.4F))));
    public static final Item STONE_SHOVEL = register("stone_shovel", new ShovelItem(Tiers.STONE, tool(DiggerItem.createAttributes(Tiers.STONE, 1.5F, -3.0F))));
    public static final Item STONE_PICKAXE = register("stone_pickaxe", new PickaxeItem(Tiers.STONE, tool(DiggerItem.createAttributes(Tiers.STONE, 1.0F, -2.8F))));
    public static final Item STONE_AXE = register("stone_axe", new AxeItem(Tiers.STONE, tool(DiggerItem.createAttributes(Tiers.STONE, 7.0F, -3.2F))));
    public static final Item STONE_HOE = register("stone_hoe", new HoeItem(Tiers.STONE, tool(DiggerItem.createAttributes(Tiers.STONE, -1.0F, -2.0F))));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(Tiers.IRON, tool(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));
    public static final Item IRON_SHOVEL = register("iron_shovel", new ShovelItem(Tiers.IRON, tool(DiggerItem.createAttributes(Tiers.IRON, 1.5F, -3.0F))));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new PickaxeItem(Tiers.IRON, tool(DiggerItem.createAttributes(Tiers.IRON, 1.0F, -2.8F))));
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(Tiers.IRON, tool(DiggerItem.createAttributes(Tiers.IRON, 6.0F, -3.1F))));
    public static final Item IRON_HOE = register("iron_hoe", new HoeItem(Tiers.IRON, tool(DiggerItem.createAttributes(Tiers.IRON, -2.0F, -1.0F))));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(Tiers.DIAMOND, tool(SwordItem.createAttributes(Tiers.DIAMOND, 3, -2.4F))));
    public static final Item DIAMOND_SHOVEL = register("diamond_shovel", new ShovelItem(Tiers.DIAMOND, tool(DiggerItem.createAttributes(Tiers.DIAMOND, 1.5F, -3.0F))));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new PickaxeItem(Tiers.DIAMOND, tool(DiggerItem.createAttributes(Tiers.DIAMOND, 1.0F, -2.8F))));
    public static final Item DIAMOND_AXE = register("diamond_axe", new AxeItem(Tiers.DIAMOND, tool(DiggerItem.createAttributes(Tiers.DIAMOND, 5.0F, -3.0F))));
    public static final Item DIAMOND_HOE = register("diamond_hoe", new HoeItem(Tiers.DIAMOND, tool(DiggerItem.createAttributes(Tiers.DIAMOND, -3.0F, 0.0F))));
    public static final Item NETHERITE_SWORD = register("netherite_sword", new SwordItem(Tiers.NETHERITE, tool(SwordItem.createAttributes(Tiers.NETHERITE, 3, -2.4F))));
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", new PickaxeItem(Tiers.NETHERITE, tool(DiggerItem.createAttributes(Tiers.NETHERITE, 1.0F, -2.8F))));
    public static final Item NETHERITE_HOE = register("netherite_hoe", new HoeItem(Tiers.NETHERITE, tool(DiggerItem.createAttributes(Tiers.NETHERITE, -4.0F, 0.0F))));
    public static final Item IRON_HELMET = armor("iron_helmet", ArmorMaterials.IRON, ArmorItem.Type.HELMET, 15);
    public static final Item IRON_CHESTPLATE = armor("iron_chestplate", ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, 15);
    public static final Item IRON_LEGGINGS = armor("iron_leggings", ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS, 15);
    public static final Item IRON_BOOTS = armor("iron_boots", ArmorMaterials.IRON, ArmorItem.Type.BOOTS, 15);
    public static final Item DIAMOND_HELMET = armor("diamond_helmet", ArmorMaterials.DIAMOND, ArmorItem.Type.HELMET, 33);
    public static final Item DIAMOND_CHESTPLATE = armor("diamond_chestplate", ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE, 33);
    public static final Item DIAMOND_LEGGINGS = armor("diamond_leggings", ArmorMaterials.DIAMOND, ArmorItem.Type.LEGGINGS, 33);
    public static final Item DIAMOND_BOOTS = armor("diamond_boots", ArmorMaterials.DIAMOND, ArmorItem.Type.BOOTS, 33);
    public static final Item SHIELD = register("shield", new ShieldItem(new Item.Properties().durability(336)));
    public static final Item BOW = register("bow", new BowItem(new Item.Properties().durability(384)));

    static {
        VanillaItemTags.fill();
    }

    private static Item block(String name, Block block) {
        return register(name, new BlockItem(block, new Item.Properties()));
    }

    private static Item item(String name) {
        return register(name, new Item(new Item.Properties()));
    }

    private static Item.Properties tool(ItemAttributeModifiers attributes) {
        return new Item.Properties().attributes(attributes);
    }

    private static Item armor(String name, Holder<ArmorMaterial> material, ArmorItem.Type type, int durabilityMultiplier) {
        return register(name, new ArmorItem(material, type,
                new Item.Properties().durability(type.getDurability(durabilityMultiplier))));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
