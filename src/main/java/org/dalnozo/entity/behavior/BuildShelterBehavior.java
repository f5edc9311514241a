/*
 * Builds a shelter around the NPC's HOME position one blueprint spot at a time, as a brain
 * Behavior that runs until the blueprint is satisfied, a spot fails or its wants stop holding.
 * Each tick does one of four things: continue walking toward a pending spot, wait out a short
 * delay after a placement, or ask nextSpot for the first unsatisfied spot and then place, till,
 * pave or break there. The fields for the progress timestamp, the placed count, the finished flag
 * and canStartAt are shared by tick, tickTravel, failSpot and placeBed. Failures go to the NPC's
 * attempt tracker and push back the next allowed start. Protected hooks let a subclass change the
 * start conditions, origin, spot order, facing and completion step while reusing this loop.
 */
package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;
import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.dalnozo.ai.BlockBreaker;
import org.dalnozo.ai.path.Traveler;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.system.ActionAttemptTracker;
import org.dalnozo.entity.system.ActionAttemptTracker.Action;
import org.dalnozo.evo.MacroAction;
import org.dalnozo.registry.ModMemories;
import org.slf4j.Logger;

public class BuildShelterBehavior extends Behavior<OtherPlayerEntity> {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Run time limit in ticks, handed to the base Behavior.
     */
    private static final int MAX_DURATION = 4800;
    /**
     * Cooldown in ticks given to the attempt tracker on each failure, and used directly by
     * placeBed when a bed's head cell cannot be broken.
     */
    private static final int COOLDOWN = 200;
    /**
     * Idle ticks after each successful placement before the next spot is picked.
     */
    private static final int PLACE_DELAY = 4;
    /**
     * 4.5 blocks squared, compared against the distance from the eye to the block centre.
     */
    private static final double REACH_SQ = 20.25;
    private static final float SPEED = 1.4F;

    private final BlockBreaker breaker = new BlockBreaker();
    /**
     * Game time before which the behaviour refuses to start. start does not reset it, so a
     * failure's retry time carries over into later runs.
     */
    protected long canStartAt = 0L;
    /**
     * Reset at start and on every placement or broken block. Once more than NO_PROGRESS_TICKS pass
     * without a reset, the current spot is failed.
     */
    private long lastProgressAt = 0L;
    private static final int NO_PROGRESS_TICKS = 1200;
    /**
     * Countdown set to PLACE_DELAY after a placement. While it is above zero, tick only holds the
     * NPC still.
     */
    private int placeDelay = 0;

    /**
     * Blocks placed in the current run, used only for logging.
     */
    protected int placed = 0;

    /**
     * Set when the run should end. canStillUse then returns false.
     */
    protected boolean finished = false;

    /**
     * Non-null while the NPC is walking toward a spot. In that state tick does nothing but drive
     * travel.
     */
    private BlockPos travelSpot;

    /**
     * Runs only with a HOME memory and no GATHER_TARGET memory.
     */
    public BuildShelterBehavior() {
        super(ImmutableMap.of(
                MemoryModuleType.HOME, MemoryStatus.VALUE_PRESENT,
                ModMemories.GATHER_TARGET.get(), MemoryStatus.VALUE_ABSENT),
                MAX_DURATION);
    }

    protected boolean wants(ServerLevel level, OtherPlayerEntity npc) {
        return !npc.isReturningToSurface() && !npc.isUnderground() && !npc.isBelowCoveredHomeLevel() && npc.wantsToBuildShelter();
    }

    /**
     * Once running, the behaviour continues while shelter is needed and, if the inventory holds no
     * planks, only while planksRemaining() is zero or less.
     */
    protected boolean stillWants(ServerLevel level, OtherPlayerEntity npc) {
        return !npc.isReturningToSurface()
                && !npc.isUnderground()
                && !npc.isBelowCoveredHomeLevel()
                && npc.needsShelter()
                && (npc.countItems(s -> s.is(ItemTags.PLANKS)) > 0 || npc.planksRemaining() <= 0);
    }

    /**
     * Uses only the HOME position and ignores its dimension. It returns null without HOME, and
     * tick then ends the run.
     */
    protected BlockPos origin(ServerLevel level, OtherPlayerEntity npc) {
        return npc.getBrain().getMemory(MemoryModuleType.HOME)
                .map(GlobalPos::pos).orElse(null);
    }

