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
    private boolean isWaxed;

    public SignBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.SIGN, pos, state); }

    public SignText getFrontText() { return frontText; }
    public boolean setText(SignText text, boolean front) {
        if (front) frontText = text; else backText = text;
        setChanged();
        return true;
    }
    public boolean isWaxed() { return isWaxed; }

    private static CompoundTag write(SignText t) {
        CompoundTag c = new CompoundTag();
        ListTag lines = new ListTag();
        for (Component m : t.getMessages(false)) lines.add(StringTag.valueOf(m.getString()));
        c.put("messages", lines);
        c.putBoolean("has_glowing_text", t.hasGlowingText());
        return c;
    }
    private static SignText read(CompoundTag c) {
        SignText t = new SignText();
        ListTag lines = c.getList("messages", Tag.TAG_STRING);
        for (int i = 0; i < Math.min(SignText.LINES, lines.size()); i++) t = t.setMessage(i, Component.literal(lines.getString(i)));
        return t.setHasGlowingText(c.getBoolean("has_glowing_text"));
    }

    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (tag.contains("front_text")) frontText = read(tag.getCompound("front_text"));
        if (tag.contains("back_text")) backText = read(tag.getCompound("back_text"));
        isWaxed = tag.getBoolean("is_waxed");
    }
    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("front_text", write(frontText));
        tag.put("back_text", write(backText));
        tag.putBoolean("is_waxed", isWaxed);
    }
}
