package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.dalnozo.ai.AiBudget;
import org.dalnozo.ai.MiningUtil;
import org.dalnozo.ai.path.Traveler;
import org.dalnozo.entity.GatherGoal;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.evo.MacroAction;
import org.dalnozo.registry.ModMemories;
import org.slf4j.Logger;

/**
 * Scans nearby for a block matching the current {@link GatherGoal} and stores it in
 * {@link ModMemories#GATHER_TARGET}. Runs only while that memory is absent. On failure it retries
 * after a delay rather than hammering the scan every few ticks.
 */
public class FindGatherTarget extends Behavior<OtherPlayerEntity> {
   private static final Logger LOGGER = LogUtils.getLogger();
   private static final int SCAN_RADIUS = 12;
   private static final int HEIGHT_LIMIT = 5;
   private static final int GATHER_TTL = 200;
   private static final int RETRY_DELAY = 60;
   private static final int MIN_HOME_DIST = 16;
   private static final int HOME_DEPTH_SAFE = 8;
   private long retryAt = 0L;
   private BlockPos travelTarget = null;
   private static final int MAX_REFINDS = 3;
   private BlockPos lastTarget = null;
   private BlockPos lastFindPos = null;
   private int refindCount = 0;

   /** How long to push on in one exploration direction before re-deciding. */
   private static final int EXPLORE_TICKS = 240;

   /** How close a learned knowledge source must be to be usable. */
   private static final double KNOWLEDGE_RANGE = 160.0;

   /** Knowledge range while the entity belongs to a settlement; also the settlement's reach. */
   private static final double KNOWLEDGE_RANGE_SETTLED = 96.0;

   private static final int ORE_RADIUS = 4;

   public FindGatherTarget() {
      // Runs only while GATHER_TARGET is absent. 600 is the run timeout in ticks, so a journey
      // started here is cut off after at most 600 ticks even if the traveler has not arrived.
      super(ImmutableMap.of(ModMemories.GATHER_TARGET.get(), MemoryStatus.VALUE_ABSENT), 600);
   }

