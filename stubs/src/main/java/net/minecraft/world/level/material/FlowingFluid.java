// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.level.material;

import java.util.function.Supplier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Water or lava, source or flowing. Nothing flows in the stand-in; placed liquid stays a source. */
public class FlowingFluid extends Fluid {
    private final boolean source;
    private final Supplier<FlowingFluid> sourceFluid, flowingFluid;
    private final Supplier<Block> block;

    public FlowingFluid(boolean source, Supplier<FlowingFluid> sourceFluid, Supplier<FlowingFluid> flowingFluid, Supplier<Block> block) {
        super(source);
        this.source = source; this.sourceFluid = sourceFluid; this.flowingFluid = flowingFluid; this.block = block;
    }
    public FluidState getSource(boolean falling) { return sourceFluid.get().defaultFluidState(); }
    @Override protected BlockState createLegacyBlock(FluidState state) { return block.get().defaultBlockState(); }
}
