// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;
    private final boolean source;

    FluidState(Fluid type, boolean source) { this.type = type; this.source = source; }

    public Fluid getType() { return type; }
    public boolean isEmpty() { return type instanceof EmptyFluid; }
    public boolean isSource() { return source; }
    /**
     * Flowing fluid always gives 7 here; the game reads its level property, 1 to 8.
     */
    public int getAmount() { return isEmpty() ? 0 : source ? 8 : 7; }
    public float getOwnHeight() { return getAmount() / 9.0F; }
    public boolean is(Fluid fluid) { return type == fluid; }
    public boolean is(TagKey<Fluid> tag) { return type.is(tag); }
    public BlockState createLegacyBlock() { return type.createLegacyBlock(this); }
    @Override public String toString() { return type + (source ? "[source]" : ""); }
}
