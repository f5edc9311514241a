/*
 * Runs a brain task that, in daylight, looks for a surface spot within 8 blocks of the HOME memory
 * and places one sapling from the entity's inventory there. checkExtraStartConditions does the
 * search and stores the result in spot. tick walks there through the Traveler and plants once
 * within reach, and stop clears spot. The stopped flag ends the task through canStillUse.
 * canStartAt holds a cooldown set after a failed search, a failed path or any arrival. isPlantable
 * runs during the search and again on arrival, so a spot that changed while walking is left alone.
 */
package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;
import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.dalnozo.ai.path.Traveler;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.evo.MacroAction;
import org.dalnozo.registry.ModMemories;
import org.slf4j.Logger;

/**
 * Daytime planting: walks to an open, sky-lit patch of dirt near {@code HOME} and sets a
 * sapling from the inventory there. Skips shelter blocks and spots next to existing
 * saplings or logs.
 */
public class PlantSaplingBehavior extends Behavior<OtherPlayerEntity> {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The search covers dx and dz from -8 to +8, so 17 × 17 = 289 columns around HOME.
     */
    private static final int PLANT_RADIUS = 8;
    /**
     * Neighbour check spans a 5 × 5 square at the same height, minus the centre, so 24 blocks per
     * candidate.
     */
    private static final int SPACING = 2;
    /**
     * Compared against sky light at the spot itself, so shaded or roofed cells below 8 are
     * rejected.
     */
    private static final int MIN_LIGHT = 8;
    /**
     * Squared eye-to-block-centre distance, 3 blocks, below which walking stops and planting
     * happens.
     */
    private static final double REACH_SQ = 3.0 * 3.0;
    /**
     * Arrival tolerance handed to the Traveler; the REACH_SQ check, not this, decides when
     * planting starts.
     */
    private static final double ACCEPT_SQ = 2.0;
    private static final int COOLDOWN = 400;          // 20s between attempts, win or lose
    private static final int MAX_DURATION = 600;

    /**
     * Game time before which the task will not start; 0 lets the first check through at once.
     */
    private long canStartAt = 0;
    private boolean stopped;
    /**
     * Set by checkExtraStartConditions, read by tick and plant, cleared by stop.
     */
    private BlockPos spot;

