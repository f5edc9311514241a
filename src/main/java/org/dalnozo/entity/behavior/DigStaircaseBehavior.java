package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.Tags;

import org.dalnozo.ai.BlockBreaker;
import org.dalnozo.ai.MiningUtil;
import org.dalnozo.entity.GatherGoal;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.evo.MacroAction;
import org.dalnozo.registry.ModMemories;
import org.slf4j.Logger;

public class DigStaircaseBehavior extends Behavior<OtherPlayerEntity> {
	private static final Logger LOGGER = LogUtils.getLogger();

	private static final int MAX_STEPS = 20;
	/**
	 * 2 * 20 * 10 = 400 ticks, which is 20 seconds at 20 ticks per second. It is the full cooldown
	 * after a run stops or after all four headings fail.
	 */
	private static final int COOLDOWN = 2 * 20 * 10;
	/**
	 * 2400 ticks is two minutes. It is passed to Behavior as the run's maximum duration.
	 */
	private static final int MAX_DURATION = 2400;
	/** Ticks to pause on each new tread before queueing the next step. */
	private static final int STEP_LINGER = 20;
	/** Ticks to try walking back to the mine bottom before giving up on
	 * it and noting the entrance unreachable. */
	private static final int RETURN_TIMEOUT = 20 * 45;
	/**
	 * Set only when start() routes the settler back to a known mine. It is cleared when the bottom
	 * is reached, when the return times out and at the start of every run.
	 */
	private boolean returningToMine = false;
	/** Set once an ore has been handed off as GATHER_TARGET. Keeps
	 * canStillUse false so the run ends and the ore gets mined first. */
	private boolean handingOffOre = false;
	/** How close to home the bot may be before it has to walk out first. */
	private static final int MIN_HOME_DIST = 16;
	/** Give-up budget for walking out (~15s); then dig in place. */
	private static final int WALK_OUT_TIMEOUT = 300;
	/** Ticks to wait before retrying on a rotated heading. */
	private static final int ROTATE_COOLDOWN = 60;

	private final BlockBreaker breaker = new BlockBreaker();

	private long canStartAt = 0;
	private int steps = 0;

	// Turns clockwise whenever the forward tunnel hits something we can't
	// cross (lava, bedrock, ...), so consecutive failed runs sweep the four
	// cardinal faces instead of retrying the same wall.
	private Direction stairDir = null;
	/**
	 * Counts consecutive failed headings. A real step resets it, and so does the fourth abort.
	 * Neither start() nor stop() touches it, so the rotation carries over between runs.
	 */
	private int abortCount = 0;

	/** Blocks queued for mining, in order: head height ahead, feet height
	 * ahead, then the tread below. Empty = walk onto the tread. */
	private final List<BlockPos> mineQueue = new ArrayList<>();
	/** The next stairs tread — where the settler must stand after each step. */
	private BlockPos navTarget = null;
	/**
	 * 100 ticks (5 s) to reach each tread. It is counted per tread, from the moment navigation
	 * begins.
	 */
	private static final int NAV_TIMEOUT = 20 * 5;
	private boolean navigating = false;
	private int navTicks = 0;
	/** Paused on a freshly reached tread for STEP_LINGER ticks before digging
	 * forward. */
	private boolean lingeringAfterStep = false;
	private int stepLingerTicks = 0;
	/** Walking away from home before digging, or back to a known mine. */
	private boolean walkingOut = false;
	private BlockPos walkOutTarget = null;
	private int walkOutTicks = 0;

	public DigStaircaseBehavior() {
		// The run needs GATHER_TARGET to be absent. Setting that memory for an ore handoff
		// therefore also ends the run.
		super(ImmutableMap.of(
				ModMemories.GATHER_TARGET.get(), MemoryStatus.VALUE_ABSENT
		), MAX_DURATION);
	}

