// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** A block item named as an item (wheat seeds plant the wheat crop). */
public class ItemNameBlockItem extends BlockItem {
    public ItemNameBlockItem(Block block, Item.Properties properties) { super(block, properties); }

    @Override
    protected String descriptionPrefix() { return "item"; }
}
