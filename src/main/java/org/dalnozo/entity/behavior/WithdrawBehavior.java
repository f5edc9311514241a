/*
 * Sends an NPC that has a home to a chest to withdraw items. It chooses one target per run in
 * priority order: a missing tool type, then the entity's store requests, then planks for shelter
 * or a build task. checkExtraStartConditions decides the chest position, matcher and count and
 * leaves them in fields. tick walks until the chest is in reach, then moves matching stacks into
 * the inventory in a single tick and ends the run. A failed path is reported to the entity's
 * attempt tracker, which sets the retry time; other endings wait the fixed cooldown.
 */
package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.dalnozo.Config;
import org.dalnozo.ai.path.Traveler;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.system.ActionAttemptTracker;
import org.dalnozo.entity.system.StoreRequest;
import org.dalnozo.registry.ModMemories;
import org.slf4j.Logger;

/**
 * Pull things out of a chest: a missing tool first, then anything the entity
 * wants from store, then - when shelter or a build task calls for them -
 * shared planks.
 *
 * Waits a cooldown after each trip before trying again.
 */
public class WithdrawBehavior extends Behavior<OtherPlayerEntity> {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final int MAX_DURATION = 1200;
    private static final int COOLDOWN = 300;
    /**
     * Reach is measured squared from the eye position to the chest's block center: 4.5 blocks, so
     * 20.25.
     */
    private static final double REACH_SQ = 4.5 * 4.5;
    private static final double ACCEPT_SQ = 2.0;

    /** Carrying fewer planks than this makes a build worth a trip to the chest. */
    private static final int LOW_PLANKS = 16;
    /** Minimum planks a chest must hold to be worth the trip. */
    private static final int MIN_TAKE = 8;
    private static final int TAKE_UP_TO = 64;
    /** How far to search for stored items. */
    private static final double STORE_RANGE = 48.0;

    private long canStartAt = 0;
    private boolean finished = false;
    private BlockPos chestPos = null;
    /** What this trip is fetching. Null means planks. */
    private Predicate<ItemStack> want = null;
    /**
     * Used when want is set; planks trips take up to TAKE_UP_TO.
     */
    private int wantCount = TAKE_UP_TO;

    public WithdrawBehavior() {
        // The behavior requires a remembered home and no gather target, and each run lasts at most
        // 1200 ticks.
        super(ImmutableMap.of(
                MemoryModuleType.HOME, MemoryStatus.VALUE_PRESENT,
                ModMemories.GATHER_TARGET.get(), MemoryStatus.VALUE_ABSENT), MAX_DURATION);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity entity) {
        if (level.getGameTime() < canStartAt || entity.isFarmWorkActive() || entity.isUnderground()
                || entity.wantsToSleep() || entity.wantsToBeHome()) return false;

        // Reset so that a matcher from the previous trip cannot carry over into this decision.
        want = null;

        // tools first
        Predicate<ItemStack> tool = missingTool(entity);
        if (tool != null) {
            // Tools are searched for in the entity's personal storage first, at any distance. If
            // none is found there, SettlementTasks is searched within STORE_RANGE. A single
            // matching item is enough, and only one is taken.
            chestPos = chestWith(level, entity, tool, 1, false);
            if (chestPos == null)
                chestPos = org.dalnozo.social.SettlementTasks.findStored(level, entity, tool, 1, STORE_RANGE);
            if (chestPos != null) {
                want = tool;
                wantCount = 1;
                return true;
            }
        }

        // then whatever the entity wants from store
        for (StoreRequest w : entity.wantedFromStore()) {
            // Requests are tried in the order wantedFromStore returns them. The first with at
            // least one matching item in accessible storage within STORE_RANGE wins, and the trip
            // takes up to its desired count.
            org.dalnozo.entity.system.StorageNetwork.Node node = org.dalnozo.entity.system.StorageNetwork.accessible(level, entity)
                    .findStored(w.matches(), 1, STORE_RANGE, ActionAttemptTracker.Action.WITHDRAW);
            chestPos = node == null ? null : node.pos();
            if (chestPos != null) {
                want = w.matches();
                wantCount = w.desiredCount();
                return true;
            }
        }

        // finally shared planks for building
        if (Config.tasksEnabled && entity.hasBand() && needsPlanks(entity)) {
            chestPos = chestWith(level, entity, s -> s.is(ItemTags.PLANKS), MIN_TAKE, true);
            if (chestPos != null) {
                want = s -> s.is(ItemTags.PLANKS);
                wantCount = TAKE_UP_TO;
                return true;
            }
        }
        // When there is nothing to fetch, the NPC waits COOLDOWN ticks before the next check.
        canStartAt = level.getGameTime() + COOLDOWN;
        return false;
    }

