/*
 * Runs one haul round trip per start for a worker assigned a HAUL task. The worker walks to the
 * task's origin chest, moves as much as its inventory will hold, and records each moved stack in
 * hauled. It then picks the nearest other chest with an empty slot and walks there. There it
 * deposits only inventory stacks that match hauled, up to the recorded counts. The per-run state
 * (stage, storePos, hauled, finished) is reset in start, and tick sets finished to end the run
 * through canStillUse.
 */
package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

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
import org.dalnozo.registry.ModMemories;
import org.dalnozo.social.Settlements;
import org.slf4j.Logger;

/**
 * Haul worker — empties a source chest and carries its contents to a store
 * chest. A shuttle, nothing more: just carries.
 *
 * Runs only when the worker is assigned to a live HAUL task. A round trip:
 *   TO_SOURCE — walk to the task's origin chest, take up to inventory's worth
 *               of everything, then walk to the store chest.
 *   TO_STORE  — deposit everything carried into the store chest.
 * If the source is unreachable/empty or no store chest has space, it stands
 * down for {@link #COOLDOWN}.
 */
public class HaulBehavior extends Behavior<OtherPlayerEntity> {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Squared eye-to-block-centre distance, 20.25 or a 4.5-block radius, within which the worker
     * stops walking and works the chest.
     */
    private static final double REACH_SQ = 4.5 * 4.5;
    /**
     * Squared arrival tolerance passed to the Traveler, about 1.41 blocks, well inside REACH_SQ so
     * a finished walk always lands within reach.
     */
    private static final double ACCEPT_SQ = 2.0;
    /**
     * Ticks added to game time in canStartAt after a failed path, an empty take or no store chest;
     * at twenty ticks per second this is ten seconds.
     */
    private static final int COOLDOWN = 200;

    /**
     * Game tick before which checkExtraStartConditions refuses; starting at 0 lets the first
     * attempt through.
     */
    private long canStartAt = 0;
    private Stage stage = Stage.TO_SOURCE;
    private BlockPos storePos = null;
    /**
     * Item and count taken at the source, later used to pick matching inventory stacks so other
     * belongings in the bag stay with the worker.
     */
    private final List<ItemStack> hauled = new ArrayList<>();
    /**
     * Set by tick to make canStillUse return false, which ends the run; start clears it.
     */
    private boolean finished = false;

    /** The current haul task assigned to this worker, if any. */
    private static Settlements.Task haulTask(OtherPlayerEntity entity) {
        Settlements.Task t = entity.activeTask();
        return (t != null && t.type == Settlements.TaskType.HAUL) ? t : null;
    }

    private enum Stage { TO_SOURCE, TO_STORE }

    public HaulBehavior() {
        // The brain starts this only while HOME is remembered and no GATHER_TARGET is set; 2400 is
        // the longest a run may last in ticks.
        super(ImmutableMap.of(
                MemoryModuleType.HOME, MemoryStatus.VALUE_PRESENT,
                ModMemories.GATHER_TARGET.get(), MemoryStatus.VALUE_ABSENT
        ), 2400);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity entity) {
        if (!level.isDay() || entity.wantsToBeHome() || entity.isFarmWorkActive()
                || level.getGameTime() < canStartAt || entity.isUnderground() || entity.wantsToSleep()) {
            return false;
        }
        Settlements.Task t = haulTask(entity);
        if (t == null) return false;
        // Only start if the source chest still has stuff to haul.
        return level.getBlockEntity(t.origin) instanceof ChestBlockEntity chest && !chest.isEmpty();
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity entity, long time) {
        // Checked each tick, so nightfall, farm work, wanting home or losing the task ends the
        // trip midway, and anything already taken stays in the inventory.
        return !finished && level.isDay() && !entity.isFarmWorkActive()
                && !entity.wantsToBeHome() && haulTask(entity) != null;
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity entity, long time) {
        finished = false;
        stage = Stage.TO_SOURCE;
        storePos = null;
        hauled.clear();
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity entity, long time) {
        Settlements.Task t = haulTask(entity);
        if (t == null) {
            // Task no longer assigned.
            finished = true;
            return;
        }
        // TO_SOURCE aims at the task origin, TO_STORE at the chest chosen after taking; a null
        // store position ends the run.
        BlockPos dest = (stage == Stage.TO_SOURCE) ? t.origin : storePos;
        if (dest == null) {
            finished = true;
            return;
        }

        Vec3 here = entity.getEyePosition();
        Vec3 there = Vec3.atCenterOf(dest);
        if (here.distanceToSqr(there) > REACH_SQ) {
            Traveler traveler = entity.getTraveler();
            traveler.setDestination(dest, ACCEPT_SQ, false, false);
            // Only FAILED ends the trip, with the cooldown; any other status keeps walking on the
            // next tick.
            if (traveler.tick(level) == Traveler.Status.FAILED) {
                canStartAt = level.getGameTime() + COOLDOWN;
                finished = true;
            }
            return;
        }
        // Within reach: halt the walk and face the chest before taking or depositing.
        entity.getTraveler().stop(level);
        entity.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new BlockPosTracker(dest));

