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

/** Wheat-like crop: AGE 0..7, grows on random ticks when on farmland with light; ripe at max age. */
public class CropBlock extends Block {
    public static final int MAX_AGE = 7;
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;

    public CropBlock(BlockBehaviour.Properties properties) {
        super(properties.noCollission().instabreak().randomTicks());
        registerDefaultState(stateDefinition.any().setValue(getAgeProperty(), 0));
    }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(AGE); }

    protected IntegerProperty getAgeProperty() { return AGE; }
    public int getMaxAge() { return MAX_AGE; }
    public int getAge(BlockState state) { return state.getValue(getAgeProperty()); }
    public BlockState getStateForAge(int age) { return defaultBlockState().setValue(getAgeProperty(), age); }
    public final boolean isMaxAge(BlockState state) { return getAge(state) >= getMaxAge(); }

    @Override protected boolean isRandomlyTicking(BlockState state) { return !isMaxAge(state); }

    @Override protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (level.getRawBrightness(pos, 0) < 9) return;
        int age = getAge(state);
        if (age >= getMaxAge()) return;
        boolean wet = level.getBlockState(pos.below()).is(Blocks.FARMLAND);
        // The game sums this speed from the moisture of the 3x3 farmland below and cuts it for
        // crowded rows; here any farmland gives 5 (25/5+1, a 1 in 6 chance per tick) and anything
        // else 2 (a 1 in 13 chance).
        float chance = wet ? 5.0F : 2.0F;
        if (random.nextInt((int) (25.0F / chance) + 1) == 0) level.setBlock(pos, getStateForAge(age + 1), Block.UPDATE_CLIENTS);
    }
}
