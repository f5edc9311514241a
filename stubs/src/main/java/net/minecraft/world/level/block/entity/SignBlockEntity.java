// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText(), backText = new SignText();

    public SignBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.SIGN, pos, state); }

    public SignText getFrontText() { return frontText; }
    public boolean setText(SignText text, boolean front) {
        if (front) frontText = text; else backText = text;
        setChanged();
        return true;
    }

    private static ListTag write(SignText t) {
        ListTag lines = new ListTag();
        for (int i = 0; i < SignText.LINES; i++) lines.add(StringTag.valueOf(t.getMessage(i, false).getString()));
        return lines;
    }
    private static SignText read(ListTag lines) {
        SignText t = new SignText();
        for (int i = 0; i < Math.min(SignText.LINES, lines.size()); i++) t = t.setMessage(i, Component.literal(lines.getString(i)));
        return t;
    }

    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        frontText = read(tag.getList("front_text", Tag.TAG_STRING));
        backText = read(tag.getList("back_text", Tag.TAG_STRING));
    }
    /**
     * Each side is saved as a bare list of plain strings, while the game saves a compound per side
     * with JSON messages, dye colour and glow flag, plus an is_waxed flag.
     */
    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("front_text", write(frontText));
        tag.put("back_text", write(backText));
    }
}