    /** Matcher for the first tool type the entity has none of; null if it has them all. */
    private static Predicate<ItemStack> missingTool(OtherPlayerEntity entity) {
        // Tool types are checked in this order. An entity lacking both an axe and a hoe fetches
        // the axe first, and a later check then finds the hoe missing.
        List<Class<?>> classes = List.of(PickaxeItem.class, AxeItem.class, SwordItem.class, ShovelItem.class, HoeItem.class);
        for (Class<?> c : classes)
            if (entity.countItems(s -> c.isInstance(s.getItem())) == 0)
                return s -> c.isInstance(s.getItem());
        return null;
    }

    /** True when carrying few planks and shelter or a non-field build task calls for them. */
    private static boolean needsPlanks(OtherPlayerEntity entity) {
        // Carrying 16 or more planks never triggers a trip, even with shelter or a build pending.
        if (entity.countItems(s -> s.is(ItemTags.PLANKS)) >= LOW_PLANKS) return false;
        if (entity.needsShelter()) return true;

        org.dalnozo.social.Settlements.Task t = entity.activeTask();
        // Build tasks whose what string is "field" do not call for planks.
        return t != null && t.type == org.dalnozo.social.Settlements.TaskType.BUILD
                && !t.what.equals("field");
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity entity, long time) {
        return !finished && chestPos != null && !entity.isFarmWorkActive() && !entity.wantsToBeHome();
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity entity, long time) {
        finished = false;
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity entity, long time) {
        if (entity.getEyePosition().distanceToSqr(Vec3.atCenterOf(chestPos)) > REACH_SQ) {
            Traveler traveler = entity.getTraveler();
            traveler.setDestination(chestPos, ACCEPT_SQ, false, false, false);
            if (traveler.tick(level) == Traveler.Status.FAILED) {
                // An unreachable chest is reported to the attempt tracker, and its decision
                // supplies the retry time instead of the fixed cooldown.
                ActionAttemptTracker.Decision decision = entity.noteActionFailure(
                        ActionAttemptTracker.Action.WITHDRAW, chestPos, COOLDOWN, "unreachable chest"
                );
                canStartAt = decision.retryAt();
                finished = true;
            }
            return;
        }
        entity.getTraveler().stop(level);
        entity.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new BlockPosTracker(chestPos));

        int took = 0;
        Predicate<ItemStack> take = want != null ? want : s -> s.is(ItemTags.PLANKS);
        int limit = want != null ? wantCount : TAKE_UP_TO;
        // Only a ChestBlockEntity is read. If the block at chestPos is anything else, nothing is
        // taken, but the trip still ends with the cooldown.
        if (level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
            // Slots are scanned in order until limit items are taken. Example: with limit 64 and
            // two slots of 40 planks, the scan takes 40 from the first and 24 from the second,
            // leaving 16 there.
            for (int i = 0; i < chest.getContainerSize() && took < limit; i++) {
                ItemStack st = chest.getItem(i);
                if (st.isEmpty() || !take.test(st)) continue;
                int n = Math.min(st.getCount(), limit - took);
                ItemStack taken = st.copyWithCount(n);
                // addItem returns what did not fit. If nothing fit, the inventory is full and the
                // scan stops rather than trying later slots.
                ItemStack rest = entity.getInventory().addItem(taken);
                int moved = n - rest.getCount();
                if (moved <= 0) break;
                st.shrink(moved);
                if (st.isEmpty()) chest.setItem(i, ItemStack.EMPTY);
                took += moved;
            }
            // Marks the chest changed so its altered contents are saved.
            chest.setChanged();
        }
        LOGGER.info("[#{}] WithdrawBehavior: took {} {} from {}", entity.getId(), took,
                want != null && wantCount == 1 ? "tool" : "planks", chestPos.toShortString());
        // Progress is recorded with the attempt tracker only when something was actually taken.
        if (took > 0) entity.markActionProgress(ActionAttemptTracker.Action.WITHDRAW, chestPos);
        canStartAt = level.getGameTime() + COOLDOWN;
        finished = true;
    }

    @Override
    protected void stop(ServerLevel level, OtherPlayerEntity entity, long time) {
        entity.getTraveler().stop(level);
        entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        chestPos = null;
    }

    /**
     * Looks for a node holding at least min matching items, with no distance limit. It searches
     * the accessible network when shared is true and the entity's personal network otherwise, and
     * returns the node's position or null.
     */
    private static BlockPos chestWith(ServerLevel level, OtherPlayerEntity entity, Predicate<ItemStack> pred, int min, boolean shared) {
        org.dalnozo.entity.system.StorageNetwork network = shared
                ? org.dalnozo.entity.system.StorageNetwork.accessible(level, entity)
                : org.dalnozo.entity.system.StorageNetwork.personal(level, entity);
        org.dalnozo.entity.system.StorageNetwork.Node node = network.findStored(pred, min, Double.MAX_VALUE, ActionAttemptTracker.Action.WITHDRAW);
        return node == null ? null : node.pos();
    }
}
