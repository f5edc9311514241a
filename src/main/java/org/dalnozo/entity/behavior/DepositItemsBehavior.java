package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;
import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.dalnozo.ai.path.Traveler;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.system.ActionAttemptTracker;
import org.dalnozo.entity.system.InventoryPolicy;
import org.dalnozo.entity.system.StorageNetwork;
import org.dalnozo.evo.MacroAction;
import org.dalnozo.registry.ModMemories;
import org.slf4j.Logger;

/**
 * Drops surplus items into a chest of the accessible storage network once the NPC
 * has at most {@link #FREE_SLOTS_TRIGGER} free bag slots (or wants to deliver).
 */
public class DepositItemsBehavior extends Behavior<OtherPlayerEntity> {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Maximum run time in ticks. */
    private static final int MAX_DURATION = 1200;

    /** Cooldown in ticks after a successful deposit attempt. */
    private static final int COOLDOWN = 200;

    /** Reach sq (4.5^2). */
    private static final double REACH_SQ = 4.5 * 4.5;
    /** Distance sq at which the traveler counts the chest as reached. */
    private static final double ACCEPT_SQ = 2.0;

    /** Trigger when at most this many bag slots are free. */
    private static final int FREE_SLOTS_TRIGGER = 6;

    private long canStartAt = 0L;
    private boolean finished = false;

