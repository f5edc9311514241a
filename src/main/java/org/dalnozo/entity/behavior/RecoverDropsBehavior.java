/*
 * Runs a brain task that claims a nearby death site, walks to it, collects the live item entities
 * around it into a private list and hands that list to Graves.place at the site. Starting claims
 * the site through DeathSites.claimNear. Delivery finishes it with DeathSites.finish, a failed
 * path gives it back with DeathSites.release, and stop releases it if it is not done. stop also
 * passes any still-held stacks to dropItem so an interrupted run keeps nothing. The finished flag
 * ends the task through canStillUse.
 */
package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.dalnozo.Config;
import org.dalnozo.ai.path.Traveler;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.social.DeathSites;
import org.dalnozo.social.Graves;

/**
 * Walks to a nearby death site, collects the item entities lying around it and places them
 * in a grave at the spot.
 */
public class RecoverDropsBehavior extends Behavior<OtherPlayerEntity> {

    private static final double SEARCH_RANGE = 48.0;
    /**
     * Compared against the entity's feet position, not its eyes.
     */
    private static final double AT_SITE_SQ = 3.0 * 3.0;
    private static final double GATHER_RANGE = 3.5;
    private static final double ACCEPT_SQ = 2.0;
    /**
     * Counts only consecutive ticks at the site with no drops; any drop found resets it.
     */
    private static final int IDLE_BEFORE_DONE = 60;   // 3s with no drops left = bury and go
    private static final int MAX_DURATION = 1500;

    private DeathSites.Site site;
    /**
     * Merged stacks waiting for the grave, capped at 27 entries.
     */
    private final List<ItemStack> recovered = new ArrayList<>();
    private int idleTicks;
    private boolean finished;

    public RecoverDropsBehavior() {
        // Only runs while there is no attack target.
        super(ImmutableMap.of(MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_ABSENT),
                MAX_DURATION);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity self) {
        if (!Config.gravesEnabled) return false;
        if (self.isHostile() || self.isMole() || self.isUnderground()) return false;
        // Only every 40th game tick tries a claim, so claimNear runs at most once per 40 ticks.
        if (level.getGameTime() % 40 != 0) return false;
        site = DeathSites.claimNear(level, self, SEARCH_RANGE);
        return site != null;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity self, long t) {
        return !finished && site != null;
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity self, long t) {
        finished = false;
        idleTicks = 0;
        recovered.clear();
        self.setRecovering(true);
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity self, long t) {
        if (self.position().distanceToSqr(Vec3.atCenterOf(site.pos)) > AT_SITE_SQ) {
            Traveler traveler = self.getTraveler();
            traveler.setDestination(site.pos, ACCEPT_SQ, false, false);
            if (traveler.tick(level) == Traveler.Status.FAILED) {
                DeathSites.release(site);   // unreachable site; give it up
                finished = true;
            }
            return;
        }

        self.getTraveler().stop(level);
        self.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new BlockPosTracker(site.pos));

        // The block's box inflated by 3.5 on every side gives an 8 × 8 × 8 search area.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class,
                new AABB(site.pos).inflate(GATHER_RANGE), Entity::isAlive);
        if (drops.isEmpty()) {
            idleTicks++;
        } else {
            idleTicks = 0;
            for (ItemEntity drop : drops) {
                // The cap counts entries, not items; merge adds at most one entry per drop, so 27
                // is never exceeded.
                if (recovered.size() >= 27) break;     // one chest's worth
                merge(drop.getItem().copy());
                // The entity is removed only after its stack has been copied into recovered.
                drop.discard();
            }
            if (t % 10 == 0) self.swing(InteractionHand.MAIN_HAND);
        }

        // Delivers after 60 empty ticks at the site, about 3 seconds, or once 27 entries are held.
        if (idleTicks >= IDLE_BEFORE_DONE || recovered.size() >= 27) {
            deliver(level, self);
            finished = true;
        }
    }

    /** Stack by item+components so matching pickups share one slot. */
    private void merge(ItemStack pickup) {
        // Fills matching stacks first. Example: 60 of a 64-stack item plus a pickup of 10 moves 4,
        // and the remaining 6 become a new entry.
        for (ItemStack stack : recovered) {
            if (ItemStack.isSameItemSameComponents(stack, pickup)) {
                int room = stack.getMaxStackSize() - stack.getCount();
                int moved = Math.min(room, pickup.getCount());
                stack.grow(moved);
                pickup.shrink(moved);
                if (pickup.isEmpty()) return;
            }
        }
        recovered.add(pickup);
    }

    private void deliver(ServerLevel level, OtherPlayerEntity self) {
        if (recovered.isEmpty()) {
            // With nothing collected, the site is finished without placing a grave.
            DeathSites.finish(site);    // nothing left to bury
            return;
        }
        Graves.place(level, site.pos, recovered, "Here lies", site.playerName,
                "your stuff, from", self.getGamertag());
        // Cleared so stop does not drop the same items again.
        recovered.clear();
        DeathSites.finish(site);
    }

    @Override
    protected void stop(ServerLevel level, OtherPlayerEntity self, long t) {
        self.setRecovering(false);
        self.getTraveler().stop(level);
        self.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        if (!recovered.isEmpty()) {          // interrupted: drop what was collected
            for (ItemStack stack : recovered) self.dropItem(stack);
            recovered.clear();
        }
        // Only sites not yet marked done are released.
        if (site != null && !site.done) DeathSites.release(site);
        site = null;
    }
}
