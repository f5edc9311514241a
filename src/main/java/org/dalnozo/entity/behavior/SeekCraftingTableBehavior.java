package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;
import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.dalnozo.ai.AiBudget;
import org.dalnozo.ai.MiningUtil;
import org.dalnozo.ai.path.Traveler;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.evo.MacroAction;
import org.dalnozo.registry.ModMemories;
import org.slf4j.Logger;

/**
 * Gets the agent next to a crafting table when it has 3x3 crafting to do.
 *
 * <p>Walks to the nearest crafting table in range; if there is none (or it
 * can't be reached), places one from inventory next to the agent.
 */
public class SeekCraftingTableBehavior extends Behavior<OtherPlayerEntity> {
    private static final Logger LOGGER =
            LogUtils.getLogger();

    /** Horizontal scan radius for existing tables (vertical is ±4). */
    private static final int SEARCH_RADIUS = 10;
    /** Squared distance at which the walk to a table is accepted. */
    private static final double ACCEPT_SQ = 4.0;
    /** Re-check cooldown after nothing found (block scan is not cheap). */
    private static final int COOLDOWN = 100;
    /** Hard ceiling on one attempt, in ticks. */
    private static final int MAX_DURATION = 1200;

    private long canStartAt = 0;
    private boolean finished = false;
    /** Table to walk to, chosen when starting; null means place one instead. */
    private BlockPos tablePos = null;

    public SeekCraftingTableBehavior() {
        // Never starts while a gather target is set.
        super(ImmutableMap.of(ModMemories.GATHER_TARGET.get(), MemoryStatus.VALUE_ABSENT), MAX_DURATION);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity entity) {
        if (!entity.intentAllows(MacroAction.CRAFT)) return false;
        if (level.getGameTime() < canStartAt
                || entity.wantsToSleep()
                || entity.wantsToBeHome()
                // Only when there's 3x3 crafting to do and no table is
                // already within reach.
                || !CraftBehavior.has3x3Work(level, entity)
                || CraftBehavior.nearTable(level, entity)) {
            return false;
        }
        // Two options:
        //  (1) walk to a known table inside SEARCH_RADIUS,
        //  (2) place a table from inventory if none is in range.
        if (!AiBudget.tryScan(level.getGameTime())) {
            // Scan budget exhausted this tick, not a failed search, so retry after 5 ticks instead
            // of the full cooldown.
            canStartAt = level.getGameTime() + 5;
            return false;
        }
        // Cached for tick; if it stays null, tick goes straight to placing.
        tablePos = findNearestTable(level, entity);
        boolean canPlace = entity.countItems(s -> s.getItem() == Items.CRAFTING_TABLE) > 0;
        // Starts only if there is a table to walk to or one to place.
        if (tablePos == null && !canPlace) {
            // Nothing to walk to, nothing to place. Wait a little before
            // scanning again.
            canStartAt = level.getGameTime() + COOLDOWN;
            return false;
        }
        return true;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        return !finished && !entity.wantsToBeHome();
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        finished = false;
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        // Checked first every tick, so the walk ends as soon as any table is in reach, not only
        // the chosen one.
        if (CraftBehavior.nearTable(level, entity)) {
            finished = true; // a table is within reach.
            return;
        }
        // The block is re-read each tick; if the table is gone, this falls through to placing.
        if (tablePos != null && level.getBlockState(tablePos).is(Blocks.CRAFTING_TABLE)) {
            Traveler traveler = entity.getTraveler();
            traveler.setDestination(tablePos, ACCEPT_SQ, false, false);
            entity.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new BlockPosTracker(tablePos));
            if (traveler.tick(level) == Traveler.Status.FAILED) {
                tablePos = null; // unreachable → fall back to placing one.
            }
            return;
        }
        // Fallback: try placing a fresh table.
        if (placeTable(level, entity)) {
            finished = true;
        } else {
            // Couldn't place either (no free spot, no item).
            // End this attempt and wait before trying again.
            finished = true;
            canStartAt = level.getGameTime() + COOLDOWN;
        }
    }

    @Override
    protected void stop(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        entity.getTraveler().stop(level);
        entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        // Cleared so the next start rescans instead of reusing a stale position.
        tablePos = null;
    }

    private static BlockPos findNearestTable(ServerLevel level, OtherPlayerEntity entity) {
        BlockPos origin = entity.blockPosition();
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // Scans 21 × 9 × 21 = 3969 positions, hence the scan budget and the cooldown.
        for (BlockPos p : BlockPos.betweenClosed(
                origin.offset(-SEARCH_RADIUS, -4, -SEARCH_RADIUS),
                origin.offset(SEARCH_RADIUS, 4, SEARCH_RADIUS))) {
            if (!level.getBlockState(p).is(Blocks.CRAFTING_TABLE)) continue;
            double d = p.distSqr(origin);
            if (d < bestDist) {
                bestDist = d;
                // betweenClosed reuses one mutable position, so the match must be copied.
                best = p.immutable();
            }
        }
        return best;
    }

    /** Place a crafting table on the first suitable horizontal neighbour of
     *  the agent's feet. Consumes one from inventory (the agent must already
     *  have one). Returns true on success. */
    private static boolean placeTable(ServerLevel level, OtherPlayerEntity entity) {
        // Inventory is re-checked because it may have changed since the start check.
        if (entity.countItems(s -> s.getItem() == Items.CRAFTING_TABLE) == 0) return false;
        BlockPos feet = entity.blockPosition();
        // The first side in Plane.HORIZONTAL order that passes all three checks wins.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos spot = feet.relative(d);
            // The spot itself must be replaceable; the floor must be
            // standable; the block above must be passable.
            if (!level.getBlockState(spot).canBeReplaced()) continue;
            if (!MiningUtil.isStandable(level, spot.below())) continue;
            if (!MiningUtil.isPassable(level, spot.above())) continue;
            // The block is placed before the item is consumed, and both happen only after every
            // check passes.
            level.setBlockAndUpdate(spot, Blocks.CRAFTING_TABLE.defaultBlockState());
            entity.consumeItems(s -> s.getItem() == Items.CRAFTING_TABLE, 1);
            entity.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new BlockPosTracker(spot));
            entity.swing(InteractionHand.MAIN_HAND);
            LOGGER.info("[#{}] SeekCraftingTableBehavior: placed a crafting table at {}", entity.getId(), spot.toShortString());
            return true;
        }
        return false;
    }
}