    public DepositItemsBehavior() {
        // Runs only with a HOME and no GATHER_TARGET, and is cut off after 1200 ticks.
        super(ImmutableMap.of(
                MemoryModuleType.HOME, MemoryStatus.VALUE_PRESENT,
                ModMemories.GATHER_TARGET.get(), MemoryStatus.VALUE_ABSENT
        ), MAX_DURATION);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity npc) {
        // Cheap state checks come first; the storage network is queried only after all of them
        // pass.
        if (!npc.intentAllows(MacroAction.DEPOSIT)) return false;
        if (level.getGameTime() < canStartAt) return false;
        if (npc.isReturningToSurface()) return false;
        if (npc.isUnderground() || npc.isBelowCoveredHomeLevel()) return false;
        // Building a shelter comes first unless the bag has no empty slot left.
        if (npc.wantsToBuildShelter() && !npc.hasNoEmptyInventorySlots()) return false;
        if (npc.wantsToSleep()) return false;
        // Depositing needs six or fewer free slots, or a pending delivery.
        if (freeSlots(npc) > FREE_SLOTS_TRIGGER && !npc.wantsToDeliver()) return false;
        if (!hasDepositables(npc)) return false;
        BlockPos chest = chestWithSpace(level, npc);
        if (chest == null) {
            // No chest with room: ask for more storage if the network has no capacity at all.
            StorageNetwork network = StorageNetwork.accessible(level, npc);
            if (!network.hasAnyCapacity()) {
                npc.requestStorageExpansion();
            }
            // The cooldown also applies when no chest has room, so the network is not rescanned
            // every tick.
            canStartAt = level.getGameTime() + COOLDOWN;
            return false;
        }
        return true;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity npc, long gameTime) {
        if (finished) return false;
        return !npc.isReturningToSurface() && !npc.isUnderground() && !npc.isBelowCoveredHomeLevel();
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity npc, long gameTime) {
        finished = false;
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity npc, long gameTime) {
        // Re-resolve the chest with space; if it vanished in the meantime, finish.
        BlockPos chest = chestWithSpace(level, npc);
        if (chest == null) {
            finished = true;
            return;
        }

        // Measured from the eyes to the chest center. ACCEPT_SQ of 2.0 stops the traveler within
        // about 1.41 blocks, well inside this 4.5-block reach.
        if (npc.getEyePosition().distanceToSqr(Vec3.atCenterOf(chest)) > REACH_SQ) {
            Traveler traveler = npc.getTraveler();
            traveler.setDestination(chest, ACCEPT_SQ, false, false, false);
            if (traveler.tick(level) == Traveler.Status.FAILED) {
                ActionAttemptTracker.Decision retry = npc.noteActionFailure(
                        ActionAttemptTracker.Action.DEPOSIT, chest, COOLDOWN, "unreachable chest");
                LOGGER.info("[#{}] DepositItemsBehavior: can't reach chest at {} (attempt {}, retry in {}t)",
                        npc.getId(), chest.toShortString(), retry.failures(), Math.max(0L, retry.retryAt() - level.getGameTime()));
                // The tracker's retry time replaces the fixed cooldown, so repeated failures at a
                // chest can push the next start later.
                canStartAt = retry.retryAt();
                finished = true;
            }
            return;
        }
        // One deposit per run: whatever was moved, the run ends with a cooldown.
        npc.getTraveler().stop(level);
        npc.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new BlockPosTracker(chest));
        deposit(level, npc, chest);
        npc.markActionProgress(ActionAttemptTracker.Action.DEPOSIT, chest);
        canStartAt = level.getGameTime() + COOLDOWN;
        finished = true;
    }

    @Override
    protected void stop(ServerLevel level, OtherPlayerEntity npc, long gameTime) {
        // Runs on every exit, including the 1200-tick timeout, so no leftover path keeps moving
        // the NPC.
        npc.getTraveler().stop(level);
        npc.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
    }

    /** Deposit target for the current surplus in the accessible storage network, or null. */
    private static BlockPos chestWithSpace(ServerLevel level, OtherPlayerEntity npc) {
        StorageNetwork.Node node = StorageNetwork.accessible(level, npc)
                .findDepositTarget(InventoryPolicy.surplus(npc));
        return node == null ? null : node.pos();
    }

    /** Move surplus into the target. No sort, no merge - the policy decides all. */
    private void deposit(ServerLevel level, OtherPlayerEntity npc, BlockPos chestPos) {
        if (!(level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest)) {
            finished = true;
            return;
        }
        int moved = 0;
        SimpleContainer inv = npc.getInventory();
        int fulfilled = 0;
        // Surplus lots name bag slots; a slot that is already empty is skipped.
        for (InventoryPolicy.Surplus lot : InventoryPolicy.surplus(npc)) {
            int slot = lot.slot();
            ItemStack stack = inv.getItem(slot);
            if (stack.isEmpty()) continue;
            // A copy is offered and the bag stack shrinks only by what the chest accepted, so a
            // partial insert leaves the rest in the bag.
            ItemStack transfer = stack.copyWithCount(lot.count());
            int accepted = StorageNetwork.insert(chest, transfer);
            if (accepted > 0) {
                // Checked before shrink, since a stack shrunk to zero reads as empty.
                if (npc.isStockTaskItem(stack)) fulfilled += accepted;
                stack.shrink(accepted);
                if (stack.isEmpty()) {
                    inv.setItem(slot, ItemStack.EMPTY);
                }
                moved += accepted;
            }
        }
        chest.setChanged();
        npc.swing(InteractionHand.MAIN_HAND);
        npc.recordBanked(moved);
        npc.reportDelivered(fulfilled);
        LOGGER.info("[#{}] DepositItemsBehavior: stored {} items in chest at {} ({} bag slots free)",
                npc.getId(), moved, chestPos.toShortString(), freeSlots(npc));
        // Still short on space with surplus left and no chest with room: request more storage now.
        if (freeSlots(npc) <= FREE_SLOTS_TRIGGER && hasDepositables(npc)
                && chestWithSpace(level, npc) == null) {
            // Raised right after the deposit instead of waiting for the next start check.
            npc.requestStorageExpansion();
        }
    }

    private static int freeSlots(OtherPlayerEntity npc) {
        return npc.inventorySnapshot().freeSlots();
    }

    private static boolean hasDepositables(OtherPlayerEntity npc) {
        return InventoryPolicy.hasSurplus(npc);
    }

}
