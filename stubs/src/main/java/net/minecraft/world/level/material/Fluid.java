// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Fluid {
    /**
     * One state per fluid here; the game's flowing fluids vary by level and falling.
     */
    private final FluidState defaultState;
    protected Fluid(boolean source) { this.defaultState = new FluidState(this, source); }

    public final FluidState defaultFluidState() { return defaultState; }
    public boolean is(TagKey<Fluid> tag) { return tag.contains(this); }
    public Holder<Fluid> builtInRegistryHolder() { return BuiltInRegistries.FLUID.wrapAsHolder(this); }
    protected abstract BlockState createLegacyBlock(FluidState state);
    @Override public String toString() { return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}"; }
}