   @Override
   protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity entity) {
      if (!entity.intentAllows(MacroAction.GATHER)) return false;
      GatherGoal current = entity.getCurrentGatherGoal();
      if (entity.isInventoryFull() || entity.isFarmWorkActive() || current == null) return false;
      if (current.underground() && entity.bestPickaxe().isEmpty()) return false;
      if (current.underground() && !entity.isUnderground() && !entity.isPreparedForMiningTrip()) return false;
      if (entity.isUnderground() && entity.shouldReturnToSurface()) return false;
      if (entity.isGatheringPaused()) return false;
      if (entity.wantsToBuildShelter() || entity.wantsToSleep() || entity.wantsToBeHome()) return false;
      if (level.getGameTime() < this.retryAt) return false;
      // Shared scan budget: when it's spent, try again in a few ticks.
      if (!AiBudget.tryScan(level.getGameTime())) {
         this.retryAt = level.getGameTime() + 5L;
         return false;
      }
      return true;
   }

   @Override
   protected void start(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
      this.travelTarget = null;
      GatherGoal goal = entity.getCurrentGatherGoal();
      if (goal == null) return;
      BlockPos origin = entity.blockPosition();
      // Underground goals keep clear of the area around home.
      BlockPos home = goal.underground()
            ? entity.getBrain().getMemory(MemoryModuleType.HOME).map(GlobalPos::pos).orElse(null)
            : null;
      int h = goal.scanHeight();

      // Underground, first look for exposed, mineable ore close by.
      BlockPos oreTarget = goal.underground() ? scanOres(level, origin, entity, home) : null;
      if (oreTarget != null) {
         LOGGER.info("[#{}] FindGatherTarget: ore in reach — {} at {}",
               entity.getId(),
               level.getBlockState(oreTarget).getBlock().getName().getString(),
               oreTarget.toShortString());
         // The ore shortcut bypasses the re-find guard and is not shared with others.
         entity.getBrain().setMemoryWithExpiry(ModMemories.GATHER_TARGET.get(), oreTarget, GATHER_TTL);
         return;
      }

      BlockPos target = findNearest(level, origin, goal, h, entity, home);
      if (target != null) {
         if (!goal.underground()) entity.markSurfaceGoalStalled(false);
         // Tight-loop guard: finding the same target from the same spot again means the entity
         // isn't actually moving toward it. Blacklist after 3 consecutive re-finds at the same origin.
         if (target.equals(this.lastTarget) && origin.equals(this.lastFindPos)) {
            if (++this.refindCount >= MAX_REFINDS) {
               LOGGER.info("[#{}] FindGatherTarget: re-found {} {}× without moving — pursuit is failing silently, blacklisting",
                     entity.getId(), target.toShortString(), this.refindCount);
               entity.blacklistGatherTarget(target);
               this.refindCount = 0;
               // Clearing lastTarget means the next find starts a fresh count. retryAt is left
               // untouched, so another scan may run as soon as the budget allows.
               this.lastTarget = null;
               return;
            }
         } else {
            this.lastTarget = target;
            this.lastFindPos = origin.immutable();
            this.refindCount = 1;
         }
         LOGGER.info("[#{}] FindGatherTarget: found {} at {} for goal \"{}\"",
               entity.getId(),
               level.getBlockState(target).getBlock().getName().getString(),
               target.toShortString(), goal.name());
         entity.getBrain().setMemoryWithExpiry(ModMemories.GATHER_TARGET.get(), target, GATHER_TTL);
         // Share the find.
         entity.shareKnowledge(goal.name(), target);
         return;
      }

      // Nothing within scan range. Before wandering, check the entity's own per-type ore memory,
      // then what it has learned. Walking to a known spot is how discovery compounds.
      //
      // At night with a claimed home, stay local: skip both.
      boolean atRisk = !level.isDay() && entity.hasHomeClaimed();
      // At night with a claimed home, neither recall source is consulted, so the entity falls
      // through to the plain retry.
      BlockPos known = atRisk ? null : entity.recallOre(goal.name(), origin, KNOWLEDGE_RANGE);
      if (known == null && !atRisk) {
         known = entity.recallKnowledge(goal.name(), origin,
               entity.settlementCenter() != null ? KNOWLEDGE_RANGE_SETTLED : KNOWLEDGE_RANGE);
      }
      // Never send the entity towards a recalled spot too far from its settlement's center.
      BlockPos center = entity.settlementCenter();
      // This applies to recalled ores and learned knowledge alike. 96² = 9216, so a spot 100
      // blocks from the center is dropped.
      if (known != null && center != null
            && known.distSqr(center) > KNOWLEDGE_RANGE_SETTLED * KNOWLEDGE_RANGE_SETTLED) {
         known = null;
      }
      // 144 is 12², matching SCAN_RADIUS, so change the two together. distSqr also counts height,
      // so a spot 12 blocks off on a slant counts as already scanned.
      if (known == null || known.distSqr(origin) <= 144.0 /* within 12 blocks of where we stand */) {
         // The spot lies within scan range and came up empty: forget it, or it would keep
         // drawing us back to the same patch.
         if (known != null) {
            entity.forgetKnowledge(goal.name(), known);
            entity.forgetOre(goal.name(), known);
            this.lastKnown = null;
         }
      } else if (known != null) {
         if (!goal.underground()) entity.markSurfaceGoalStalled(false);
         // One heading per spot, not one per failed scan: a second failure for the same spot
         // falls through to the normal retry.
         if (!known.equals(this.lastKnown)) {
            this.lastKnown = known.immutable();
            LOGGER.info("[#{}] FindGatherTarget: nothing near for \"{}\", heading to known spot {}",
                  entity.getId(), goal.name(), known.toShortString());
            // 36 = 6², so arrival counts once within 6 blocks of the spot.
            this.beginTravel(entity, known.immutable(), 36.0 /* stop once within 6 blocks */);
            this.retryAt = gameTime + KNOWLEDGE_WALK_TICKS;  // re-look once it's arrived
            return;
         }
         this.lastKnown = null;
      }

      LOGGER.info("[#{}] FindGatherTarget: no target found for goal \"{}\" within r={}, retrying in {}t",
            entity.getId(), goal.name(), SCAN_RADIUS, RETRY_DELAY);
      if (!goal.underground()) entity.markSurfaceGoalStalled(true);
      // Surface hunters wander out to unscanned land by day; miners don't.
      if (!goal.underground() && level.isDay() && !entity.isUnderground()) {
         BlockPos explore = explorePoint(level, entity, origin);
         LOGGER.info("[#{}] FindGatherTarget: nothing near or known for \"{}\" — exploring toward {}",
               entity.getId(), goal.name(), explore.toShortString());
         // 16 = 4², so arrival counts once within 4 blocks of the explore point.
         this.beginTravel(entity, explore, 16.0);
         this.retryAt = gameTime + EXPLORE_TICKS;
         return;
      }
      this.retryAt = gameTime + RETRY_DELAY;
   }

   @Override
   protected boolean canStillUse(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
      // The behaviour continues only while travelling. A start that set a gather target, or only a
      // retry delay, leaves travelTarget null and is stopped on the next check.
      return this.travelTarget != null
            && !entity.isFarmWorkActive()
            && entity.getCurrentGatherGoal() != null
            && !entity.isInventoryFull()
            && !entity.wantsToBuildShelter()
            && !entity.wantsToSleep()
            && !entity.wantsToBeHome();
   }

   @Override
   protected void tick(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
      if (this.travelTarget == null) return;
      Traveler.Status status = entity.getTraveler().tick(level);
      if (status == Traveler.Status.ARRIVED || status == Traveler.Status.FAILED) {
         // Re-pick soon rather than walking blindly in one direction for the whole explore window.
         this.retryAt = Math.min(this.retryAt, gameTime + RETRY_DELAY);
         this.travelTarget = null;
      }
   }

   @Override
   protected void stop(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
      // Returning control to other behaviours: release the navigator so it cannot carry on walking.
      if (this.travelTarget != null) entity.getTraveler().stop(level);
      this.travelTarget = null;
      // WALK_TARGET is erased on every stop, including after a start that only stored a gather
      // target.
      entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
   }

   private void beginTravel(OtherPlayerEntity entity, BlockPos target, double acceptDistSq) {
      this.travelTarget = target.immutable();
      entity.getTraveler().setDestination(this.travelTarget, acceptDistSq, true, true);
   }

   /**
    * Pick one point to explore toward: outward from home, or a random heading, kept on dry,
    * reachable ground within the settlement's reach.
    */
   private static BlockPos explorePoint(ServerLevel level, OtherPlayerEntity entity, BlockPos origin) {
      RandomSource rnd = entity.getRandom();
      BlockPos home = entity.homePos().orElse(null);
      // Go *past* what is already scanned. Sampling closer just re-scans ground that came
      // up empty against the same scan radius.
      for (int attempt = 0; attempt < 6; attempt++) {
         double angle = rnd.nextDouble() * Math.PI * 2.0;
         if (home != null && attempt < 3) {
            // Bias the first tries away from home, so a stall pushes the worker outward for real
            // instead of jittering it back and forth across the same ground.
            angle = Math.atan2(origin.getZ() - home.getZ(), origin.getX() - home.getX())
                  + (rnd.nextDouble() - 0.5) * Math.PI;
         }
         // 24 to 40 blocks lies beyond SCAN_RADIUS (12), so the sample falls outside the last
         // scan. For example, angle 0 and dist 30 give an offset of (30, 0, 0).
         int dist = 24 + rnd.nextInt(17);  // 24-40 blocks
         BlockPos p = origin.offset((int) Math.round(Math.cos(angle) * dist), 0,
               (int) Math.round(Math.sin(angle) * dist));
         // Snaps to the top of the column, ignoring leaves; p.below() is then the block it would
         // stand on.
         p = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p);
         if (level.getFluidState(p.below()).isEmpty() && !entity.isUnreachable(p)) {
            BlockPos center = entity.settlementCenter();
            // Too far from the settlement center: try another heading.
            if (center != null && center.distSqr(p) > KNOWLEDGE_RANGE_SETTLED * KNOWLEDGE_RANGE_SETTLED) continue;
            return p;
         }
      }
      // Every sample is wet, unreachable or too far out — head for home, then any nearby column.
      BlockPos anchor = entity.homePos().orElse(entity.settlementCenter());
      if (anchor != null) {
         BlockPos p = anchor.offset(rnd.nextInt(17) - 8, 0, rnd.nextInt(17) - 8);
         return level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p);
      }
      BlockPos p = origin.offset(rnd.nextInt(33) - 16, 0, rnd.nextInt(33) - 16);
      return level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p);
   }

   /**
    * The first matching tag gives the kind. The string is passed as the kind to rememberOre, while
    * start() recalls ores by goal.name().
    */
   private static final List<Map.Entry<TagKey<Block>, String>> ORES = List.of(
      Map.entry(BlockTags.DIAMOND_ORES, "Stock Diamond"),
      Map.entry(BlockTags.IRON_ORES, "Stock Iron"),
      Map.entry(BlockTags.COAL_ORES, "Stock Coal"),
      Map.entry(BlockTags.GOLD_ORES, "Ore Gold"),
      Map.entry(BlockTags.EMERALD_ORES, "Ore Emerald"),
      Map.entry(BlockTags.LAPIS_ORES, "Ore Lapis"),
      Map.entry(BlockTags.REDSTONE_ORES, "Ore Redstone"),
      Map.entry(BlockTags.COPPER_ORES, "Ore Copper")
   );

   private static final int KNOWLEDGE_WALK_TICKS = 300;

   /**
    * A block is exposed when at least one of its six neighbours has no collision shape. Fully
    * enclosed blocks are skipped in the ore scan.
    */
   private static boolean exposed(ServerLevel level, BlockPos pos) {
      for (Direction d : Direction.values()) {
         if (level.getBlockState(pos.relative(d))
               .getCollisionShape(level, pos.relative(d)).isEmpty()) return true;
      }
      return false;
   }

   /**
    * Nearest safe, exposed ore within a small cube around the entity that its best pickaxe can
    * harvest. Ores the pickaxe can't harvest are remembered instead.
    */
   private static BlockPos scanOres(ServerLevel level, BlockPos origin, OtherPlayerEntity entity, BlockPos home) {
      ItemStack pick = entity.bestPickaxe();
      if (pick.isEmpty()) return null;
      BlockPos best = null; double bestD = Double.MAX_VALUE;
      // The ±4 cube is 9×9×9 = 729 blocks.
      for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-ORE_RADIUS, -ORE_RADIUS, -ORE_RADIUS), origin.offset(ORE_RADIUS, ORE_RADIUS, ORE_RADIUS))) {
         BlockState state = level.getBlockState(pos);
         String kind = null;
         for (Map.Entry<TagKey<Block>, String> e : ORES) {
            if (state.is(e.getKey())) { kind = e.getValue(); break; }
         }
         if (kind == null) continue;
         // Ores the pickaxe cannot harvest are remembered on every scan that sees them, before any
         // safety filter.
         if (!pick.isCorrectToolForDrops(state)) {
            entity.rememberOre(kind, pos.immutable());
            continue;
         }
         // This is the same dig-down rule as safeToMine: a block within one column of the entity
         // and below its feet needs standable ground beneath it.
         if (pos.getY() < origin.getY() && Math.abs(pos.getX() - origin.getX()) <= 1
               && Math.abs(pos.getZ() - origin.getZ()) <= 1 && !MiningUtil.isStandable(level, pos.below())) {
            continue;  // would drop us in
         }
         if (!level.getFluidState(pos).isEmpty() || !level.getFluidState(pos.above()).isEmpty()) continue;
         if (entity.isGatherBlacklisted(pos)) continue;
         if (entity.isProtectedByOtherShelter(pos)) continue;
         if (home != null && tooCloseToHome(pos, home)) continue;
         if (MiningUtil.isLavaAdjacent(level, pos)) continue;
         // Exposure costs six block lookups, so it runs after the cheaper filters.
         if (!exposed(level, pos)) continue;
         double d = pos.distSqr(origin);
         // Strict < keeps the first of equally near blocks in iteration order.
         if (d < bestD) { bestD = d; best = pos.immutable(); }
      }
      return best;
   }

   private BlockPos lastKnown = null;

   private static BlockPos findNearest(ServerLevel level, BlockPos origin, GatherGoal goal, int scanHeight,
                                       OtherPlayerEntity entity, BlockPos home) {
      BlockPos best = null;
      double bestDist = Double.MAX_VALUE;
      // The box is 25 wide and 2·scanHeight+1 high. Blocks more than HEIGHT_LIMIT (5) above the
      // entity are still dropped below, whatever scanHeight is.
      for (BlockPos pos : BlockPos.betweenClosed(
            origin.offset(-SCAN_RADIUS, -scanHeight, -SCAN_RADIUS),
            origin.offset(SCAN_RADIUS, scanHeight, SCAN_RADIUS)
      )) {
         if (!goal.matches(level.getBlockState(pos))) continue;
         if (!safeToMine(level, origin, pos, goal)) continue;
         if (pos.getY() > origin.getY() + HEIGHT_LIMIT) continue;
         if (!level.getFluidState(pos).isEmpty()
            || !level.getFluidState(pos.above()).isEmpty()) continue;
         if (entity.isGatherBlacklisted(pos)) continue;
         if (entity.isProtectedByOtherShelter(pos)) continue;
         if (home != null && tooCloseToHome(pos, home)) continue;
         double d = pos.distSqr(origin);
         if (d < bestDist) {
            bestDist = d;
            best = pos.immutable();
         }
      }
      return best;
   }

   /**
    * Reject finds that would dig the entity into a hole or out to the open sky: a block just below
    * the entity with nothing standable under it, or, for underground stone goals, a block whose
    * column above sees the sky.
    */
   private static boolean safeToMine(ServerLevel level, BlockPos origin, BlockPos pos, GatherGoal goal) {
      int dx = Math.abs(pos.getX() - origin.getX());
      int dz = Math.abs(pos.getZ() - origin.getZ());
      // Dig-down column (within one block of our XZ, below feet): require standable ground beneath pos.
      if (pos.getY() < origin.getY() && dx <= 1 && dz <= 1
            && !MiningUtil.isStandable(level, pos.below())) return false;
      // Sky above: an underground stone goal with no ceiling over pos would dig us up to the surface.
      if (goal.underground() && goal.matches(Blocks.STONE.defaultBlockState())
            && level.canSeeSky(pos.above())) return false;
      return true;
   }

   private static boolean tooCloseToHome(BlockPos pos, BlockPos home) {
      // Blocks more than HOME_DEPTH_SAFE below home are never protected.
      if (pos.getY() < home.getY() - HOME_DEPTH_SAFE) return false;
      double dx = pos.getX() - home.getX(), dz = pos.getZ() - home.getZ();
      // The check is horizontal only, with a strict bound: 16 blocks out on one axis is already
      // allowed.
      return dx * dx + dz * dz < (double) MIN_HOME_DIST * MIN_HOME_DIST;
   }
}