    protected ShelterBlueprint.Spot nextSpot(ServerLevel level, OtherPlayerEntity npc, BlockPos origin) {
        return ShelterBlueprint.firstUnsatisfied(level, npc, origin);
    }

    protected Direction facing(ServerLevel level, OtherPlayerEntity npc, BlockPos origin) {
        // Direction taken from the blueprint variant for this origin. tick also uses it to orient
        // the bed, furnace and chest.
        return ShelterBlueprint.variant(origin).door();
    }

    protected void onComplete(ServerLevel level, OtherPlayerEntity npc, BlockPos origin) {
        npc.invalidateShelterCheck();
        LOGGER.info("[#{}] BuildShelterBehavior: shelter complete at {} ({} blocks placed this run)",
                npc.getId(), origin.toShortString(), placed);
    }

    protected String label() {
        return "BuildShelterBehavior";
    }

    /** Whether spots cleared here may break cells protected as this very structure's own. */
    protected boolean clearsOwnProtectedCells() {
        return false;
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity npc) {
        // Checked in order: intent, then the retry time from earlier failures, then the subclass's
        // wants.
        if (!npc.intentAllows(MacroAction.BUILD)) return false;
        if (level.getGameTime() < canStartAt) return false;
        return wants(level, npc);
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity npc, long gameTime) {
        return !finished && stillWants(level, npc);
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity npc, long gameTime) {
        // Resets per-run state only. canStartAt is kept so failure cooldowns survive.
        finished = false;
        placeDelay = 0;
        placed = 0;
        lastProgressAt = gameTime;
        travelSpot = null;
        breaker.clear(level, npc);
        BlockPos origin = origin(level, npc);
        if (origin != null)
            LOGGER.info("[#{}] {}: building at {}", npc.getId(), label(), origin.toShortString());
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity npc, long gameTime) {
        BlockPos origin = origin(level, npc);
        if (origin == null) {
            finished = true;
            return;
        }

        // A pending approach takes the whole tick, so no spot is re-chosen until travel ends.
        if (travelSpot != null) {
            tickTravel(level, npc, gameTime);
            return;
        }

        if (placeDelay > 0) {
            placeDelay--;
            holdStill(npc);
            return;
        }

        ShelterBlueprint.Spot spot = nextSpot(level, npc, origin);
        // No unsatisfied spot means the structure is complete.
        if (spot == null) {
            finished = true;
            onComplete(level, npc, origin);
            return;
        }

        BlockPos pos = spot.pos();
        // The tracker has blocked this spot, so the next start waits for its retry time and the
        // run ends without recording another failure.
        if (npc.isActionBlocked(Action.BUILD, pos)) {
            canStartAt = npc.actionRetryAt(Action.BUILD, pos);
            finished = true;
            return;
        }
        // With NO_PROGRESS_TICKS = 1200, a start at tick 1000 with nothing placed or broken fails
        // the spot at tick 2201.
        if (gameTime - lastProgressAt > NO_PROGRESS_TICKS) {
            failSpot(level, npc, pos, "no progress for 1200t");
            npc.getTraveler().stop(level);
            return;
        }

        // The NPC stands inside a cell it must fill. It walks to the origin with tolerance 0 to
        // step out. Because the destination is not travelSpot, the reach shortcut in tickTravel
        // does not apply, and travel ends on ARRIVED or IDLE.
        if (spot.type() != ShelterBlueprint.SpotType.CLEAR && npc.getBoundingBox().intersects(new AABB(pos))) {
            Traveler traveler = npc.getTraveler();
            travelSpot = pos.immutable();
            traveler.setDestination(origin, 0.0, true, true);
            tickTravel(level, npc, gameTime);
            return;
        }

        if (npc.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) > REACH_SQ) {
            Traveler traveler = npc.getTraveler();
            // After at least one recorded failure at this spot, both flags are passed as true.
            boolean sticky = npc.actionFailures(Action.BUILD, pos) >= 1;
            travelSpot = pos.immutable();
            traveler.setDestination(pos, 4.0, sticky, sticky);
            tickTravel(level, npc, gameTime);
            return;
        }

