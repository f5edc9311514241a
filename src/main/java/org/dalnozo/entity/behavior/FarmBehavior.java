package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;
import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.dalnozo.ai.AiBudget;
import org.dalnozo.ai.path.Traveler;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.Personality;
import org.dalnozo.evo.MacroAction;
import org.dalnozo.registry.ModMemories;
import org.slf4j.Logger;

/**
 * Wheat farming around the bot's farm anchor: harvest ripe crops, plant seeds,
 * till soil, or cut grass for seeds. Farmers always farm; other bots only while
 * short of food. Needs a hoe.
 *
 * <p>Does exactly ONE block action per activation, then waits for a cooldown.</p>
 */
public class FarmBehavior extends Behavior<OtherPlayerEntity> {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Block scan radius around the farm anchor. */
    private static final int RADIUS = 6;
    /** Radius around home of the surface scan for seed grass. */
    private static final int SEED_RADIUS = 32;
    /** Minimum sky light above a block for it to be tilled. */
    private static final int MIN_LIGHT = 8;
    /** Seed grass is only sought in the field scan while the bag holds fewer
     *  than this many seeds. */
    private static final int SEED_KEEP = 16;

    /** Squared eye distance to the spot within which the action is performed. */
    private static final double REACH_SQ = 3.0 * 3.0;
    /** Acceptance distance handed to the traveler when walking to the spot. */
    private static final double ACCEPT_SQ = 2.0;
    /** Delay between farm cycles (~5 s). */
    private static final int COOLDOWN = 100;
    /** Absolute per-activation cap. */
    private static final int MAX_DURATION = 600;

    private enum Action { HARVEST, PLANT, TILL, SEED }

    /**
     * Game tick before which no new activation starts. It is pushed back after every action, after
     * a failed walk, and after an empty search.
     */
    private long canStartAt = 0;
    /**
     * Set after the single action or after a failed walk. canStillUse then ends the activation.
     */
    private boolean finished = false;
    /**
     * spot and action are chosen in checkExtraStartConditions, so they are ready when start runs.
     * stop clears them.
     */
    private BlockPos spot = null;
    private Action action = null;

