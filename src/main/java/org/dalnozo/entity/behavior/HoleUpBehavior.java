package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;
import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.dalnozo.ai.MiningUtil;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.registry.ModMemories;
import org.slf4j.Logger;

/**
 * Shelters underground at night when there is no safe hut or bed and a monster
 * is near or the worker wants to rest — dig DOWN in place, plug the opening
 * above, wait it out, then climb back up and seal the hole behind.
 */
public class HoleUpBehavior extends Behavior<OtherPlayerEntity> {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Squared monster distance that counts as a threat: 12 blocks, 144.
     */
    private static final double THREAT_RANGE_SQ = 12 * 12;
    /** Dig this many blocks down — enough to be out of sight/sky, short enough to climb back. */
    private static final int DEPTH = 2;
    /** Minimum time to stay down there before coming out while it is still night. */
    private static final int MIN_STAY = 600;

    private enum Stage { DIGGING, INSIDE, LEAVING }

    private Stage stage = Stage.DIGGING;
    private BlockPos top;
    private int dug = 0;
    private long inSince = 0;
    private boolean done = false;

    public HoleUpBehavior() {
        // Only without an attack target. A run is cut off after 14000 ticks.
        super(ImmutableMap.of(
                MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_ABSENT
        ), 14000);
    }

    private static boolean threatened(ServerLevel level, OtherPlayerEntity entity) {
        // Threatened means a visible monster within 12 blocks, or the worker wanting to rest.
        boolean monsterNear = entity.getBrain().getMemory(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES)
                .map(v -> v.findClosest(e -> e instanceof Monster && e.distanceToSqr(entity) <= THREAT_RANGE_SQ).isPresent())
                .orElse(false);
        return monsterNear || entity.wantsToRest();
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity entity) {
        if (level.isDay() || entity.isUnderground() || entity.isOwned() || entity.isHostile()) return false;
        // A safe hut or a bed is preferred over a hole.
        if (entity.hutIsSafe() || entity.bedPos() != null) return false;
        if (!threatened(level, entity)) return false;
        return canDigHere(level, entity, entity.blockPosition().below());
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity entity, long time) {
        // Only the stages end the run; there is no day or threat check here.
        return !done;
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity entity, long time) {
        this.stage = Stage.DIGGING;
        // The surface Y the worker must climb back to before sealing the hole.
        this.top = entity.blockPosition().immutable();
        this.dug = 0;
        this.done = false;
        entity.getTraveler().stop(level);
        entity.getNavigation().stop();
        entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        entity.getBrain().eraseMemory(ModMemories.GATHER_TARGET.get());
        LOGGER.info("[#{}] HoleUpBehavior: digging in at {}", entity.getId(), top.toShortString());
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity entity, long time) {
        // Cleared every tick so no other goal walks the worker out of the hole.
        entity.getNavigation().stop();
        entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);

        switch (stage) {
            case DIGGING -> {
                // One block every 8 ticks.
                if (time % 8 != 0) return;
                BlockPos below = entity.blockPosition().below();
                if (dug >= DEPTH) {
                    // Plug the opening above so nothing drops in on us, then settle in.
                    BlockPos cap = entity.blockPosition().above(2);
                    if (level.getBlockState(cap).canBeReplaced()) MiningUtil.placeFiller(entity, level, cap);
                    stage = Stage.INSIDE;
                    inSince = time;
                    return;
                }
                // An undiggable block ends the run without hiding.
                if (!canDigHere(level, entity, below)) { done = true; return; }
                level.destroyBlock(below, true, entity);
                dug++;
            }
            case INSIDE -> {
                // Climb out once it's safe: morning, or at least MIN_STAY has passed
                // and nothing threatening is around.
                boolean morning = level.isDay();
                // MIN_STAY is 600 ticks, 30 seconds, counted from settling in.
                boolean calm = (time - inSince) >= MIN_STAY && !threatened(level, entity);
                if (morning || calm) {
                    stage = Stage.LEAVING;
                    LOGGER.info("[#{}] HoleUpBehavior: coming out ({})", entity.getId(), morning ? "morning" : "all quiet");
                }
            }
            case LEAVING -> {
                // One step every 6 ticks.
                if (time % 6 != 0) return;
                // Break the seal above the head first.
                BlockPos head = entity.blockPosition().above();
                BlockPos capPos = head.above();
                BlockState cap = level.getBlockState(capPos);
                // Only a block with a collision shape counts as the seal; anything else is
                // ignored.
                if (!cap.getCollisionShape(level, capPos).isEmpty()) {
                    level.destroyBlock(capPos, true, entity);
                    return;
                }
                // Back at the surface level.
                if (entity.blockPosition().getY() >= top.getY()) {
                    // Plug the hole we came through, then carry on.
                    for (BlockPos p : new BlockPos[]{ top.below(), top.below(2) }) {
                        if (level.getBlockState(p).isAir()) MiningUtil.placeFiller(entity, level, p);
                    }
                    done = true;
                    return;
                }
                Vec3 dv = entity.getDeltaMovement();
                // Upward push so the filler can go where the feet were.
                entity.setDeltaMovement(dv.x, 0.5, dv.z);
                // Pillar up by placing a block underneath.
                if (!MiningUtil.placeFiller(entity, level, entity.blockPosition())) {
                    // No filler placed — break out sideways instead of getting
                    // stuck in the hole forever.
                    for (Direction d : Direction.Plane.HORIZONTAL) {
                        BlockPos step = entity.blockPosition().relative(d);
                        if (canDigHere(level, entity, step)) {
                            level.destroyBlock(step, true, entity);
                            level.destroyBlock(step.above(), true, entity);
                            break;
                        }
                    }
                    // Ends the run whether or not a side exit was opened.
                    done = true;
                }
            }
        }
    }

    @Override
    protected void stop(ServerLevel level, OtherPlayerEntity entity, long time) {
        entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
    }

    /** May we dig this block? Not somebody's shelter, not our own shelter, not next to lava or fluids. */
    private static boolean canDigHere(ServerLevel level, OtherPlayerEntity entity, BlockPos pos) {
        // Refuses air, fluids, unbreakable blocks (negative destroy speed), blocks with block
        // entities, and anything within 5 of the minimum build height.
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || !state.getFluidState().isEmpty()) return false;
        if (state.getDestroySpeed(level, pos) < 0) return false;
        if (state.hasBlockEntity()) return false;
        // Never go through bedrock-adjacent floors.
        if (pos.getY() <= level.getMinBuildHeight() + 5) return false;
        if (entity.isProtectedByOtherShelter(pos) || entity.isOwnShelterBlock(pos)) return false;
        // Lava next to the hole or below it is too dangerous.
        if (MiningUtil.isLavaAdjacent(level, pos) || MiningUtil.isLavaAdjacent(level, pos.below())) return false;
        // No fluids beside us.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (!level.getFluidState(pos.relative(d)).isEmpty()) return false;
        }
        return true;
    }
}
