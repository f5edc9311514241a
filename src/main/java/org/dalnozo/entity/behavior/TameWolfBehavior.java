/*
 * Drives an NPC to tame a nearby wild wolf by feeding it bones. checkExtraStartConditions picks
 * the wolf and keeps it in a field that canStillUse, tick and stop then share. tick walks the NPC
 * to the wolf, then once a second spends one bone. The finished flag and the canStartAt cooldown
 * carry decisions from tick back to the continue and start checks.
 */
package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;
import com.mojang.logging.LogUtils;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.item.Items;

import org.dalnozo.ai.path.Traveler;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.event.WolfEvents;
import org.dalnozo.registry.ModMemories;
import org.dalnozo.social.NpcChat;
import org.slf4j.Logger;

/**
 * Tames a wild wolf with a bone. The wolf is picked from the
 * {@code NEAREST_VISIBLE_LIVING_ENTITIES} memory; the behavior stops once the
 * wolf is tamed or the bones run out.
 */
public class TameWolfBehavior extends Behavior<OtherPlayerEntity> {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final double SEE_RANGE_SQ = 16.0 * 16.0;
    private static final double REACH_SQ = 3.0 * 3.0;
    private static final int COOLDOWN = 400;
    private static final int MAX_WOLVES = 2;

    private long canStartAt = 0;
    private boolean finished = false;
    private Wolf wolf = null;

    public TameWolfBehavior() {
        // Runs only while the NPC has neither a gather target nor an attack target, and for at
        // most 600 ticks per run.
        super(ImmutableMap.of(
                ModMemories.GATHER_TARGET.get(), MemoryStatus.VALUE_ABSENT,
                MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_ABSENT), 600);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity entity) {
        if (!level.isDay() || entity.wantsToBeHome() || level.getGameTime() < canStartAt || entity.isHostile() || entity.isUnderground()) return false;
        if (entity.countItems(s -> s.getItem() == Items.BONE) == 0) return false;
        if (WolfEvents.wolvesOwnedBy(level, entity) >= MAX_WOLVES) return false;

        // Picks the closest remembered entity that is an untamed, non-angry wolf within 16 blocks
        // (256 squared). The result is null when the memory is absent or nothing qualifies.
        wolf = entity.getBrain().getMemory(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES)
                .flatMap(v -> v.findClosest(e -> e instanceof Wolf w && !w.isTame() && !w.isAngry()
                        && e.distanceToSqr(entity) <= SEE_RANGE_SQ))
                .map(e -> (Wolf) e)
                .orElse(null);
        // The cooldown is set only when the search fails, so a successful pick leaves canStartAt
        // untouched.
        if (wolf == null) canStartAt = level.getGameTime() + COOLDOWN;
        return wolf != null;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity entity, long time) {
        return !finished && level.isDay() && !entity.wantsToBeHome() && wolf != null && wolf.isAlive() && !wolf.isTame()
                && entity.countItems(s -> s.getItem() == Items.BONE) > 0;
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity entity, long time) {
        // The same instance is reused across runs, so a finished flag left true by the previous
        // run must be cleared here. Otherwise canStillUse would end the new run at once.
        finished = false;
        equipBone(entity);
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity entity, long time) {
        entity.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(wolf, true));

        // While out of the 3-block reach, the NPC re-aims at the wolf's current block each tick,
        // so a wandering wolf is followed. A failed path ends the run and arms the full cooldown.
        if (entity.distanceToSqr(wolf) > REACH_SQ) {
            Traveler traveler = entity.getTraveler();
            traveler.setDestination(wolf.blockPosition(), 2.0, false, false);
            if (traveler.tick(level) == Traveler.Status.FAILED) {
                canStartAt = level.getGameTime() + COOLDOWN;
                finished = true;
            }
            return;
        }

        entity.getTraveler().stop(level);
        if (time % 20 != 0) return;

        // one bone per second; each has a one in three chance to tame
        if (!equipBone(entity)) {
            finished = true;
            return;
        }

        entity.getMainHandItem().shrink(1);
        entity.swing(InteractionHand.MAIN_HAND);
        if (entity.getRandom().nextInt(3) == 0) {
            WolfEvents.tame(wolf, entity);
            LOGGER.info("[#{}] TameWolfBehavior: tamed a wolf at {}", entity.getId(), wolf.blockPosition().toShortString());
            NpcChat.say(level, entity, "good boy. you're with me now");
            finished = true;
        } else {
            level.broadcastEntityEvent(wolf, (byte) 6);
            LOGGER.info("[#{}] TameWolfBehavior: wolf refused bone at {} ({} bones left)", entity.getId(),
                    wolf.blockPosition().toShortString(),
                    entity.countItems(s -> s.getItem() == Items.BONE));
            // If the wolf refused and no bones are left, the run ends here instead of waiting for
            // canStillUse.
            if (entity.countItems(s -> s.getItem() == Items.BONE) == 0) finished = true;
        }
        // The short 40-tick value while still feeding only matters if the run is cut off by night,
        // the time limit or the home urge. After a tame, a failed equip or an empty bag, the full
        // 400 applies.
        canStartAt = level.getGameTime() + (finished ? COOLDOWN : 40);
    }

    /**
     * Returns true at once if the main hand already holds a bone. Otherwise it swaps the bag slot
     * that findItem reports into the main hand and confirms the swap, returning false when no bone
     * is carried. tick calls it before every throw, so an emptied main-hand stack is refilled from
     * the bag.
     */
    private static boolean equipBone(OtherPlayerEntity e) {
        if (e.getMainHandItem().getItem() == Items.BONE && !e.getMainHandItem().isEmpty()) return true;
        int slot = e.findItem(s -> s.getItem() == Items.BONE);
        if (slot < 0) return false;
        e.swapMainHandWithBag(slot);
        return e.getMainHandItem().getItem() == Items.BONE;
    }

    @Override
    protected void stop(ServerLevel level, OtherPlayerEntity entity, long time) {
        // Cleanup runs however the run ended. It puts the best weapon back in hand in place of the
        // bone and forgets the wolf, so the next start picks a fresh one.
        entity.getTraveler().stop(level);
        entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        entity.equipBestWeapon();
        wolf = null;
    }
}
