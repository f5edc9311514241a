/*
 * Defines one fixed personal gathering plan for each of the six ResourceType values. Each plan
 * holds a stage, an order index from 0 to 5 and a GatherGoal carrying its completion test, block
 * tags, scan height, mining trip and optional extra block test. Settlement and stockpile goals
 * copy a base plan's block tags, scan height, mining trip and extra block test, and substitute
 * their own id, label and completion test. byType scans ORDERED, so each ResourceType needs an
 * entry there or the lookup throws.
 */
package org.dalnozo.entity.system;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.level.block.Blocks;

import org.dalnozo.entity.GatherGoal;
import org.dalnozo.entity.OtherPlayerEntity;

/**
 * Resource ordering for individual survival, settlements and stockpiles.
 * The order mirrors material dependencies: settlement and stockpile goals
 * reuse the individual plans' block tags, scan height and mining trip.
 */
public final class ResourcePlans {
    private ResourcePlans() {
    }

    /**
     * Built with GatherGoal.stock and an item tag plus a fixed amount. It searches log blocks on a
     * surface trip.
     */
    public static final ResourcePlan PLANKS = new ResourcePlan(
            ResourceType.PLANKS, ResourcePlan.Stage.CORE, 0, GatherGoal.stock("personal_planks",
            ResourceType.PLANKS, "Stock Planks", ItemTags.PLANKS, 64,
            ImmutableList.of(BlockTags.LOGS), 4, MiningTripPlan.SURFACE));

    public static final ResourcePlan STONE = new ResourcePlan(
            ResourceType.STONE, ResourcePlan.Stage.CORE, 1, GatherGoal.stock("personal_stone",
            ResourceType.STONE, "Stock Stone", ItemTags.STONE_TOOL_MATERIALS, 16,
            ImmutableList.of(BlockTags.BASE_STONE_OVERWORLD), 10, MiningTripPlan.STONE));

    public static final ResourcePlan COAL = new ResourcePlan(
            ResourceType.COAL, ResourcePlan.Stage.CORE, 2, GatherGoal.stock("personal_coal",
            ResourceType.COAL, "Stock Coal", ItemTags.COALS, 8,
            ImmutableList.of(BlockTags.COAL_ORES), 10, MiningTripPlan.COAL));

    /**
     * Unlike the stock goals, this one completes through a predicate: it is done once the entity
     * reports no iron missing for tools. The value 10 sits in the slot read back later as
     * scanHeight().
     */
    public static final ResourcePlan IRON = new ResourcePlan(
            ResourceType.IRON, ResourcePlan.Stage.CORE, 3, new GatherGoal("personal_iron",
            ResourceType.IRON, "Stock Iron", entity -> entity.missingIronForTools() == 0,
            ImmutableList.of(BlockTags.IRON_ORES), 10, MiningTripPlan.STANDARD));

    /**
     * Done once no diamonds are missing for gear. It uses a deep mining trip and a scan height of
     * 12.
     */
    public static final ResourcePlan DIAMOND = new ResourcePlan(
            ResourceType.DIAMOND, ResourcePlan.Stage.CORE, 4, new GatherGoal("personal_diamond",
            ResourceType.DIAMOND, "Stock Diamond", entity -> entity.missingDiamondForGear() == 0,
            ImmutableList.of(BlockTags.DIAMOND_ORES), 12, MiningTripPlan.DEEP));

    /**
     * Optional stage. The goal is done at once for an entity that does not want a ranged kit, and
     * otherwise once it holds at least 3 flint. It has no block tags, so gravel is reached only
     * through the extra block test.
     */
    public static final ResourcePlan FLINT = new ResourcePlan(
            ResourceType.FLINT, ResourcePlan.Stage.OPTIONAL, 5, new GatherGoal("personal_flint",
            ResourceType.FLINT, "Stock Flint", entity -> !entity.wantsRangedKit()
            || entity.countItems(ResourceType.FLINT.predicate()) >= 3,
            ImmutableList.of(), 10, MiningTripPlan.STANDARD,
            state -> state.is(Blocks.GRAVEL)));

    /**
     * CORE and OPTIONAL split ORDERED between them, and ORDERED follows each plan's order index
     * from 0 to 5.
     */
    public static final List<ResourcePlan> CORE =
            List.of(PLANKS, STONE, COAL, IRON, DIAMOND);
    public static final List<ResourcePlan> OPTIONAL = List.of(FLINT);
    public static final List<ResourcePlan> ORDERED =
            List.of(PLANKS, STONE, COAL, IRON, DIAMOND, FLINT);

    /**
     * Completes when the entity holds at least target matching items. For IRON the id is
     * "settlement_iron" and the label "Stock Iron (settlement)".
     */
    public static GatherGoal settlementGoal(ResourceType resource, int target) {
        ResourcePlan base = byType(resource);
        return new GatherGoal("settlement_" + resource.id(), resource,
                "Stock " + title(resource.id()) + " (settlement)",
                entity -> entity.countItems(resource.predicate()) >= target,
                base.goal().blockTags(), base.goal().scanHeight(), base.goal().miningTrip(),
                base.goal().extraBlock());
    }

    /**
     * The caller supplies the completion test, and only the block search settings are inherited.
     * For COAL the id is "stockpile_coal" and the label "Stockpile Coal".
     */
    public static GatherGoal stockpileGoal(
            ResourceType resource,
            Predicate<OtherPlayerEntity> complete) {
        ResourcePlan base = byType(resource);
        return new GatherGoal("stockpile_" + resource.id(), resource,
                "Stockpile " + title(resource.id()), complete, base.goal().blockTags(),
                base.goal().scanHeight(), base.goal().miningTrip(), base.goal().extraBlock());
    }

    /**
     * Matches by enum identity and throws IllegalArgumentException instead of returning null for
     * an unmapped type.
     */
    public static ResourcePlan byType(ResourceType resource) {
        for (ResourcePlan plan : ORDERED) {
            if (plan.resource() == resource) {
                return plan;
            }
        }
        throw new IllegalArgumentException("No resource plan for " + resource);
    }

    /**
     * Uppercases only the first character, as in "iron" to "Iron". An empty string would throw,
     * since charAt(0) needs at least one character.
     */
    private static String title(String value) {
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }
}