        if (stage == Stage.TO_SOURCE) {
            // Take everything out of the source chest.
            int took = 0;
            // Example: a slot of 64 stone with room for 40 in the inventory gives rest 24, so
            // moved 40 is recorded in hauled and the slot keeps 24.
            if (level.getBlockEntity(dest) instanceof ChestBlockEntity chest) {
                for (int i = 0; i < chest.getContainerSize(); i++) {
                    ItemStack st = chest.getItem(i);
                    if (st.isEmpty()) continue;
                    ItemStack rest = entity.getInventory().addItem(st.copy());
                    int moved = st.getCount() - rest.getCount();
                    // The first stack the inventory cannot accept at all ends the scan, leaving
                    // later slots untouched.
                    if (moved <= 0) break; // pockets are full
                    hauled.add(st.copyWithCount(moved));
                    st.shrink(moved);
                    if (st.isEmpty()) chest.setItem(i, ItemStack.EMPTY);
                    took += moved;
                }
                // Marks the chest changed so the removed items are saved.
                chest.setChanged();
            }
            entity.swing(InteractionHand.MAIN_HAND);
            LOGGER.info("[#{}] HaulBehavior: took {} items from {}", entity.getId(), took, dest.toShortString());
            // Chosen from the worker's position beside the source, excluding the source itself.
            storePos = storeChest(level, entity, dest);
            if (took == 0 || storePos == null) {
                finished = true;
                canStartAt = level.getGameTime() + COOLDOWN;
                return;
            }
            stage = Stage.TO_STORE;
            return;
        }

        // TO_STORE: deposit everything into the store chest.
        int stored = 0;
        // Each hauled entry is paid out from matching inventory slots until its count is met.
        // Example: 40 stone carried as 30 and 10 in two slots takes 30, then 10.
        if (level.getBlockEntity(dest) instanceof ChestBlockEntity chest) {
            for (ItemStack h : hauled) {
                int remaining = h.getCount();
                // deposit from inventory, matching the items we carried.
                SimpleContainer bag = entity.getInventory();
                for (int slot = 0; slot < bag.getContainerSize() && remaining > 0; slot++) {
                    ItemStack s = bag.getItem(slot);
                    if (s.isEmpty() || !ItemStack.isSameItemSameComponents(s, h)) continue;
                    int n = Math.min(remaining, s.getCount());
                    ItemStack leftover = insert(chest, s.copyWithCount(n));
                    int moved = n - leftover.getCount();
                    // Zero moved means the chest took none of this item, so its remaining slots
                    // are skipped.
                    if (moved <= 0) break; // chest full
                    s.shrink(moved);
                    if (s.isEmpty()) bag.setItem(slot, ItemStack.EMPTY);
                    remaining -= moved;
                    stored += moved;
                }
            }
            chest.setChanged();
        }
        // Cleared after one deposit attempt whatever was stored; anything left over simply stays
        // in the inventory.
        hauled.clear();
        entity.swing(InteractionHand.MAIN_HAND);
        entity.recordBanked(stored);
        LOGGER.info("[#{}] HaulBehavior: stored {} items in {}", entity.getId(), stored, dest.toShortString());
        stage = Stage.TO_SOURCE;
        // One run is one round trip; the next start rechecks that the source still holds items.
        finished = true;
    }

    @Override
    protected void stop(ServerLevel level, OtherPlayerEntity entity, long time) {
        entity.getTraveler().stop(level);
        // Clears any walk target so other behaviours don't inherit this trip's movement.
        entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
    }

    /** Nearest shared (or home shelter) chest to deposit in, with free room, not the source chest. */
    private static BlockPos storeChest(ServerLevel level, OtherPlayerEntity entity, BlockPos source) {
        // Candidates are the worker's shared chests plus, with a home, the chest positions of its
        // shelter tier.
        List<BlockPos> candidates = new ArrayList<>(entity.sharedChests());
        BlockPos home = entity.homePos().orElse(null);
        if (home != null) candidates.addAll(ShelterBlueprint.chestPositions(home, entity.getShelterTier()));

        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        for (BlockPos pos : candidates) {
            if (pos.equals(source) || !(level.getBlockEntity(pos) instanceof ChestBlockEntity chest)) continue;
            boolean space = false;
            // A chest counts as having room only with a fully empty slot; partial stacks that
            // could still merge don't qualify.
            for (int i = 0; i < chest.getContainerSize(); i++) if (chest.getItem(i).isEmpty()) { space = true; break; }
            if (!space) continue;
            double d = pos.distSqr(entity.blockPosition());
            if (d < bestD) { bestD = d; best = pos.immutable(); }
        }
        return best;
    }

    /**
     * Returns the part of stack that did not fit. First it tops up matching partial stacks, then
     * it puts the whole remainder into the first empty slot. Example: 30 stone into a chest
     * holding 50 stone takes 14 and puts 16 in an empty slot.
     */
    private static ItemStack insert(ChestBlockEntity chest, ItemStack stack) {
        for (int i = 0; i < chest.getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack slot = chest.getItem(i);
            if (slot.isEmpty()) continue;
            if (ItemStack.isSameItemSameComponents(slot, stack)) {
                int move = Math.min(slot.getMaxStackSize() - slot.getCount(), stack.getCount());
                if (move > 0) { slot.grow(move); stack.shrink(move); }
            }
        }
        for (int i = 0; i < chest.getContainerSize() && !stack.isEmpty(); i++) {
            if (chest.getItem(i).isEmpty()) {
                chest.setItem(i, stack.copy());
                stack.setCount(0);
            }
        }
        return stack;
    }
}
