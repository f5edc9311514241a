package org.dalnozo.entity;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.dalnozo.entity.system.MiningTripPlan;
import org.dalnozo.entity.system.ResourceType;

/**
 * A gathering goal: a resource the bot should collect until {@code satisfied} holds, found by scanning for
 * blocks in {@code blockTags} (or matching {@code extraBlock}) and planned through a {@link MiningTripPlan}.
 *
 * The seven-argument constructor copies {@code blockTags} with {@link List#copyOf} and uses no extra block test.
 */
public record GatherGoal(
        String id,
        ResourceType resource,
        String name,
        Predicate<OtherPlayerEntity> satisfied,
        List<TagKey<Block>> blockTags,
        int scanHeight,
        MiningTripPlan miningTrip,
        Predicate<BlockState> extraBlock) {

    /** Default lowest dig level. */
    public static final int DEFAULT_MIN_DIG_Y = 0;

    /** Extra block test that never matches. */
    private static final Predicate<BlockState> NO_EXTRA = s -> false;

    /**
     * Form without an extra block test.
     */
    public GatherGoal(String id, ResourceType resource, String name,
                      Predicate<OtherPlayerEntity> satisfied, List<TagKey<Block>> blockTags, int scanHeight,
                      MiningTripPlan miningTrip) {
        // List.copyOf makes an immutable copy and throws on a null list or null element. The
        // canonical constructor keeps whatever list it is given.
        this(id, resource, name, satisfied, List.copyOf(blockTags), scanHeight, miningTrip, NO_EXTRA);
    }

    /**
     * Builds a stock goal: satisfied once the bot holds at least {@code targetCount} items of {@code itemTag},
     * scaled by the bot's gather factor.
     */
    public static GatherGoal stock(String id, ResourceType resource, String name, TagKey<Item> itemTag,
                                   int targetCount, List<TagKey<Block>> blockTags, int scanHeight,
                                   MiningTripPlan miningTrip) {
        // The scaled target is rounded half up, e.g. 10 with factor 1.25 gives 12.5, rounded to
        // 13. A factor of 0 makes the goal satisfied at once. Items are recounted on every test.
        return new GatherGoal(id, resource, name,
                bot -> bot.countItems(s -> s.is(itemTag)) >= Math.round(targetCount * bot.gatherFactor()),
                blockTags, scanHeight, miningTrip);
    }

    public boolean isSatisfied(OtherPlayerEntity bot) {
        return satisfied.test(bot);
    }

    public boolean underground() {
        return miningTrip.underground();
    }

    /** Lowest Y this goal may dig down to — see {@link MiningTripPlan#minDigY()}. */
    public int minDigY() {
        return miningTrip.minDigY();
    }

    /** True when {@code state} is this goal's resource: in one of the block tags, or accepted by the extra
     *  block test. */
    public boolean matches(BlockState state) {
        // Tags are tried in order, and the extra test runs only when none match. With no tags and
        // NO_EXTRA, nothing matches.
        for (TagKey<Block> tag : blockTags) {
            if (state.is(tag)) {
                return true;
            }
        }
        return extraBlock.test(state);
    }
}
