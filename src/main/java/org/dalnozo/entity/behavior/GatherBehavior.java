package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;
import com.mojang.logging.LogUtils;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.dalnozo.ai.BlockBreaker;
import org.dalnozo.ai.path.Traveler;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.system.ActionAttemptTracker;
import org.dalnozo.registry.ModMemories;
import org.slf4j.Logger;

/**
 * Walks toward and breaks the block referenced by {@link ModMemories#GATHER_TARGET}, equipping the best
 * tool for it first.
 *
 * <p>While the target's centre is farther than {@link #REACH_DIST_SQ} from the eyes, the behavior only
 * travels. Once in reach it stops, and either mines the target directly (when within
 * {@link #DIRECT_MINE_SQ}) or raycasts from the eyes and mines the first block in the way.
 *
 * <p>After the target breaks, the next log straight above is taken as the new target if it is within
 * {@link #TRUNK_REACH} blocks of the feet; otherwise the behavior lingers near the broken block to collect
 * its drops. A target that is unreachable, unbreakable, or still standing after
 * {@link #TARGET_ATTEMPT_LIMIT} active ticks is given up and blacklisted.
 */
public class GatherBehavior extends Behavior<OtherPlayerEntity> {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final float GATHER_SPEED = 1.4F;
    /** Squared eye-to-target distance beyond which we keep travelling instead of mining. */
    private static final double REACH_DIST_SQ = 4.5 * 4.5;
    private static final double TRAVEL_ACCEPT_SQ = 2.0 * 2.0;

    /**
     * After breaking a log, take the log above it next if it is at most this many blocks above the
     * entity's feet. It is set as the new {@link ModMemories#GATHER_TARGET} rather than broken on the spot.
     */
    private static final int TRUNK_REACH = 6;
    private int columnLogs = 0;
    /** Within this squared eye distance the target is mined directly, without a raycast. */
    private static final double DIRECT_MINE_SQ = 7.0;
    /** Maximum running time of this behavior, in ticks. */
    private static final int MAX_DURATION = 1200;
    /**
     * Most ticks spent on one target (counted while this behavior ticks on it) before it is given up
     * and blacklisted.
     */
    private static final int TARGET_ATTEMPT_LIMIT = 600;

    /**
     * Holds mining progress across ticks.
     */
    private final BlockBreaker breaker = new BlockBreaker();
    /**
     * When non-null we just mined our target and stay near its old spot for at least
     * {@value #PICKUP_PAUSE} ticks collecting its drops; {@link #canStillUse} keeps us running meanwhile.
     */
    private BlockPos lingerPos = null;
    private int lingerTicks = 0;
    /**
     * Kept across runs. start resets it only for a different target, so ticks spent on the same
     * target add up over restarts until the 600-tick limit.
     */
    private BlockPos attemptTarget = null;
    private int attemptTicks = 0;
    /** Minimum time to linger after a break before checking whether drops remain. */
    private static final int PICKUP_PAUSE = 40;
    /** Give up on lingering after this many ticks even if items are still within reach. */
    private static final int LINGER_MAX = 100;

