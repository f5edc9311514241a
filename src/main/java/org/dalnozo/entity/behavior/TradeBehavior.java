/*
 * Lets two friendly NPCs barter goods from a fixed table when one holds more than a good's keep
 * while the other holds less than its need. checkExtraStartConditions finds a partner and stores
 * it in a field. tick walks to within 3 blocks, then performs the whole exchange in a single tick
 * and ends the run with a cooldown. Only the lower-id NPC of a pair starts a trade, and exchange
 * checks every good in both directions, so one run can move goods both ways.
 */
package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.dalnozo.ai.path.Traveler;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.Personality;
import org.dalnozo.evo.MacroAction;
import org.dalnozo.registry.ModMemories;
import org.slf4j.Logger;

/**
 * Two friendly NPCs swap goods on the spot when one has a surplus of
 * something the other needs. A merchant looks for partners farther away and
 * trades more often. Surplus is anything over a good's keep; the receiver only
 * takes while it holds less than the good's need.
 */
public class TradeBehavior extends Behavior<OtherPlayerEntity> {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final double REACH_SQ = 3.0 * 3.0;
    private static final double ACCEPT_SQ = 2.0;
    private static final int MAX_DURATION = 600;

    /**
     * Merchants search a box inflated by 24 blocks and retry after 200 ticks. Everyone else uses
     * 12 blocks and 600 ticks.
     */
    private static double findRange(OtherPlayerEntity e) {
        return e.getPersonality() == Personality.MERCHANT ? 24.0 : 12.0;
    }

    private static int cooldown(OtherPlayerEntity e) {
        return e.getPersonality() == Personality.MERCHANT ? 200 : 600;
    }

    /** {@code keep} = surplus floor; {@code need} = below this the receiver accepts; {@code max} = most moved per transfer. */
    private record Good(Predicate<ItemStack> match, int keep, int need, int max) {
    }

    // what traders barter over, and the stock each side keeps before it hands any away
    private static final List<Good> GOODS = List.of(
            new Good(EatFoodBehavior::isGoodFood, 8, 4, 8),
            new Good(s -> s.is(ItemTags.PLANKS), 64, 16, 32),
            new Good(s -> s.is(ItemTags.COALS), 32, 8, 16),
            new Good(s -> s.getItem() == Items.IRON_INGOT || s.getItem() == Items.RAW_IRON, 8, 2, 4),
            new Good(s -> s.getItem() == Items.TORCH, 32, 8, 16),
            new Good(s -> s.getItem() == Items.STRING, 6, 3, 3),
            new Good(s -> s.is(ItemTags.WOOL), 6, 3, 3),
            new Good(s -> s.getItem() == Items.FEATHER, 8, 4, 4),
            new Good(s -> s.getItem() == Items.FLINT, 8, 4, 4),
            new Good(s -> s.getItem() == Items.WHEAT, 12, 3, 6),
            new Good(s -> s.getItem() == Items.BONE, 4, 2, 2));

    private long canStartAt = 0;
    private boolean finished = false;
    private OtherPlayerEntity partner = null;