	@Override
	protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity entity) {
		// Mining is an explicit macro step that the intent has to allow.
		if (!entity.intentAllows(MacroAction.MINE)) {
			return false;
		}
		// The gate is set by stop(), by abortRun() and by a failed return to the mine.
		if (level.getGameTime() < this.canStartAt) {
			return false;
		}
		if (entity.getBrain().getMemory(ModMemories.GATHER_TARGET.get()).isPresent()) {
			return false;
		}
		if (entity.shouldReturnToSurface()) {
			return false;
		}
		if (entity.isMiningOnCooldown()) {
			return false;
		}
		// No digging while a shelter still needs building.
		if (entity.wantsToBuildShelter()) {
			return false;
		}
		// Stay home at night — no one sleeps in a mineshaft.
		if (entity.wantsToSleep()) {
			return false;
		}
		if (entity.wantsToBeHome()) {
			return false;
		}
		if (entity.isEvening()) {
			return false;
		}
		// At night, only dig when there's no bed and not far from home.
		if (!level.isDay() && entity.bedPos() != null) {
			return false;
		}
		// At night, a settler farther than 24 blocks from home (distSqr > 576) may not start.
		if (!level.isDay()
				&& entity.homePos().map(h -> h.distSqr(entity.blockPosition()) > 24.0 * 24.0).orElse(false)) {
			return false;
		}
		if (entity.wantsToRest()) {
			return false;
		}
		// Only dig while underground, or when prepared for a mining trip.
		if (!entity.isUnderground()
				&& !entity.isPreparedForMiningTrip()) {
			return false;
		}
		// No new runs while open surface goals remain.
		if (entity.wantsSurfaceWorkFirst()) {
			return false;
		}
		// Mining is localized: only within 64 blocks of the settlement
		// center (no limit without a center).
		BlockPos center = entity.settlementCenter();
		// 64 * 64 = 4096, compared against squared distance.
		if (center != null && center.distSqr(entity.blockPosition()) > 64.0 * 64.0) {
			return false;
		}
		// Already at or below the dig floor.
		if (entity.getBlockY() <= entity.activeMinDigY()) {
			return false;
		}

		GatherGoal g = entity.getFirstUnsatisfiedUndergroundGoal();
		return g != null && hasPickaxe(entity);
	}

	@Override
	protected boolean canStillUse(ServerLevel level, OtherPlayerEntity entity, long time) {
		// walkingOut keeps the run alive without a pickaxe while walking. Setting steps to
		// MAX_STEPS is how abortRun and a failed return end the run.
		return this.steps < MAX_STEPS
				&& !this.handingOffOre
				&& (hasPickaxe(entity) || this.walkingOut)
				// Stop at the dig floor.
				&& entity.getBlockY() > entity.activeMinDigY()
				&& entity.getBrain().getMemory(ModMemories.GATHER_TARGET.get()).isEmpty()
				&& !entity.wantsToBeHome()
				&& !entity.shouldReturnToSurface();
	}

	@Override
	protected void start(ServerLevel level, OtherPlayerEntity entity, long time) {
		// Per-run state is reset here. stairDir and abortCount are not, so a rotated heading
		// survives into the next run.
		this.steps = 0;
		this.navigating = false;
		this.navTarget = null;
		this.navTicks = 0;
		this.lingeringAfterStep = false;
		this.stepLingerTicks = 0;
		this.walkingOut = false;
		this.returningToMine = false;
		this.handingOffOre = false;
		this.walkOutTarget = null;
		this.walkOutTicks = 0;
		this.mineQueue.clear();
		this.breaker.clear(level, entity);
		BlockPos home = homePos(entity);
		BlockPos feet = entity.blockPosition();
		BlockPos entrance = entity.mineEntrance();
		// The known mine is only reused within 48 blocks horizontally (2304 squared), when its
		// bottom lies more than 2 above the dig floor, and when the entrance is not marked
		// unreachable.
		if (entrance != null
				&& entity.mineBottom() != null
				&& horizontalDistSq(feet, entrance) <= 48.0 * 48.0
				// A mine bottomed out near the dig floor is too shallow
				// to continue.
				&& entity.mineBottom().getY() > entity.activeMinDigY() + 2
				&& !entity.isUnreachable(entrance)) {
			// Already standing at the bottom: continue the staircase.
			if (horizontalDistSq(feet, entity.mineBottom()) <= 2.0
					&& feet.getY() <= entity.mineBottom().getY() + 1) {
				// A squared distance of at most 2 covers the bottom block and its eight horizontal
				// neighbours.
				beginStaircase(level, entity, home);
				return;
			}
			// Head for the bottom directly when close to its depth,
			// otherwise via the entrance.
			this.walkOutTarget = feet.getY() <= entity.mineBottom().getY() + 3
					? entity.mineBottom() : entrance;
			// When the settler is within 3 blocks above the bottom it walks straight there.
			// Otherwise it goes to the entrance first.
			this.walkingOut = true;
			this.returningToMine = true;
			LOGGER.info("[#{}] DigStaircaseBehavior: back to the mine at {} (bottom {})",
					entity.getId(), entrance.toShortString(),
					entity.mineBottom().toShortString());
			return;
		}
		// Never dig at home.
		if (home != null && horizontalDistSq(feet, home) < MIN_HOME_DIST * MIN_HOME_DIST) {
			Direction away = awayFromHome(entity, home);
			// The target is 20 blocks out from home along the away heading, at surface height.
			// Example: home (100, 64, 100) heading EAST gives x=120, z=100.
			int x = home.getX() + away.getStepX() * 20;
			int z = home.getZ() + away.getStepZ() * 20;
			this.walkOutTarget = new BlockPos(x, level.getHeight(
					Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
			this.walkingOut = true;
			LOGGER.info("[#{}] DigStaircaseBehavior: too close to home, walking out to {}",
					entity.getId(), this.walkOutTarget.toShortString());
			return;
		}
		beginStaircase(level, entity, home);
	}

	/** Settles the heading, remembers the entrance (under open sky only),
	 * and queues the first step. */
	private void beginStaircase(ServerLevel level, OtherPlayerEntity entity, BlockPos home) {
		// Resume the old heading only when standing at the mine bottom.
		BlockPos feet = entity.blockPosition();
		// This test is looser than start()'s (2 blocks, +2 in Y). So a settler that start() found
		// at the bottom also counts as resuming here, provided mineDir is set.
		boolean resuming = entity.mineBottom() != null
				&& entity.mineDir() != null
				&& horizontalDistSq(feet, entity.mineBottom()) <= 2.0 * 2.0
				&& feet.getY() <= entity.mineBottom().getY() + 2;
		this.stairDir = resuming
				? entity.mineDir()
				: home != null ? awayFromHome(entity, home) : cardinalFacing(entity);
		// Each abort turns the heading clockwise (see abortRun).
		for (int t = 0; t < this.abortCount; t++) {
			this.stairDir = this.stairDir.getClockWise();
		}
		// Only a fresh staircase started under open sky records a new entrance. Underground starts
		// leave the stored one as it is.
		if (!resuming && level.canSeeSky(feet.above())) {
			entity.setMineEntrance(feet, this.stairDir);
		}
		GatherGoal g = entity.getFirstUnsatisfiedUndergroundGoal();
		LOGGER.info("[#{}] DigStaircaseBehavior: {} heading {} (aborts={}) goal=\"{}\"",
				entity.getId(), entity.blockPosition().toShortString(),
				this.stairDir.getName(), this.abortCount,
				g != null ? g.name() : "?");
		this.queueStep(level, entity);
	}

	/** Gives up on the current heading: count an abort (rotating next
	 * time) and cool down — 60t for a rotated retry, the full 400t only
	 * after four failed headings. */
	private void abortRun(ServerLevel level, OtherPlayerEntity entity, String why) {
		// Makes canStillUse false, so the run ends on the next check.
		this.steps = MAX_STEPS;
		this.abortCount++;
		// This branch runs on the fourth consecutive abort, after every cardinal face has been
		// tried.
		if (this.abortCount >= 4) {
			LOGGER.info("[#{}] DigStaircaseBehavior: {} — all four headings failed, heading home (cooldown {}t)",
					entity.getId(), why, COOLDOWN);
			this.canStartAt = level.getGameTime() + COOLDOWN;
			entity.markUndergroundStalled();
			// This entrance is dead; the next run starts a fresh staircase.
			entity.setMineEntrance(null, null);
			this.abortCount = 0;
		} else {
			LOGGER.info("[#{}] DigStaircaseBehavior: {} — retrying rotated in {}t",
					entity.getId(), why, ROTATE_COOLDOWN);
			this.canStartAt = level.getGameTime() + ROTATE_COOLDOWN;
		}
	}

	@Override
	protected void tick(ServerLevel level, OtherPlayerEntity entity, long time) {
		// Progress is marked on every tick, including walking out and lingering.
		entity.markUndergroundProgress();
		if (this.walkingOut) {
			tickWalkOut(level, entity);
			return;
		}

		// Linger on the freshly reached tread for STEP_LINGER ticks before
		// queueing the next step.
		if (this.lingeringAfterStep) {
			this.stepLingerTicks++;
			if (this.stepLingerTicks >= STEP_LINGER) {
				this.lingeringAfterStep = false;
				this.stepLingerTicks = 0;
				// Light the step if it's dark, then queue the next one.
				placeTorchIfDark(level, entity);
				queueStep(level, entity);
			}
			return;
		}

		if (this.navigating) {
			tickNavigate(level, entity);
		} else {
			// The settler is held still while a block is being broken.
			entity.getNavigation().stop();
			entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
			// An empty queue means head, forward and tread are all cleared. Next the settler
			// checks footing, then walks onto the tread.
			if (this.mineQueue.isEmpty()) {
				if (!ensureTreadSupport(level, entity)) {
					return;
				}
				this.navigating = true;
				this.navTicks = 0;
				tickNavigate(level, entity);
			} else {
				tickMine(level, entity);
			}
		}
	}

	private void tickMine(ServerLevel level, OtherPlayerEntity entity) {
		// Only the front of the queue is worked, which keeps the order head, forward, tread.
		BlockPos target = this.mineQueue.get(0);
		BlockState state = level.getBlockState(target);
		// A target that is already air, for whatever reason, is just dropped from the queue.
		if (state.isAir()) {
			this.breaker.clear(level, entity);
			this.mineQueue.remove(0);
			return;
		}
		// Ore in the target block or next to it is handed off as a
		// GATHER_TARGET instead of being dug through.
		BlockPos ore = null;
		if (isOre(state)) {
			if (canHarvestOreAt(level, entity, target)) {
				ore = target;
			} else {
				abortRun(level, entity, "ore is protected or too hard at " + target.toShortString());
				return;
			}
		} else {
			ore = scanForWallOre(level, entity, target);
		}
		if (ore != null) {
			LOGGER.info("[#{}] DigStaircaseBehavior: found {} at {} → GATHER_TARGET",
					entity.getId(), level.getBlockState(ore).getBlock().getName().getString(), ore.toShortString());
			this.breaker.clear(level, entity);
			// Both this flag and the GATHER_TARGET memory make canStillUse false, so the run ends
			// and the ore gets mined.
			this.handingOffOre = true;
			// A short expiry: if the ore isn't mined within ten seconds
			// the task is abandoned and the staircase can move on.
			entity.getBrain().setMemoryWithExpiry(ModMemories.GATHER_TARGET.get(), ore, 200L);
			return;
		}
		this.breaker.setTarget(level, entity, target);
		// Any other result means the block is still being broken, so the same target is retried
		// next tick.
		switch (this.breaker.tick(level, entity)) {
			case BROKE -> {
				LOGGER.info("[#{}] DigStaircaseBehavior: broke {} at {} (step {})",
						entity.getId(),
						BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath(),
						target.toShortString(), this.steps + 1);
				this.mineQueue.remove(0);
			}
			case UNBREAKABLE -> abortRun(level, entity, "indestructible at " + target.toShortString());
			default -> {
			}
		}
	}

	private void tickWalkOut(ServerLevel level, OtherPlayerEntity entity) {
		this.walkOutTicks++;
		BlockPos home = homePos(entity);
		if (this.returningToMine) {
			BlockPos feet = entity.blockPosition();
			BlockPos bottom = entity.mineBottom();
			// This uses the same at-bottom tolerance as start().
			boolean atBottom = bottom != null
					&& horizontalDistSq(feet, bottom) <= 2.0
					&& feet.getY() <= bottom.getY() + 1;
			if (atBottom) {
				this.walkingOut = false;
				this.returningToMine = false;
				beginStaircase(level, entity, home);
			} else if (this.walkOutTicks > RETURN_TIMEOUT) {
				// Can't get back to the bottom: mark the entrance
				// unreachable so a later run starts fresh.
				LOGGER.info("[#{}] DigStaircaseBehavior: couldn't get back down the mine, starting fresh",
						entity.getId());
				// start() skips unreachable entrances, so the next run will not try this mine
				// again.
				entity.noteUnreachable(entity.mineEntrance());
				this.walkingOut = false;
				this.returningToMine = false;
				this.steps = MAX_STEPS;
				this.canStartAt = level.getGameTime() + ROTATE_COOLDOWN;
			} else {
				// Once the current target is reached, head for the
				// bottom proper.
				if (this.walkOutTarget != null
						&& horizontalDistSq(feet, this.walkOutTarget) <= 2.0
						&& bottom != null) {
					// Once the settler is within one block of the entrance, it retargets the
					// bottom.
					this.walkOutTarget = bottom;
				}
				BehaviorUtils.setWalkAndLookTargetMemories(
						entity, this.walkOutTarget, 1.4f, 1);
			}
			return;
		}
		// The walk-out ends once the settler is 16 blocks from home or 300 ticks have passed, and
		// digging starts either way.
		boolean farEnough = home == null || horizontalDistSq(entity.blockPosition(), home) >= MIN_HOME_DIST * MIN_HOME_DIST;
		if (farEnough || this.walkOutTicks > WALK_OUT_TIMEOUT) {
			this.walkingOut = false;
			beginStaircase(level, entity, home);
			return;
		}
		BehaviorUtils.setWalkAndLookTargetMemories(entity, this.walkOutTarget, 1.4f, 1);
	}

	private void tickNavigate(ServerLevel level, OtherPlayerEntity entity) {
		if (this.navTarget == null) {
			this.navigating = false;
			return;
		}
		if (++this.navTicks > NAV_TIMEOUT) {
			abortRun(level, entity, "couldn't step onto tread " + this.navTarget.toShortString() + " in " + NAV_TIMEOUT+"t");
			return;
		}
		BehaviorUtils.setWalkAndLookTargetMemories(entity, this.navTarget, 1.4f, 1);
		BlockPos ep = entity.blockPosition();
		int dx = ep.getX() - this.navTarget.getX();
		int dz = ep.getZ() - this.navTarget.getZ();
		// dx² + dz² ≤ 1 means on the tread or orthogonally next to it, at the tread's level or
		// below, so the block behind the tread does not count.
		if (dx * dx + dz * dz <= 1 && ep.getY() <= this.navTarget.getY()) {
			this.navigating = false;
			this.steps++;
			this.abortCount = 0; // a real step resets the heading rotation
			// The bottom and heading are stored on every step so a later run can resume here.
			entity.setMineBottom(ep, this.stairDir);
			LOGGER.info("[#{}] DigStaircaseBehavior: step {} at {}", entity.getId(),
					this.steps, ep.toShortString());
			// Pause on the new tread before queueing the next step.
			this.lingeringAfterStep = true;
			this.stepLingerTicks = 0;
		}
	}

	/** Queues the head, forward and tread blocks for the next step. Fluid
	 * at or under the tread aborts the run. */
	private void queueStep(ServerLevel level, OtherPlayerEntity entity) {
		BlockPos feet = entity.blockPosition();
		// Each step goes one block forward and one down. Example: feet (0, 64, 0) heading NORTH
		// gives head (0, 65, -1), fwd (0, 64, -1), tread (0, 63, -1). The settler's feet end up in
		// the tread block.
		BlockPos head = feet.above().relative(this.stairDir);
		BlockPos fwd = feet.relative(this.stairDir);
		BlockPos tread = feet.below().relative(this.stairDir);
		// Fluid in the tread or in the block it will stand on aborts the run before anything is
		// dug.
		if (level.getFluidState(tread).isEmpty() && level.getFluidState(tread.below()).isEmpty()) {
			this.mineQueue.clear();
			this.mineQueue.add(head);
			this.mineQueue.add(fwd);
			this.mineQueue.add(tread);
			this.navTarget = tread;
		} else {
			abortRun(level, entity, "fluid ahead at " + tread.toShortString());
		}
	}

	/** A cave can open directly under the planned tread. Patch the hole
	 * with filler before walking onto it; without filler, abort the run. */
	private boolean ensureTreadSupport(ServerLevel level, OtherPlayerEntity entity) {
		if (this.navTarget == null) {
			return true;
		}
		BlockPos below = this.navTarget.below();
		// The block under the tread must hold the settler once it steps down.
		if (MiningUtil.isStandable(level, below)) {
			return true;
		}
		if (MiningUtil.placeFiller(entity, level, below)) {
			entity.swing(InteractionHand.MAIN_HAND);
			LOGGER.info("[#{}] DigStaircaseBehavior: patched cave gap under tread at {}",
					entity.getId(), below.toShortString());
			return true;
		}
		abortRun(level, entity, "cave below tread at " + below.toShortString() + " and no filler");
		return false;
	}

	@Override
	protected void stop(ServerLevel level, OtherPlayerEntity entity, long time) {
		this.breaker.clear(level, entity);
		entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
		// Cool down, unless an ore handoff or a surface return is pending, or an abort or a failed
		// return has already set the gate.
		if (entity.getBrain().getMemory(ModMemories.GATHER_TARGET.get()).isEmpty()
				&& !entity.shouldReturnToSurface() && this.canStartAt <= time) {
			// The cooldown is skipped while a handoff or surface return is pending, so those can
			// restart promptly.
			this.canStartAt = time + COOLDOWN;
			LOGGER.info("[#{}] DigStaircaseBehavior: stopped at step {}, cooldown {}t",
					entity.getId(), this.steps, COOLDOWN);
		}
		this.steps = 0;
		this.navigating = false;
		this.navTarget = null;
		this.navTicks = 0;
		this.lingeringAfterStep = false;
		this.stepLingerTicks = 0;
		this.walkingOut = false;
		this.handingOffOre = false;
		this.walkOutTarget = null;
		this.walkOutTicks = 0;
		this.mineQueue.clear();
	}

	private static BlockPos homePos(OtherPlayerEntity entity) {
		return entity.getBrain().getMemory(MemoryModuleType.HOME)
				.map(GlobalPos::pos).orElse(null);
	}

	/**
	 * Y is ignored. The result is squared, so callers compare it against squared radii.
	 */
	private static double horizontalDistSq(BlockPos a, BlockPos b) {
		double dx = a.getX() - b.getX();
		double dz = a.getZ() - b.getZ();
		return dx * dx + dz * dz;
	}

	/** The cardinal direction pointing from home through the settler.
	 * Dominant axis wins. */
	private static Direction awayFromHome(OtherPlayerEntity entity, BlockPos home) {
		BlockPos feet = entity.blockPosition();
		int dx = feet.getX() - home.getX();
		int dz = feet.getZ() - home.getZ();
		if (dx == 0 && dz == 0) {
			return cardinalFacing(entity);
		}
		// Ties go to the X axis. Example: dx=3, dz=-3 gives EAST.
		return Math.abs(dx) >= Math.abs(dz)
				? (dx >= 0 ? Direction.EAST : Direction.WEST)
				: (dz >= 0 ? Direction.SOUTH : Direction.NORTH);
	}

	/** Last-resort heading from the entity's facing. */
	private static Direction cardinalFacing(OtherPlayerEntity entity) {
		// Normalises yaw into [0, 360). Example: -90 becomes 270, which maps to EAST.
		float yaw = ((entity.getYRot() % 360.0f) + 360.0f) % 360.0f;
		if (yaw < 45.0f || yaw >= 315.0f) return Direction.SOUTH;
		if (yaw < 135.0f) return Direction.WEST;
		if (yaw < 225.0f) return Direction.NORTH;
		return Direction.EAST;
	}

	/** Any block carrying the conventional ores tag. */
	private static boolean isOre(BlockState state) {
		return state.is(Tags.Blocks.ORES);
	}

	/** Searches the 3×3×3 neighbourhood around the block being mined for a
	 * harvestable ore and returns the one nearest the settler's feet, or
	 * null if there is none. */
	private static BlockPos scanForWallOre(ServerLevel level, OtherPlayerEntity entity, BlockPos center) {
		BlockPos feet = entity.blockPosition();
		BlockPos best = null;
		double bestDistSq = Double.MAX_VALUE;
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				for (int dz = -1; dz <= 1; dz++) {
					// 27 positions: the target block itself and its 26 neighbours.
					p.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
					if (isOre(level.getBlockState(p)) && canHarvestOreAt(level, entity, p)) {
						double d = p.distSqr(feet);
						if (d < bestDistSq) {
							bestDistSq = d;
							// p is reused on every iteration, so the winner is copied out.
							best = p.immutable();
						}
					}
				}
			}
		}
		return best;
	}

	/** An ore is worth a detour only if it isn't blacklisted, isn't inside
	 * another shelter, isn't next to lava or in fluid, and the best tool
	 * the settler carries (equipped here) gets its drops. */
	private static boolean canHarvestOreAt(ServerLevel level, OtherPlayerEntity entity, BlockPos pos) {
		if (entity.isGatherBlacklisted(pos)
				|| entity.isProtectedByOtherShelter(pos)
				|| MiningUtil.isLavaAdjacent(level, pos)
				|| !level.getFluidState(pos).isEmpty()) {
			return false;
		}
		BlockState state = level.getBlockState(pos);
		// This changes the main-hand item as a side effect, even when the check fails.
		entity.equipBestToolFor(state);
		return !state.requiresCorrectToolForDrops()
				|| entity.getMainHandItem().isCorrectToolForDrops(state);
	}

	/** True if a pickaxe is held or carried. */
	private static boolean hasPickaxe(OtherPlayerEntity entity) {
		// A pickaxe anywhere in the inventory counts, not only a held one.
		return entity.getItemBySlot(EquipmentSlot.MAINHAND).getItem() instanceof PickaxeItem
				|| entity.countItems(s -> s.getItem() instanceof PickaxeItem) > 0;
	}

	/** Places a torch at the settler's feet if the block light there is
	 * below 5. Skipped when the space isn't air, the block below has no
	 * sturdy top face, or no torch is carried. */
	private static void placeTorchIfDark(ServerLevel level, OtherPlayerEntity entity) {
		BlockPos feet = entity.blockPosition();
		if (level.getBrightness(LightLayer.BLOCK, feet) >= 5) {
			return;
		}
		if (!level.getBlockState(feet).isAir()) {
			return;
		}
		if (!level.getBlockState(feet.below()).isFaceSturdy(level, feet.below(), Direction.UP)) {
			return;
		}
		// A return of 0 means no torch was carried, so nothing is placed.
		if (entity.consumeItems(s -> s.getItem() == Items.TORCH, 1) == 0) {
			return;
		}
		level.setBlockAndUpdate(feet, Blocks.TORCH.defaultBlockState());
		entity.swing(InteractionHand.MAIN_HAND);
		LOGGER.info("[#{}] DigStaircaseBehavior: placed torch at {}", entity.getId(), feet.toShortString());
	}
}
