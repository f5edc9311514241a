/*
 * Runs a brain task that picks the nearest non-empty chest among the chest positions of other
 * players' claimed homes, walks there and moves its contents into the entity's inventory.
 * checkExtraStartConditions stores the chosen chest in target. tick walks until within reach,
 * calls loot once and stops the task, and stop clears target. canStartAt holds a cooldown set
 * after a failed search, a failed path or any visit. The stopped flag ends the task through
 * canStillUse.
 */
package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;
import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.dalnozo.ai.path.Traveler;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.evo.MacroAction;
import org.dalnozo.registry.ModMemories;
import org.slf4j.Logger;

/**
 * Raiding: walks to the closest non-empty chest in a shelter claimed by another player and
 * takes whatever fits into the inventory.
 */
public class RaidBehavior extends Behavior<OtherPlayerEntity> {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final int MAX_DURATION = 2400;
    private static final int COOLDOWN = 200;          // 10s between chests
    /**
     * Reach is 4.5 blocks, compared squared as 20.25 against the eye-to-chest-centre distance.
     */
    private static final double REACH_SQ = 4.5 * 4.5;
    private static final double ACCEPT_SQ = 2.0;

    private long canStartAt = 0;
    private boolean stopped;
    private BlockPos target;

    public RaidBehavior() {
        // Will not start while a GATHER_TARGET memory is set.
        super(ImmutableMap.of(ModMemories.GATHER_TARGET.get(), MemoryStatus.VALUE_ABSENT),
                MAX_DURATION);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity self) {
        if (!self.intentAllows(MacroAction.RAID)) return false;
        // raids() must also hold, and the cooldown must have run out.
        if (!self.raids() || level.getGameTime() < canStartAt) return false;
        if (self.isInventoryFull()) return false;            // nothing to gain
        target = findLootableChest(level, self);
        // The cooldown is set only when no chest qualifies; a found chest starts the task straight
        // away.
        if (target == null) canStartAt = level.getGameTime() + COOLDOWN;
        return target != null;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity self, long t) {
        // Unlike planting there is no daylight condition; the run ends only through stopped or a
        // missing target.
        return !stopped && target != null;
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity self, long t) {
        stopped = false;
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity self, long t) {
        if (target == null) { stopped = true; return; }
        if (self.getEyePosition().distanceToSqr(Vec3.atCenterOf(target)) > REACH_SQ) {
            Traveler traveler = self.getTraveler();
            traveler.setDestination(target, ACCEPT_SQ, true, true);
            if (traveler.tick(level) == Traveler.Status.FAILED) {
                canStartAt = level.getGameTime() + COOLDOWN;
                stopped = true;
            }
            return;
        }

        self.getTraveler().stop(level);
        self.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new BlockPosTracker(target));
        loot(level, self, target);
        // Cooldown after every visit, even if loot moved nothing or found the chest gone.
        canStartAt = level.getGameTime() + COOLDOWN;
        stopped = true;
    }

    @Override
    protected void stop(ServerLevel level, OtherPlayerEntity self, long t) {
        self.getTraveler().stop(level);
        self.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        target = null;
    }

    /** Closest non-empty chest in a shelter some other player has claimed. */
    private static BlockPos findLootableChest(ServerLevel level, OtherPlayerEntity self) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos home : self.otherClaimedHomes()) {
            for (BlockPos chestPos : ShelterBlueprint.chestPositions(home, 2)) {
                // Positions with no chest block entity, such as a broken or unbuilt chest, are
                // skipped.
                if (!(level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest)) continue;
                if (chest.isEmpty()) continue;
                // Distance is measured from the entity's block position; strict less-than keeps
                // the first of equally near chests.
                double d = self.blockPosition().distSqr(chestPos);
                // An immutable copy is stored so the kept position cannot change while iteration
                // continues.
                if (d < bestDist) { bestDist = d; best = chestPos.immutable(); }
            }
        }
        return best;
    }

    /** Move everything from the chest that will fit into the inventory. */
    private void loot(ServerLevel level, OtherPlayerEntity self, BlockPos chestPos) {
        // The chest may have been removed while walking; the task then just stops.
        if (!(level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest)) {
            stopped = true;
            return;
        }
        int moved = 0;
        for (int i = 0; i < chest.getContainerSize(); i++) {
            // Stops scanning slots as soon as the inventory is full.
            if (self.isInventoryFull()) break;
            ItemStack stack = chest.getItem(i);
            if (stack.isEmpty()) continue;
            int before = stack.getCount();
            // addItem gets a copy and returns what didn't fit. Example: a slot of 40 with 8 left
            // over gives took = 32, and the slot shrinks to 8.
            ItemStack leftover = self.addItem(stack.copy());
            int took = before - leftover.getCount();
            if (took > 0) {
                stack.shrink(took);
                // The slot is written back, with EMPTY when fully taken.
                if (stack.isEmpty()) chest.setItem(i, ItemStack.EMPTY);
                else chest.setItem(i, stack);
                moved += took;
            }
        }
        // Marks the chest changed so the altered contents are saved.
        chest.setChanged();
        self.swing(InteractionHand.MAIN_HAND);
        // gainPower is called only when at least one item moved.
        if (moved > 0) self.gainPower();
        LOGGER.info("[#{}] RaidBehavior: looted {} items from chest at {}",
                self.getId(), moved, chestPos.toShortString());
    }
}