    public GatherBehavior() {
        // Runs only while GATHER_TARGET is set, for at most 1200 ticks.
        super(ImmutableMap.of(ModMemories.GATHER_TARGET.get(), MemoryStatus.VALUE_PRESENT), MAX_DURATION);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity entity) {
        Optional<BlockPos> pos = target(entity);
        if (pos.isEmpty()) return false;
        // Someone already broke it.
        if (level.getBlockState(pos.get()).isAir()) {
            LOGGER.info("[#{}] GatherBehavior: target {} is already air, clearing",
                    entity.getId(), pos.get().toShortString());
            entity.getBrain().eraseMemory(ModMemories.GATHER_TARGET.get());
            return false;
        }
        return true;
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity entity, long time) {
        // Clears linger state left over from a previous run.
        lingerPos = null;
        lingerTicks = 0;
        target(entity).ifPresent(pos -> {
            if (!pos.equals(attemptTarget)) {
                attemptTarget = pos.immutable();
                attemptTicks = 0;
            }
            String blockName = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()).getPath();
            LOGGER.info("[#{}] GatherBehavior: heading to {} {} (dist={})", entity.getId(), blockName, pos.toShortString(),
                    String.format("%.1f", Math.sqrt(entity.blockPosition().distSqr(pos))));
            entity.equipBestToolFor(level.getBlockState(pos));
            // Digging on the way is allowed underground or when the target has no sky above it.
            boolean dig = digAllowed(level, entity, pos);
            entity.getTraveler().setDestination(pos, TRAVEL_ACCEPT_SQ, dig, dig);
        });
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity entity, long time) {
        // More urgent needs end gathering.
        if (entity.wantsToSleep() || entity.wantsToBeHome()
                || (entity.isUnderground() && entity.shouldReturnToSurface())) return false;
        // Without this check the run would end right after the break, because the target block is
        // now air.
        if (lingerPos != null) return true; // collecting drops
        // Done once the target block is gone.
        return target(entity).map(pos -> !level.getBlockState(pos).isAir()).orElse(false);
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity entity, long time) {
        if (lingerPos != null) {
            // Stop walking on the first lingering tick; drops are approached by seekNearbyDrops.
            if (lingerTicks == 0) {
                entity.getNavigation().stop();
                entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            }
            boolean dropsLeft = seekNearbyDrops(level, entity, lingerPos);
            lingerTicks++;
            // done once the minimum pause is over and nothing is left, lingering took too long, or the bag is full
            if (lingerTicks >= PICKUP_PAUSE && (!dropsLeft || lingerTicks >= LINGER_MAX || entity.isInventoryFull())) {
                lingerPos = null;
                lingerTicks = 0;
                // With lingerPos cleared and the target erased, canStillUse returns false and the
                // run ends.
                entity.getBrain().eraseMemory(ModMemories.GATHER_TARGET.get());
            }
            return;
        }

        Optional<BlockPos> optTarget = target(entity);
        // The target memory can expire, e.g. a chained log after 200 ticks. canStillUse then ends
        // the run.
        if (optTarget.isEmpty()) return;
        BlockPos pos = optTarget.get();

        if (!pos.equals(attemptTarget)) {
            attemptTarget = pos.immutable();
            attemptTicks = 0;
        }
        // Counts every active tick on the target, travel included. The 601st tick gives up.
        if (++attemptTicks > TARGET_ATTEMPT_LIMIT) {
            LOGGER.info("[#{}] GatherBehavior: target {} exceeded {} active ticks, blacklisting",
                    entity.getId(), pos.toShortString(), TARGET_ATTEMPT_LIMIT);
            giveUp(level, entity, pos);
            attemptTarget = null;
            attemptTicks = 0;
            return;
        }

        if (entity.isInventoryFull()) {
            LOGGER.info("[#{}] GatherBehavior: bag full, leaving {} for later", entity.getId(), pos.toShortString());
            breaker.clear(level, entity);
            entity.getTraveler().stop(level);
            entity.getBrain().eraseMemory(ModMemories.GATHER_TARGET.get());
            entity.pauseGathering(100);
            return;
        }

        Traveler traveler = entity.getTraveler();
        // close enough to strike? otherwise walk closer.
        if (entity.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) > REACH_DIST_SQ) {
            // A destination is set only while the traveler is idle, so the path is not re-planned
            // every tick.
            if (!traveler.isActive()) {
                boolean dig = digAllowed(level, entity, pos);
                traveler.setDestination(pos, TRAVEL_ACCEPT_SQ, dig, dig);
            }
            Traveler.Status status = traveler.tick(level);
            if (status == Traveler.Status.FAILED) {
                // Can't reach it: give up and blacklist it.
                LOGGER.info("[#{}] GatherBehavior: unreachable target {}, blacklisting", entity.getId(), pos.toShortString());
                giveUp(level, entity, pos);
            }
            return;
        }
        // in reach: stop walking, then hit the block that is actually in the way.
        traveler.stop(level);
        entity.getNavigation().stop();
        entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        // Raycast from the eyes to find what we'd actually hit.
        Vec3 eye = entity.getEyePosition();
        Vec3 targetCenter = Vec3.atCenterOf(pos);
        // Close enough: mine the target itself without a raycast.
        BlockPos mineNow;
        // Up to about 2.65 blocks the target is mined directly. Between that and 4.5 blocks, a
        // raycast decides what to mine.
        if (eye.distanceToSqr(targetCenter) <= DIRECT_MINE_SQ) {
            mineNow = pos;
        } else {
            BlockHitResult hit = level.clip(new ClipContext(eye, targetCenter,
                    ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, entity));
            // A block hit between the eyes and the target is mined first. A miss, or a hit on the
            // target itself, means mining the target.
            mineNow = (hit.getType() == HitResult.Type.BLOCK && !hit.getBlockPos().equals(pos))
                    ? hit.getBlockPos() : pos;
        }
        // Before starting on the target itself, make sure its drops will fit; otherwise pause gathering
        // so the bag can be unloaded first.
        if (mineNow.equals(pos) && (!breaker.isMining() || !pos.equals(breaker.target()))) {
            List<ItemStack> drops = Block.getDrops(level.getBlockState(pos), level, pos,
                    level.getBlockEntity(pos), entity, entity.getMainHandItem());
            if (!drops.isEmpty() && !entity.canStoreAll(drops)) {
                LOGGER.info("[#{}] GatherBehavior: no room for drops from {}, unloading first", entity.getId(), pos.toShortString());
                breaker.clear(level, entity);
                entity.getTraveler().stop(level);
                entity.getBrain().eraseMemory(ModMemories.GATHER_TARGET.get());
                entity.pauseGathering(100);
                return;
            }
        }
        // Captured before mining, because the block is air once BROKE is returned.
        boolean wasLog = level.getBlockState(pos).is(BlockTags.LOGS);
        breaker.setTarget(level, entity, mineNow);
        BlockPos mined = breaker.target();
        switch (breaker.tick(level, entity)) {
            case BROKE -> {
                LOGGER.info("[#{}] GatherBehavior: broke block at {}", entity.getId(), mined.toShortString());
                // Breaking a blocker leaves the attempt count running. The next tick raycasts
                // again toward the same target.
                if (mined.equals(pos)) {
                    attemptTarget = null;
                    attemptTicks = 0;
                    entity.markActionProgress(ActionAttemptTracker.Action.GATHER, pos);
                    // Just felled a log — see TRUNK_REACH at the constant definition above.
                    BlockPos above = pos.above();
                    // With feet at Y=64 and TRUNK_REACH 6, logs up to Y=70 are chained. Higher
                    // logs end the chain and lingering starts.
                    if (wasLog && level.getBlockState(above).is(BlockTags.LOGS) && above.getY() <= entity.getBlockY() + TRUNK_REACH) {
                        // Short expiry so a stale column target doesn't linger.
                        entity.getBrain().setMemoryWithExpiry(ModMemories.GATHER_TARGET.get(), above, 200L);
                        columnLogs++;
                        // The reset attemptTarget lets the log above start with a fresh attempt
                        // count on the next tick.
                        return; // no pickup pause between logs of one column
                    }
                    // Keep GATHER_TARGET for now and go pick up what just dropped first.
                    lingerPos = pos;
                    lingerTicks = 0;
                }
            }
            case UNBREAKABLE -> {
                LOGGER.info("[#{}] GatherBehavior: unbreakable blocker at {}, blacklisting {}",
                        entity.getId(), mineNow.toShortString(), pos.toShortString());
                // The original target is blacklisted even when the unbreakable block was a blocker
                // in the way.
                giveUp(level, entity, pos);
            }
            default -> {
            }
        }
    }

    @Override
    protected void stop(ServerLevel level, OtherPlayerEntity entity, long time) {
        // Every ending of a run drops GATHER_TARGET, including interruptions by more urgent needs.
        // The attempt counters are kept.
        breaker.clear(level, entity);
        entity.getTraveler().stop(level);
        lingerPos = null;
        lingerTicks = 0;
        entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        entity.getBrain().eraseMemory(ModMemories.GATHER_TARGET.get());
    }

    /** Give up on {@code pos} entirely: record the failure, blacklist it and drop the target. */
    private void giveUp(ServerLevel level, OtherPlayerEntity entity, BlockPos pos) {
        entity.noteActionFailure(ActionAttemptTracker.Action.GATHER, pos, 200L, "gather target failed");
        entity.blacklistGatherTarget(pos);
        breaker.clear(level, entity);
        entity.getTraveler().stop(level);
        entity.getBrain().eraseMemory(ModMemories.GATHER_TARGET.get());
        if (pos.equals(attemptTarget)) {
            attemptTarget = null;
            attemptTicks = 0;
        }
    }

    /**
     * Moves toward the nearest wanted drop around {@code nearPos}, unless already close to it.
     * Returns whether any wanted drop was found at all.
     */
    private boolean seekNearbyDrops(ServerLevel level, OtherPlayerEntity entity, BlockPos nearPos) {
        // The block's box inflated by 4 gives a 9x9x9 search area around nearPos.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class,
                new AABB(nearPos).inflate(4.0),
                // only items the entity would actually pick up
                d -> d.isAlive() && entity.wantsToPickUp(d.getItem()));
        if (drops.isEmpty()) return false;
        drops.stream().min(Comparator.comparingDouble(d -> d.distanceToSqr(entity)))
                .ifPresent(item -> {
                    // Within 1.5 blocks of the nearest drop, the entity does not move.
                    if (item.distanceToSqr(entity) > 1.5 * 1.5) {
                        entity.getNavigation().moveTo(item, GATHER_SPEED);
                    }
                });
        return true;
    }

    /** Digging toward the target is allowed underground, or where there is no sky above the target. */
    private static boolean digAllowed(ServerLevel level, OtherPlayerEntity entity, BlockPos pos) {
        return entity.isUnderground() || !level.canSeeSky(pos.above());
    }

    private static Optional<BlockPos> target(OtherPlayerEntity entity) {
        return entity.getBrain().getMemory(ModMemories.GATHER_TARGET.get());
    }
}
