// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** 27-slot chest. */
public class ChestBlockEntity extends BaseContainerBlockEntity {
    private List<ItemStack> items = new ArrayList<>(Collections.nCopies(27, ItemStack.EMPTY));

    protected ChestBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }
    public ChestBlockEntity(BlockPos pos, BlockState state) { this(BlockEntityType.CHEST, pos, state); }

    /**
     * The game's chest extends a loot-table container and animates its lid; this stub does
     * neither.
     */
    @Override public int getContainerSize() { return 27; }
    @Override protected List<ItemStack> getItems() { return items; }
    @Override protected void setItems(List<ItemStack> items) { this.items = items; }
}
