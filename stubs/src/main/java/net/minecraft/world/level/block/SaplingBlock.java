// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Oak sapling: on random ticks with light it advances a stage, then grows into an oak tree if there is room. */
public class SaplingBlock extends Block {
    public static final IntegerProperty STAGE = BlockStateProperties.STAGE;

    public SaplingBlock(BlockBehaviour.Properties properties) {
        super(properties.noCollission().instabreak().randomTicks());
        registerDefaultState(stateDefinition.any().setValue(STAGE, 0));
    }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(STAGE); }

    @Override protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (level.getMaxLocalRawBrightness(pos.above()) >= 9 && random.nextInt(7) == 0) advanceTree(level, pos, state, random);
    }

    public void advanceTree(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        if (state.getValue(STAGE) == 0) level.setBlock(pos, state.setValue(STAGE, 1), Block.UPDATE_NONE);
        else growTree(level, pos, random);
    }

    /** Places an oak (4-6 logs, leaf crown) when the trunk column is clear. */
    public static boolean growTree(ServerLevel level, BlockPos pos, RandomSource random) {
        // Always this small oak; the game's oak sapling grows a large branching oak one time in
        // ten and builds its trees from feature data.
        int h = 4 + random.nextInt(3);
        if (pos.getY() + h + 2 >= level.getMaxBuildHeight()) return false;
        for (int i = 1; i <= h; i++) if (!level.getBlockState(pos.above(i)).canBeReplaced() && !level.getBlockState(pos.above(i)).is(Blocks.OAK_LEAVES)) return false;
        BlockState leaves = Blocks.OAK_LEAVES.defaultBlockState();
        int top = pos.getY() + h;
        for (int y = top - 2; y <= top + 1; y++) {
            int r = y <= top - 1 ? 2 : 1;
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.abs(dx) == r && Math.abs(dz) == r && (y == top + 1 || random.nextBoolean())) continue;
                    BlockPos p = new BlockPos(pos.getX() + dx, y, pos.getZ() + dz);
                    if (level.getBlockState(p).canBeReplaced()) level.setBlock(p, leaves, Block.UPDATE_ALL);
                }
        }
        for (int i = 0; i < h; i++) level.setBlock(pos.above(i), Blocks.OAK_LOG.defaultBlockState(), Block.UPDATE_ALL);
        return true;
    }
}