        // In reach: stop both movement systems and face the block so the placement or break
        // happens in place.
        npc.getTraveler().stop(level);
        holdStill(npc);
        npc.getBrain().setMemory(MemoryModuleType.LOOK_TARGET,
                new BlockPosTracker(pos));

        BlockState current = level.getBlockState(pos);
        // Farmland and path convert the ground block itself, so they count as free even when it is
        // not replaceable. Other non-CLEAR spots need a replaceable block, and CLEAR spots always
        // go to the breaker.
        boolean soil = spot.type() == ShelterBlueprint.SpotType.FARMLAND
                || spot.type() == ShelterBlueprint.SpotType.PATH;
        boolean free = spot.type() != ShelterBlueprint.SpotType.CLEAR
                && (soil || current.canBeReplaced());
        if (free) {
            Direction door = facing(level, npc, origin);
            // This local shadows the field, which is why the counter below is written as
            // this.placed.
            boolean placed = switch (spot.type()) {
                case DOOR -> placeDoor(level, npc, pos, door);
                case BED -> placeBed(level, npc, pos, door);
                case TORCH -> placeFromBag(level, npc, pos, Items.TORCH, Blocks.TORCH.defaultBlockState());
                case TABLE -> placeFromBag(level, npc, pos, Items.CRAFTING_TABLE, Blocks.CRAFTING_TABLE.defaultBlockState());
                case FURNACE -> placeFromBag(level, npc, pos, Items.FURNACE,
                        Blocks.FURNACE.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, door));
                case CHEST -> placeFromBag(level, npc, pos, Items.CHEST,
                        Blocks.CHEST.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, door));
                case FARMLAND -> till(level, npc, pos);
                case PATH -> pave(level, npc, pos);
                case DOORWAY -> false;
                default -> placePlank(level, npc, pos);
            };
            // A missing item or wrong ground records no progress, so the same spot is retried each
            // tick until the no-progress check fails it.
            if (!placed) return;
            this.placed++;
            lastProgressAt = gameTime;
            npc.markActionProgress(Action.BUILD, pos);
            // With a delay of 4, the next spot is chosen on the fifth tick after this one.
            placeDelay = PLACE_DELAY;
        } else {
            // A shared structure's cells are protected from everyone, its own builder included,
            // so the builder says whether this spot belongs to the structure it is building.
            breaker.setTarget(level, npc, pos, clearsOwnProtectedCells());
            // Any result other than BROKE or UNBREAKABLE leaves the target set, so breaking
            // continues on the next tick.
            BlockBreaker.Result result = breaker.tick(level, npc);
            if (result == BlockBreaker.Result.BROKE) {
                lastProgressAt = gameTime;
                npc.markActionProgress(Action.BUILD, pos);
            } else if (result == BlockBreaker.Result.UNBREAKABLE) {
                failSpot(level, npc, pos, "indestructible obstruction");
            }
        }
    }

    /**
     * Travel counts as done only on ARRIVED or IDLE while on the ground, or, when the spot itself
     * is the goal, once the hand reaches it from the ground. While airborne it keeps ticking.
     */
    private void tickTravel(ServerLevel level, OtherPlayerEntity npc, long gameTime) {
        // The same stall limit applies while walking, so an endless approach also fails the spot.
        if (gameTime - lastProgressAt > NO_PROGRESS_TICKS) {
            failSpot(level, npc, travelSpot, "no build approach progress for 1200t");
            npc.getTraveler().stop(level);
            travelSpot = null;
            return;
        }
        // This shortcut only applies when the destination is the spot itself, which is the
        // out-of-reach case. It also needs the NPC on the ground so it does not try to build in
        // mid-air.
        if (travelSpot.equals(npc.getTraveler().destination()) && npc.onGround()
                && npc.getEyePosition().distanceToSqr(Vec3.atCenterOf(travelSpot)) <= REACH_SQ) {
            npc.getTraveler().stop(level);
            travelSpot = null;
            return;
        }
        // A FAILED status counts against the spot. ARRIVED or IDLE while airborne keeps travelSpot
        // set, so travel ticks again.
        Traveler.Status status = npc.getTraveler().tick(level);
        if (status == Traveler.Status.FAILED) {
            failSpot(level, npc, travelSpot, "cannot reach build position");
            travelSpot = null;
        } else if ((status == Traveler.Status.ARRIVED || status == Traveler.Status.IDLE) && npc.onGround()) {
            travelSpot = null;
        }
    }

    /**
     * Records the failure with COOLDOWN, copies the tracker's retry time into canStartAt and ends
     * the run. The logged remaining delay is clamped at zero.
     */
    private void failSpot(ServerLevel level, OtherPlayerEntity npc, BlockPos pos, String reason) {
        ActionAttemptTracker.Decision failure =
                npc.noteActionFailure(Action.BUILD, pos, COOLDOWN, reason);
        canStartAt = failure.retryAt();
        finished = true;
        LOGGER.info("[#{}] {}: {} at {} (attempt {}, retry in {}t{})",
                npc.getId(), label(), reason, pos.toShortString(),
                failure.failures(), Math.max(0L, failure.retryAt() - level.getGameTime()),
                failure.abandoned() ? ", abandoning target" : "");
    }

    /**
     * Clears breaking, travel and walk target on every exit path. The "paused" log is only written
     * when the run ended without finished being set.
     */
    @Override
    protected void stop(ServerLevel level, OtherPlayerEntity npc, long gameTime) {
        breaker.clear(level, npc);
        travelSpot = null;
        npc.getTraveler().stop(level);
        npc.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        npc.invalidateShelterCheck();
        if (!finished && placed > 0)
            LOGGER.info("[#{}] {}: paused after placing {} blocks", npc.getId(), label(), placed);
    }

    /**
     * Needs a shovel either held or in the inventory, and only turns grass or dirt into a path. A
     * non-air block above with no collision shape is destroyed with drops first. Durability is
     * taken from the held shovel if there is one, otherwise from the inventory stack.
     */
    private static boolean pave(ServerLevel level, OtherPlayerEntity npc, BlockPos pos) {
        int slot = npc.findItem(s -> s.getItem() instanceof ShovelItem);
        boolean held = npc.getMainHandItem().getItem() instanceof ShovelItem;
        if (slot < 0 && !held) return false;
        BlockState ground = level.getBlockState(pos);
        if (!ground.is(Blocks.GRASS_BLOCK) && !ground.is(Blocks.DIRT)) return false;
        BlockState above = level.getBlockState(pos.above());
        if (!above.isAir() && above.getCollisionShape(level, pos.above()).isEmpty())
            level.destroyBlock(pos.above(), true);
        level.setBlockAndUpdate(pos, Blocks.DIRT_PATH.defaultBlockState());
        npc.swing(InteractionHand.MAIN_HAND);
        ItemStack tool = held ? npc.getMainHandItem() : npc.getInventory().getItem(slot);
        tool.hurtAndBreak(1, npc, EquipmentSlot.MAINHAND);
        return true;
    }

    /**
     * Like pave, but with a hoe and farmland. The block above is only destroyed when it is not
     * replaceable and has no collision shape, so replaceable plants above stay.
     */
    private static boolean till(ServerLevel level, OtherPlayerEntity npc, BlockPos pos) {
        int slot = npc.findItem(s -> s.getItem() instanceof HoeItem);
        boolean held = npc.getMainHandItem().getItem() instanceof HoeItem;
        if (slot < 0 && !held) return false;
        BlockState ground = level.getBlockState(pos);
        if (!ground.is(Blocks.GRASS_BLOCK) && !ground.is(Blocks.DIRT)) return false;
        BlockState above = level.getBlockState(pos.above());
        if (!above.canBeReplaced() && above.getCollisionShape(level, pos.above()).isEmpty())
            level.destroyBlock(pos.above(), true);
        level.setBlockAndUpdate(pos, Blocks.FARMLAND.defaultBlockState());
        npc.swing(InteractionHand.MAIN_HAND);
        ItemStack tool = held ? npc.getMainHandItem() : npc.getInventory().getItem(slot);
        tool.hurtAndBreak(1, npc, EquipmentSlot.MAINHAND);
        return true;
    }

    /**
     * The item is consumed before placement. With none in the inventory nothing is placed and
     * false is returned.
     */
    private static boolean placeFromBag(ServerLevel level, OtherPlayerEntity npc, BlockPos pos,
                                        net.minecraft.world.item.Item item, BlockState state) {
        if (npc.consumeItems(s -> s.getItem() == item, 1) == 0) return false;
        level.setBlockAndUpdate(pos, state);
        npc.swing(InteractionHand.MAIN_HAND);
        return true;
    }

    /**
     * Places both halves, facing the door direction with a left hinge, closed and unpowered, then
     * consumes one door item.
     */
    private static boolean placeDoor(ServerLevel level, OtherPlayerEntity npc, BlockPos lower, Direction door) {
        int slot = npc.findItem(s -> s.is(ItemTags.DOORS) && s.getItem() instanceof BlockItem);
        if (slot < 0) return false;
        Block block = ((BlockItem) npc.getInventory().getItem(slot).getItem()).getBlock();
        if (!(block instanceof DoorBlock)) return false;
        BlockState base = block.defaultBlockState()
                .setValue(DoorBlock.FACING, door)
                .setValue(DoorBlock.HALF, net.minecraft.world.level.block.state.properties.DoubleBlockHalf.LOWER)
                .setValue(DoorBlock.HINGE, net.minecraft.world.level.block.state.properties.DoorHingeSide.LEFT)
                .setValue(DoorBlock.OPEN, false)
                .setValue(DoorBlock.POWERED, false);
        level.setBlock(lower, base, Block.UPDATE_ALL);
        level.setBlock(lower.above(), base.setValue(DoorBlock.HALF,
                net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
        npc.consumeItems(s -> s.is(ItemTags.DOORS), 1);
        npc.swing(InteractionHand.MAIN_HAND);
        return true;
    }

    /**
     * The foot goes at the spot and the head one block further from the door, so the bed faces
     * away from the door.
     */
    private boolean placeBed(ServerLevel level, OtherPlayerEntity npc, BlockPos foot, Direction door) {
        int slot = npc.findItem(s -> s.is(ItemTags.BEDS) && s.getItem() instanceof BlockItem);
        if (slot < 0) return false;
        Block block = ((BlockItem) npc.getInventory().getItem(slot).getItem()).getBlock();
        if (!(block instanceof BedBlock)) return false;
        Direction facing = door.getOpposite();
        BlockPos head = foot.relative(facing);
        BlockState headCurrent = level.getBlockState(head);
        // While the head cell is blocked, each call breaks toward it and returns false. If it
        // proves unbreakable, the run ends with a plain cooldown that is not recorded in the
        // tracker.
        if (!headCurrent.canBeReplaced()) {
            breaker.setTarget(level, npc, head);
            if (breaker.tick(level, npc) == BlockBreaker.Result.UNBREAKABLE) {
                canStartAt = level.getGameTime() + COOLDOWN;
                finished = true;
            }
            return false;
        }
        BlockState footState = block.defaultBlockState()
                .setValue(BedBlock.FACING, facing)
                .setValue(BedBlock.PART, BedPart.FOOT);
        level.setBlock(foot, footState, Block.UPDATE_ALL);
        level.setBlock(head, footState.setValue(BedBlock.PART, BedPart.HEAD), Block.UPDATE_ALL);
        npc.consumeItems(s -> s.is(ItemTags.BEDS), 1);
        npc.swing(InteractionHand.MAIN_HAND);
        return true;
    }

    /**
     * Places the block of the first plank stack found and removes one item from that stack. An
     * emptied stack is replaced with ItemStack.EMPTY in its slot.
     */
    private static boolean placePlank(ServerLevel level, OtherPlayerEntity npc, BlockPos pos) {
        int slot = npc.findItem(s -> s.is(ItemTags.PLANKS) && s.getItem() instanceof BlockItem);
        if (slot < 0) return false;
        ItemStack stack = npc.getInventory().getItem(slot);
        Block block = ((BlockItem) stack.getItem()).getBlock();
        level.setBlockAndUpdate(pos, block.defaultBlockState());
        stack.shrink(1);
        if (stack.isEmpty()) npc.getInventory().setItem(slot, ItemStack.EMPTY);
        npc.swing(InteractionHand.MAIN_HAND);
        return true;
    }

    /**
     * Halts vanilla navigation and drops the walk target so other behaviours do not move the NPC.
     */
    private static void holdStill(OtherPlayerEntity npc) {
        npc.getNavigation().stop();
        npc.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
    }
}