    public PlantSaplingBehavior() {
        // The task cannot start without a HOME, nor while a GATHER_TARGET is set.
        super(ImmutableMap.of(MemoryModuleType.HOME, MemoryStatus.VALUE_PRESENT,
                ModMemories.GATHER_TARGET.get(), MemoryStatus.VALUE_ABSENT), MAX_DURATION);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity self) {
        if (!self.intentAllows(MacroAction.PLANT)) return false;
        if (level.getGameTime() < canStartAt) return false;
        if (!level.isDay()) return false;
        if (self.wantsToBeHome() || self.isUnderground() || self.wantsToBuildShelter()
                || self.wantsToSleep()) return false;
        // All cheaper checks come first so the block scan only runs when a sapling could actually
        // be placed.
        if (self.countItems(s -> s.is(ItemTags.SAPLINGS)) == 0) return false;
        spot = findPlantSpot(level, self);
        // The cooldown is set only when the search finds nothing; a found spot starts the task
        // without touching canStartAt.
        if (spot == null) canStartAt = level.getGameTime() + COOLDOWN;
        return spot != null;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity self, long t) {
        // Ends when tick sets stopped, night falls or the entity wants to go home.
        return !stopped && spot != null && level.isDay() && !self.wantsToBeHome();
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity self, long t) {
        // The same instance is reused across runs, so the flag left by the previous run must be
        // cleared.
        stopped = false;
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity self, long t) {
        if (spot == null) { stopped = true; return; }
        // Beyond reach the destination is re-set and the Traveler advanced one step each tick
        // until it arrives or fails.
        if (self.getEyePosition().distanceToSqr(Vec3.atCenterOf(spot)) > REACH_SQ) {
            Traveler traveler = self.getTraveler();
            traveler.setDestination(spot, ACCEPT_SQ, false, false);
            if (traveler.tick(level) == Traveler.Status.FAILED) {
                // An unreachable spot also earns the cooldown, so the same search does not restart
                // next tick.
                canStartAt = level.getGameTime() + COOLDOWN;
                stopped = true;
            }
            return;
        }

        self.getTraveler().stop(level);
        self.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new BlockPosTracker(spot));
        plant(level, self);
        // The cooldown applies even when plant returned early because the spot no longer
        // qualified.
        canStartAt = level.getGameTime() + COOLDOWN;
        stopped = true;
    }

    @Override
    protected void stop(ServerLevel level, OtherPlayerEntity self, long t) {
        self.getTraveler().stop(level);
        self.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        spot = null;
    }

    /** Set the sapling, if the spot still qualifies the moment they arrive. */
    private void plant(ServerLevel level, OtherPlayerEntity self) {
        // The world may have changed since the search, so every rule is checked again here.
        if (!isPlantable(level, self, spot)) return;
        int slot = self.findItem(s -> s.is(ItemTags.SAPLINGS));
        if (slot < 0) return;
        ItemStack held = self.getInventory().getItem(slot);
        // Only block items can be placed; any other item matched by the tag leaves the spot
        // untouched.
        if (!(held.getItem() instanceof BlockItem blockItem)) return;
        level.setBlockAndUpdate(spot, blockItem.getBlock().defaultBlockState());
        held.shrink(1);
        // The slot is reset to ItemStack.EMPTY once the last sapling is used up.
        if (held.isEmpty()) self.getInventory().setItem(slot, ItemStack.EMPTY);
        self.swing(InteractionHand.MAIN_HAND);
        LOGGER.info("[#{}] PlantSaplingBehavior: planted {} at {}", self.getId(),
                blockItem.getBlock().getName().getString(), spot.toShortString());
    }

    /** First qualifying spot around HOME, or null - purely a search. */
    private static BlockPos findPlantSpot(ServerLevel level, OtherPlayerEntity self) {
        // A HOME in another dimension is treated as absent, so no search happens there.
        BlockPos home = self.getBrain().getMemory(MemoryModuleType.HOME)
                .filter(h -> h.dimension().equals(self.level().dimension()))
                .map(GlobalPos::pos).orElse(null);
        if (home == null) return null;
        // Scans row by row from the (-8, -8) corner and returns the first match, which is not
        // necessarily the nearest.
        for (int dx = -PLANT_RADIUS; dx <= PLANT_RADIUS; dx++) {
            for (int dz = -PLANT_RADIUS; dz <= PLANT_RADIUS; dz++) {
                int x = home.getX() + dx;
                int z = home.getZ() + dz;
                // The heightmap gives the first free cell above the highest motion-blocking
                // non-leaf block, so pos.below() is the ground being tested.
                BlockPos pos = new BlockPos(x, level.getHeight(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
                if (isPlantable(level, self, pos)) return pos;
            }
        }
        return null;
    }

    /** Every rule for "is this where a sapling should go". */
    private static boolean isPlantable(ServerLevel level, OtherPlayerEntity self, BlockPos pos) {
        if (self.isOwnShelterBlock(pos) || self.isProtectedByOtherShelter(pos)) return false;
        BlockState ground = level.getBlockState(pos.below());
        if (!ground.is(BlockTags.DIRT)) return false;
        // The spot must hold something replaceable such as air, so an existing block is never
        // overwritten.
        if (!level.getBlockState(pos).canBeReplaced()) return false;
        if (level.getBrightness(LightLayer.SKY, pos) < MIN_LIGHT) return false;
        // Keep clear of nearby saplings and logs.
        for (int dx = -SPACING; dx <= SPACING; dx++)
            for (int dz = -SPACING; dz <= SPACING; dz++) {
                // Only the same height level is checked, so a log one block above or below does
                // not block the spot.
                if (dx == 0 && dz == 0) continue;
                BlockState near = level.getBlockState(pos.offset(dx, 0, dz));
                if (near.is(BlockTags.SAPLINGS) || near.is(BlockTags.LOGS)) return false;
            }
        return true;
    }
}