    public FarmBehavior() {
        // Needs a settlement anchor (HOME) and no active gather target.
        super(ImmutableMap.of(
                MemoryModuleType.HOME, MemoryStatus.VALUE_PRESENT,
                ModMemories.GATHER_TARGET.get(), MemoryStatus.VALUE_ABSENT),
                MAX_DURATION);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity entity) {
        if (!entity.intentAllows(MacroAction.FARM)) return false;
        if (level.getGameTime() < canStartAt) return false;
        if (!level.isDay() || entity.wantsToBeHome() || entity.wantsToSleep()
                || entity.isUnderground() || entity.wantsToBuildShelter()) return false;
        // Non-farmers only farm while short of their food reserve.
        if (entity.getPersonality() != Personality.FARMER
                && entity.countItems(EatFoodBehavior::isGoodFood) >= entity.requiredMiningFoodReserve()) {
            return false;
        }
        if (entity.countItems(s -> s.getItem() instanceof HoeItem) == 0) return false;
        // If the shared scan budget refuses this tick, retry after 5 ticks instead of the full
        // cooldown.
        if (!AiBudget.tryScan(level.getGameTime())) {
            this.canStartAt = level.getGameTime() + 5;
            return false;
        }

        // Pick the next farm action; with nothing to do, back off for a cooldown.
        selectAction(level, entity);
        // With nothing to do, wait COOLDOWN (100) ticks before scanning the area again.
        if (spot == null) this.canStartAt = level.getGameTime() + COOLDOWN;
        return spot != null;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        return !finished && spot != null && level.isDay()
                && !entity.isUnderground() && !entity.isReturningToSurface()
                && !entity.wantsToBeHome();
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        this.finished = false;
        entity.setFarmWorkActive(true);
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        if (spot == null) { finished = true; return; }
        // REACH_SQ 9 means within 3 blocks of eye to block centre.
        if (entity.getEyePosition().distanceToSqr(Vec3.atCenterOf(spot)) > REACH_SQ) {
            Traveler traveler = entity.getTraveler();
            // The destination is set again on every tick while out of reach.
            traveler.setDestination(spot, ACCEPT_SQ, false, true);
            if (traveler.tick(level) == Traveler.Status.FAILED) {
                this.canStartAt = level.getGameTime() + COOLDOWN;
                this.finished = true;
            }
            return;
        }

        entity.getTraveler().stop(level);
        entity.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new BlockPosTracker(spot));
        // perform checks the block again, because it may have changed while the bot walked there.
        // The cooldown applies even if nothing is done.
        perform(level, entity);
        this.canStartAt = level.getGameTime() + COOLDOWN;
        this.finished = true;
    }

    @Override
    protected void stop(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        entity.setFarmWorkActive(false);
        entity.getTraveler().stop(level);
        entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        spot = null;
        action = null;
    }

    private void perform(ServerLevel level, OtherPlayerEntity entity) {
        // action is always set together with spot, so it is non-null here.
        switch (action) {
            case HARVEST -> {
                if (isMature(level.getBlockState(spot))) {
                    harvestIntoBag(level, entity, spot);
                    entity.swing(InteractionHand.MAIN_HAND);
                    LOGGER.info("[#{}] FarmBehavior: harvested wheat at {}", entity.getId(), spot.toShortString());
                }
            }
            case PLANT -> {
                // && short-circuits, so a seed is used only when the farmland and free space are
                // still there. The crop is placed only if exactly one seed was removed.
                if (level.getBlockState(spot.below()).is(Blocks.FARMLAND) && level.getBlockState(spot).canBeReplaced()
                        && entity.consumeItems(s -> s.getItem() == Items.WHEAT_SEEDS, 1) == 1) {
                    level.setBlockAndUpdate(spot, Blocks.WHEAT.defaultBlockState());
                    entity.swing(InteractionHand.MAIN_HAND);
                    LOGGER.info("[#{}] FarmBehavior: planted wheat at {}", entity.getId(), spot.toShortString());
                }
            }
            case TILL -> {
                if (isTillable(level, entity, spot)) {
                    // The hoe is moved into the main hand before tilling. Any other held item goes
                    // into the bag.
                    equipHoe(entity);
                    level.setBlockAndUpdate(spot, Blocks.FARMLAND.defaultBlockState());
                    entity.swing(InteractionHand.MAIN_HAND);
                    LOGGER.info("[#{}] FarmBehavior: tilled farmland at {}", entity.getId(), spot.toShortString());
                }
            }
            case SEED -> {
                if (level.getBlockState(spot).is(Blocks.SHORT_GRASS) || level.getBlockState(spot).is(Blocks.TALL_GRASS)
                        || level.getBlockState(spot).is(Blocks.FERN)) {
                    harvestIntoBag(level, entity, spot);
                    entity.swing(InteractionHand.MAIN_HAND);
                    LOGGER.info("[#{}] FarmBehavior: cut grass for seed at {}", entity.getId(), spot.toShortString());
                }
            }
            default -> {
            }
        }
    }

    /**
     * Break the block and put its drops straight into the bag; whatever does
     * not fit is dropped at the block.
     */
    private static void harvestIntoBag(ServerLevel level, OtherPlayerEntity entity, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Drops are worked out before the block is removed, using the tool in the main hand.
        List<ItemStack> drops = Block.getDrops(state, level, pos,
                level.getBlockEntity(pos), entity, entity.getMainHandItem());
        level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        level.levelEvent(2001, pos, Block.getId(state)); // the block-break particle burst
        for (ItemStack drop : drops) {
            // Each drop is copied before it goes into the bag. Anything that doesn't fit is
            // spawned at the block.
            ItemStack rest = entity.addItem(drop.copy());
            if (!rest.isEmpty()) Block.popResource(level, pos, rest);
        }
    }

    private static void equipHoe(OtherPlayerEntity entity) {
        if (entity.getMainHandItem().getItem() instanceof HoeItem) return;
        int slot = entity.findItem(s -> s.getItem() instanceof HoeItem);
        if (slot >= 0) entity.swapMainHandWithBag(slot);
    }

    private void selectAction(ServerLevel level, OtherPlayerEntity entity) {
        spot = null;
        action = null;
        BlockPos home = entity.farmAnchor();
        if (home == null) return;
        boolean hasSeeds = entity.countItems(s -> s.getItem() == Items.WHEAT_SEEDS) > 0;
        boolean wantSeeds = entity.countItems(s -> s.getItem() == Items.WHEAT_SEEDS) < SEED_KEEP;
        // Counts every farmland in the box. The count picks the till mode and is checked against
        // farmPlotCap.
        int farmland = 0;
        BlockPos origin = entity.blockPosition();
        // "Best" means nearest to the bot by squared distance, not nearest to the anchor.
        BlockPos bestHarvest = null, bestPlant = null, bestSeed = null, bestTillAdj = null, bestTillAny = null;
        double dH = Double.MAX_VALUE, dP = Double.MAX_VALUE, dS = Double.MAX_VALUE;
        double dTa = Double.MAX_VALUE, dTany = Double.MAX_VALUE;
        // Box of 13 × 5 × 13 = 845 blocks around the anchor, from 2 below to 2 above.
        for (BlockPos pos : BlockPos.betweenClosed(home.offset(-RADIUS, -2, -RADIUS), home.offset(RADIUS, 2, RADIUS))) {
            BlockState state = level.getBlockState(pos);
            if (state.is(Blocks.FARMLAND)) farmland++;
            double d = pos.distSqr(origin);
            // The else-if chain puts each block into one category only. A ripe crop is checked
            // first.
            if (isMature(state)) {
                // betweenClosed reuses one mutable position, so any kept position must be copied
                // with immutable().
                if (d < dH) { dH = d; bestHarvest = pos.immutable(); }
            } else if (hasSeeds && state.is(Blocks.FARMLAND)
                    && level.getBlockState(pos.above()).canBeReplaced()) {
                // Nearest free farmland gets planted.
                if (d < dP) { dP = d; bestPlant = pos.above().immutable(); }
            } else if (hasSeeds && isTillable(level, entity, pos)) {
                // Track the nearest tillable soil overall and the nearest one
                // next to existing farmland, so fields grow contiguously.
                if (d < dTany) { dTany = d; bestTillAny = pos.immutable(); }
                // Uses the same distance d as the overall till choice, but only for soil touching
                // farmland.
                if (hasFarmlandNeighbour(level, pos) && d < dTa) { dTa = d; bestTillAdj = pos.immutable(); }
            } else if (wantSeeds
                    && (state.is(Blocks.SHORT_GRASS) || state.is(Blocks.TALL_GRASS) || state.is(Blocks.FERN)) && d < dS) {
                dS = d; bestSeed = pos.immutable();
            }
        }
        // Nothing ripe near the farm anchor: also look for a harvest around the
        // bot's own home plot.
        BlockPos privatePlot = entity.homePos().orElse(null);
        // The second box is searched for ripe crops only, and is skipped when the home is the farm
        // anchor itself.
        if (bestHarvest == null && privatePlot != null && !privatePlot.equals(home)) {
            for (BlockPos pos : BlockPos.betweenClosed(
                    privatePlot.offset(-RADIUS, -2, -RADIUS), privatePlot.offset(RADIUS, 2, RADIUS))) {
                if (!isMature(level.getBlockState(pos))) continue;
                double d = pos.distSqr(origin);
                if (d < dH) { dH = d; bestHarvest = pos.immutable(); }
            }
        }

        // Field pass: with no seeds and no grass found nearby, scan the surface
        // within ±SEED_RADIUS of home for a grass tuft to cut.
        if (!hasSeeds && bestSeed == null) {
            // Checks 65 × 65 = 4225 surface columns around home.
            for (int dx = -SEED_RADIUS; dx <= SEED_RADIUS; dx++) {
                for (int dz = -SEED_RADIUS; dz <= SEED_RADIUS; dz++) {
                    int x = home.getX() + dx, z = home.getZ() + dz;
                    // Grass does not block motion, so a tuft sits exactly at the height this
                    // heightmap returns.
                    int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (state.is(Blocks.SHORT_GRASS) || state.is(Blocks.TALL_GRASS) || state.is(Blocks.FERN)) {
                        double d = pos.distSqr(origin);
                        // A new BlockPos is already immutable, so no copy is needed.
                        if (d < dS) { dS = d; bestSeed = pos; }
                    }
                }
            }
        }
        // Till target: once a field exists only soil next to it, otherwise any
        // tillable soil in range.
        BlockPos bestTill = farmland > 0 ? bestTillAdj : bestTillAny;
        // Order of choice: harvest, plant, cut grass when out of seeds, till while under the plot
        // cap, then any grass found.
        if (bestHarvest != null) { spot = bestHarvest; action = Action.HARVEST; }
        else if (bestPlant != null) { spot = bestPlant; action = Action.PLANT; }
        // Out of seeds: cut grass for seeds before tilling more ground.
        else if (!hasSeeds && bestSeed != null) { spot = bestSeed; action = Action.SEED; }
        else if (bestTill != null && farmland < entity.farmPlotCap()) { spot = bestTill; action = Action.TILL; }
        // Otherwise still cut grass for seeds if any was found.
        else if (bestSeed != null) { spot = bestSeed; action = Action.SEED; }
    }

    /** Whether any horizontal neighbour of this block is farmland. */
    private static boolean hasFarmlandNeighbour(ServerLevel level, BlockPos pos) {
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            if (level.getBlockState(pos.relative(dir)).is(Blocks.FARMLAND)) return true;
        }
        return false;
    }

    private static boolean isMature(BlockState state) {
        // Only a crop at its last growth stage counts as ripe.
        return state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state);
    }

    private static boolean isTillable(ServerLevel level, OtherPlayerEntity entity, BlockPos pos) {
        BlockState ground = level.getBlockState(pos);
        if (!ground.is(Blocks.GRASS_BLOCK) && !ground.is(Blocks.DIRT)) return false;
        BlockPos above = pos.above();
        // The block above must be replaceable, since a crop is planted there later.
        if (!level.getBlockState(above).canBeReplaced()) return false;
        // Skip spots with too little sky light.
        if (level.getBrightness(LightLayer.SKY, above) < MIN_LIGHT) return false;
        // Never till the bot's own shelter blocks or soil protected by another shelter.
        return !entity.isOwnShelterBlock(pos) && !entity.isProtectedByOtherShelter(pos);
    }

}
