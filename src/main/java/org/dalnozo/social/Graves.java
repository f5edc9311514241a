package org.dalnozo.social;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * World memorials: graves (a chest holding the dead's belongings) and signs,
 * left near where something happened.
 */
public final class Graves {
    private Graves() {}

    /**
     * Places a chest grave near {@code where} holding {@code items} (overflow
     * drops on the ground) and an engraved oak sign next to it. Returns the
     * grave position, or null if there was no room, in which case the items are
     * dropped instead.
     */
    @Nullable
    public static BlockPos place(ServerLevel level, BlockPos where, List<ItemStack> items,
                                 String... signLines) {
        // The chest may go on the requested block itself, so nothing is excluded.
        BlockPos chestPos = findSpot(level, where, null);
        if (chestPos == null) {
            // No room for a grave — the items still fall where they were.
            for (ItemStack s : items) {
                Containers.dropItemStack(level, where.getX() + 0.5,
                        where.getY() + 0.5, where.getZ() + 0.5, s);
            }
            return null;
        }
        // With no non-empty stack no chest is placed, yet chestPos is still returned and only the
        // sign goes up.
        boolean anyItem = false;
        for (ItemStack s : items) if (!s.isEmpty()) { anyItem = true; break; }
        if (anyItem) {
            // Flag 3 updates neighbours and sends the change to clients.
            level.setBlock(chestPos,
                    Blocks.CHEST.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH),
                    Block.UPDATE_ALL);
            if (level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
                int slot = 0;
                for (ItemStack s : items) {
                    if (s.isEmpty()) continue;
                    if (slot < chest.getContainerSize()) {
                        // Copies go into the chest, one stack per slot; stacks beyond the chest's
                        // size drop on top of it.
                        chest.setItem(slot++, s.copy());
                    } else {
                        Containers.dropItemStack(level, chestPos.getX() + 0.5,
                                chestPos.getY() + 1, chestPos.getZ() + 0.5, s);
                    }
                }
                chest.setChanged();
            }
        }
        // Excluding chestPos matters when no chest was placed, since that block is still free and
        // would otherwise take the sign.
        BlockPos signPos = findSpot(level, chestPos, chestPos);
        if (signPos != null) {
            placeSign(level, signPos, signLines);
        }
        return chestPos;
    }

    /** Stands a sign with the given front-side lines. */
    public static void placeSign(ServerLevel level, BlockPos pos, String... lines) {
        BlockState sign = Blocks.OAK_SIGN.defaultBlockState()
                .setValue(StandingSignBlock.ROTATION, level.getRandom().nextInt(16));
        level.setBlock(pos, sign, Block.UPDATE_ALL);
        if (level.getBlockEntity(pos) instanceof SignBlockEntity be) {
            var text = new SignText();
            // A sign face holds four lines; extra lines are ignored and missing ones stay blank.
            for (int i = 0; i < Math.min(4, lines.length); i++) {
                text = text.setMessage(i, Component.literal(lines[i]));
            }
            // true writes the front face.
            be.setText(text, true);
            be.setChanged();
        }
    }

    /** Finds an empty spot near {@code around} on solid ground, skipping {@code exclude}. */
    @Nullable
    public static BlockPos findSpot(ServerLevel level, BlockPos around, @Nullable BlockPos exclude) {
        // Try the spot itself, then neighbours, then one block up, then one block down.
        BlockPos[] order = new BlockPos[]{
                around, around.north(), around.east(), around.south(), around.west(),
                around.north().east(), around.south().east(), around.south().west(), around.north().west(),
                around.above(), around.above().north(), around.above().east(),
                around.above().south(), around.above().west(),
                around.below().north(), around.below().east(), around.below().south(), around.below().west()
        };
        // The first free spot in this order wins; around.below() is left out because it is the
        // floor for around itself.
        for (BlockPos p : order) {
            if (p.equals(exclude)) continue;
            // Blocks in unloaded chunks are skipped rather than read.
            if (!level.isLoaded(p)) continue;
            BlockState s = level.getBlockState(p);
            // Needs replaceable space above a block whose top face is sturdy, so the chest or sign
            // stands on solid ground.
            if ((s.isAir() || s.canBeReplaced())
                    && level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)) {
                return p;
            }
        }
        return null;
    }
}
