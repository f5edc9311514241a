package org.dalnozo.ai;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.dalnozo.entity.OtherPlayerEntity;

/**
 * Stateful block breaker driven by a brain behavior.
 *
 * <p>The bot {@linkplain #setTarget(ServerLevel, OtherPlayerEntity, BlockPos) sets a target}
 * and then calls {@link #tick(ServerLevel, OtherPlayerEntity)} once per server tick.
 * Once the break duration is reached the block is destroyed and the tool used takes damage.
 */
public final class BlockBreaker {

    /** Outcome of a single {@link #tick} call. */
    public enum Result {
        /** Chipping away at the block. */
        MINING,
        /** Block confirmed gone — position may be walked into. */
        BROKE,
        /** The block may not be broken (bedrock, protected, next to lava, in fluid, …). */
        UNBREAKABLE,
        /** No active target. */
        NO_TARGET
    }

    private BlockPos pos = null;
    private int progress = 0;
    private int duration = 0;

    /**
     * Points at {@code target}, resetting progress and re-evaluating the break duration.
     * Does nothing if already targeting the same block. Treats protected, lava-adjacent and
     * fluid-covered blocks as {@link MiningUtil#UNBREAKABLE}.
     */
    public void setTarget(ServerLevel level, OtherPlayerEntity entity, BlockPos targetPos) {
        setTarget(level, entity, targetPos, false);
    }

    /**
     * As {@link #setTarget(ServerLevel, OtherPlayerEntity, BlockPos)}, but with {@code ownBuild}
     * the shelter and structure protection is skipped: a builder clearing a cell of the very
     * structure it is building may break it. Lava-adjacent and fluid-covered blocks stay
     * {@link MiningUtil#UNBREAKABLE}.
     */
    public void setTarget(ServerLevel level, OtherPlayerEntity entity, BlockPos targetPos, boolean ownBuild) {
        // A repeat call for the same block keeps the accumulated progress. A null target position
        // fails here with an exception rather than clearing.
        if (targetPos.equals(pos)) {
            return;
        }
        // Clears first so the crack overlay at the previous position is removed before the
        // position is replaced.
        clear(level, entity);
        // Stored immutable because callers may pass a mutable position that they later change.
        pos = targetPos.immutable();
        progress = 0;
        if (!ownBuild && entity.isProtectedByOtherShelter(pos)) {
            duration = MiningUtil.UNBREAKABLE;
            return;
        }
        if (MiningUtil.isLavaAdjacent(level, pos)) {
            duration = MiningUtil.UNBREAKABLE;
            return;
        }
        if (entity.isUnderWater() || !level.getFluidState(pos).isEmpty()) {
            duration = MiningUtil.UNBREAKABLE;
            return;
        }
        BlockState state = level.getBlockState(pos);
        entity.equipBestToolFor(state);
        duration = MiningUtil.breakTicks(entity, state, level, pos);
    }

    /** The block currently targeted, or {@code null}. */
    public BlockPos target() {
        return pos;
    }

    public boolean isMining() {
        return pos != null;
    }

    /** Advances the break by one tick. */
    public Result tick(ServerLevel level, OtherPlayerEntity entity) {
        if (pos == null) {
            return Result.NO_TARGET;
        }
        BlockState state = level.getBlockState(pos);
        // Checked before the unbreakable flag, so a block removed by anything else still reports
        // BROKE.
        if (state.isAir()) {
            clear(level, entity);
            return Result.BROKE;
        }
        if (duration == MiningUtil.UNBREAKABLE) {
            clear(level, entity);
            return Result.UNBREAKABLE;
        }

        entity.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new BlockPosTracker(pos));
        progress++;
        entity.swing(InteractionHand.MAIN_HAND);
        // Crack stage runs 0–9; for example, duration 40 and progress 12 give stage 3. The cap
        // stops the final tick from showing stage 10, and max(1, …) guards a zero duration.
        level.destroyBlockProgress(entity.getId(), pos, Math.min(9, (progress * 10) / Math.max(1, duration)));

        if (progress >= duration) {
            // -1 removes the crack overlay. State is then reset by hand, because clear() would
            // send the removal a second time.
            level.destroyBlockProgress(entity.getId(), pos, -1);
            level.destroyBlock(pos, true, entity);
            ItemStack tool = entity.getMainHandItem();
            if (tool.isDamageableItem()) {
                tool.hurtAndBreak(1, entity, EquipmentSlot.MAINHAND);
            }
            pos = null;
            progress = 0;
            duration = 0;
            return Result.BROKE;
        }
        return Result.MINING;
    }

    /** Stops breaking and clears all internal state. */
    public void clear(ServerLevel level, OtherPlayerEntity entity) {
        if (pos != null) {
            level.destroyBlockProgress(entity.getId(), pos, -1);
            pos = null;
        }
        progress = 0;
        duration = 0;
    }
}