    public TradeBehavior() {
        super(ImmutableMap.of(
                ModMemories.GATHER_TARGET.get(), MemoryStatus.VALUE_ABSENT), MAX_DURATION);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity entity) {
        if (!entity.intentAllows(MacroAction.TRADE)) return false;
        if (!level.isDay() || entity.wantsToBeHome() || !entity.tradesGoods() || level.getGameTime() < canStartAt || entity.wantsToSleep()) return false;
        partner = findPartner(level, entity);
        // The cooldown is set only when no partner is found. A found partner stays in the field
        // for tick to walk to.
        if (partner == null) canStartAt = level.getGameTime() + cooldown(entity);
        return partner != null;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity entity, long time) {
        return !finished && partner != null && partner.isAlive() && level.isDay() && !entity.wantsToBeHome();
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity entity, long time) {
        // Clears the flag left by the previous run of this reused instance; otherwise canStillUse
        // would end the new run at once.
        finished = false;
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity entity, long time) {
        if (partner == null || !partner.isAlive()) {
            finished = true;
            return;
        }
        if (entity.distanceToSqr(partner) > REACH_SQ) {
            Traveler traveler = entity.getTraveler();
            // The NPC re-aims at the partner's current block each tick, since the partner may be
            // moving.
            traveler.setDestination(partner.blockPosition(), ACCEPT_SQ, false, false);
            if (traveler.tick(level) == Traveler.Status.FAILED) {
                canStartAt = level.getGameTime() + cooldown(entity);
                finished = true;
            }
            return;
        }
        entity.getTraveler().stop(level);
        entity.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(partner, true));
        // Trading happens once on arrival. The run then ends and the cooldown applies whether or
        // not anything moved.
        exchange(entity, partner);
        canStartAt = level.getGameTime() + cooldown(entity);
        finished = true;
    }

    @Override
    protected void stop(ServerLevel level, OtherPlayerEntity entity, long time) {
        entity.getTraveler().stop(level);
        entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        partner = null;
    }

    /** Closest friendly NPC in range with a higher id where a trade would help either side. */
    private static OtherPlayerEntity findPartner(ServerLevel level, OtherPlayerEntity entity) {
        OtherPlayerEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (OtherPlayerEntity other : level.getEntitiesOfClass(OtherPlayerEntity.class,
                entity.getBoundingBox().inflate(findRange(entity)))) {
            if (other == entity || !entity.isFriendlyTo(other)) continue;
            if (entity.getId() > other.getId()) continue; // initiate from the lower id only, then no collision
            // A candidate qualifies if either direction helps, since exchange runs transfers both
            // ways.
            if (!beneficial(entity, other) && !beneficial(other, entity)) continue;
            double d = entity.distanceToSqr(other);
            if (d < bestDist) {
                bestDist = d;
                best = other;
            }
        }
        return best;
    }

    /** True if `giver` has surplus of something `receiver` still needs. */
    private static boolean beneficial(OtherPlayerEntity giver, OtherPlayerEntity receiver) {
        // The loop stops at the first good that helps. For example, a giver with 40 coal and a
        // receiver with 5 qualifies, because 40 is above keep 32 and 5 is below need 8. A giver
        // with 10 coal fails the keep test.
        for (Good g : GOODS) {
            if (giver.countItems(g.match()) > g.keep() && receiver.countItems(g.match()) < g.need()) return true;
        }
        return false;
    }

    private void exchange(OtherPlayerEntity a, OtherPlayerEntity b) {
        int moved = 0;
        // For each good, a gives first and then b. Each transfer recounts both inventories, so b's
        // surplus is measured after it has received from a.
        for (Good g : GOODS) {
            moved += transfer(a, b, g);
            moved += transfer(b, a, g);
        }
        // Swinging and logging happen only when at least one item changed hands.
        if (moved > 0) {
            a.swing(InteractionHand.MAIN_HAND);
            b.swing(InteractionHand.MAIN_HAND);
            LOGGER.info("[#{}] TradeBehavior: traded {} items with #{}", a.getId(), moved, b.getId());
        }
    }

    /** Move up to `g.max()` of `giver`'s surplus of `g` to `receiver`. Returns the count moved. */
    private static int transfer(OtherPlayerEntity giver, OtherPlayerEntity receiver, Good g) {
        // Example for planks (keep 64, need 16, max 32): a giver with 100 has surplus 36, and a
        // receiver with 10 is below need, so want = min(32, 36) = 32. Need only gates whether the
        // receiver takes anything, so here it ends at 42, above need.
        int surplus = giver.countItems(g.match()) - g.keep();
        if (surplus <= 0 || receiver.countItems(g.match()) >= g.need()) return 0;
        int want = Math.min(g.max(), surplus);
        int moved = 0;
        while (moved < want) { // one matching slot per pass
            // Each pass takes at most want - moved from the slot findItem reports and offers a
            // copy to the receiver. The giver's stack shrinks only by what was accepted. When the
            // receiver's inventory is full, actual is 0 and the loop stops instead of retrying the
            // same slot.
            int slot = giver.findItem(g.match());
            if (slot < 0) break;
            ItemStack stack = giver.getInventory().getItem(slot);
            int take = Math.min(stack.getCount(), want - moved);
            ItemStack leftover = receiver.addItem(stack.copyWithCount(take));
            int actual = take - leftover.getCount();
            if (actual <= 0) break;
            stack.shrink(actual);
            // An emptied stack is replaced with ItemStack.EMPTY so the slot reads as empty.
            if (stack.isEmpty()) giver.getInventory().setItem(slot, ItemStack.EMPTY);
            moved += actual;
        }
        return moved;
    }
}
