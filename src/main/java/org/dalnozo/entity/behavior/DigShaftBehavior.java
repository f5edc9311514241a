package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;
import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.dalnozo.ai.BlockBreaker;
import org.dalnozo.ai.MiningUtil;
import org.dalnozo.entity.GatherGoal;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.registry.ModMemories;
import org.slf4j.Logger;

/**
 * Breaks down directly below the NPC while an unsatisfied underground
 * {@link GatherGoal} exists, until goal material is found (sets
 * {@code GATHER_TARGET} to the block below) or max depth is reached.
 *
 * <p><b>Safety:</b> fluid below or a block that is dangerous to break, or an
 * unbreakable block → abort with a cooldown. On abort depth = max, so
 * {@link #canStillUse} turns false immediately.</p>
 */
public class DigShaftBehavior extends Behavior<OtherPlayerEntity> {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Counts blocks broken, so a shaft goes at most 12 blocks below its start.
     */
    private static final int MAX_DEPTH = 12;

    /** Cooldown after finishing/aborting - prevents immediate restart. */
    private static final int COOLDOWN = 20 * 20;

    /** Hard runtime cap in ticks. */
    private static final int MAX_DURATION = 1200;

    private final BlockBreaker breaker = new BlockBreaker();
    private long canStartAt = 0L;
    private int depth = 0;

    public DigShaftBehavior() {
        // GATHER_TARGET must be absent; once this behavior sets it, canStillUse ends the run.
        super(ImmutableMap.of(ModMemories.GATHER_TARGET.get(), MemoryStatus.VALUE_ABSENT), MAX_DURATION);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity npc) {
        if (level.getGameTime() < canStartAt) return false;
        if (npc.isMiningOnCooldown()) return false;
        // Only dig with an unsatisfied underground goal and a pickaxe at hand.
        if (npc.getFirstUnsatisfiedUndergroundGoal() == null) return false;
        return hasPickaxe(npc);
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity npc, long gameTime) {
        // abort sets depth to MAX_DEPTH, so the run ends at this check.
        if (depth >= MAX_DEPTH) return false;
        return npc.getBrain().getMemory(ModMemories.GATHER_TARGET.get()).isEmpty();
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity npc, long gameTime) {
        depth = 0;
        // Clears movement so the NPC digs where it stands.
        npc.getNavigation().stop();
        npc.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        GatherGoal goal = npc.getFirstUnsatisfiedUndergroundGoal();
        LOGGER.info("[#{}] DigShaftBehavior: starting shaft from {} for goal \"{}\"",
                npc.getId(), npc.blockPosition().toShortString(),
                goal != null ? goal.name() : "?");
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity npc, long gameTime) {
        // Repeated every tick in case another behavior sets a walk target meanwhile.
        npc.getNavigation().stop();
        npc.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);

        // The hazard test runs before the air and goal checks, so danger below aborts even when
        // goal material lies there.
        BlockPos below = npc.blockPosition().below();
        BlockState belowState = level.getBlockState(below);

        // Fluid just below or a block that is dangerous to break → abort, cooldown, redo later.
        if (!belowState.getFluidState().isEmpty() || MiningUtil.isDangerousToBreak(level, below)) {
            abort(level, npc, gameTime, "fluid near " + below.toShortString());
            return;
        }
        // Air below means the NPC is dropping into the last broken block; depth counts breaks, not
        // falls.
        if (belowState.isAir()) return; // still falling / one tick settling

        // Goal material underfoot: hand it over via GATHER_TARGET instead of breaking it here.
        GatherGoal goal = npc.getFirstUnsatisfiedUndergroundGoal();
        if (goal != null) {
            for (TagKey<Block> tag : goal.blockTags()) {
                if (belowState.is(tag)) {
                    LOGGER.info("[#{}] DigShaftBehavior: found {} at {} (depth={}) → GATHER_TARGET set",
                            npc.getId(), tag.location().getPath(), below.toShortString(), depth);
                    // The target expires after 200 ticks, after which this behavior may start
                    // again.
                    npc.getBrain().setMemoryWithExpiry(ModMemories.GATHER_TARGET.get(), below, 200L);
                    return;
                }
            }
        }

        // Break one block per timestamp (breaker reuses an already set target).
        breaker.setTarget(level, npc, below);
        // Other results leave depth unchanged and continue next tick.
        switch (breaker.tick(level, npc)) {
            case BROKE -> {
                LOGGER.info("[#{}] DigShaftBehavior: broke {} at {} (depth={})",
                        npc.getId(),
                        BuiltInRegistries.BLOCK.getKey(belowState.getBlock()).getPath(),
                        below.toShortString(), depth + 1);
                depth++;
            }
            case UNBREAKABLE -> abort(level, npc, gameTime, "indestructible at " + below.toShortString());
            default -> {
            }
        }
    }

    @Override
    protected void stop(ServerLevel level, OtherPlayerEntity npc, long gameTime) {
        breaker.clear(level, npc);
        // Cooldown only when no target was found.
        if (npc.getBrain().getMemory(ModMemories.GATHER_TARGET.get()).isEmpty()) {
            // COOLDOWN is 20*20 = 400 ticks. After an abort the same cooldown is set again here.
            canStartAt = gameTime + COOLDOWN;
            LOGGER.info("[#{}] DigShaftBehavior: stopped at depth {} without target, cooldown {}t",
                    npc.getId(), depth, COOLDOWN);
        }
        // Reset here as well as in start, so a later run begins at 0.
        depth = 0;
    }

    private void abort(ServerLevel level, OtherPlayerEntity npc, long gameTime, String reason) {
        LOGGER.info("[#{}] DigShaftBehavior: {} — cooldown {}t", npc.getId(), reason, COOLDOWN);
        breaker.clear(level, npc);
        canStartAt = gameTime + COOLDOWN;
        depth = MAX_DEPTH; // immediately "done"
    }

    private static boolean hasPickaxe(OtherPlayerEntity npc) {
        // A pickaxe anywhere in the inventory counts, not only one in the main hand.
        return npc.getItemBySlot(EquipmentSlot.MAINHAND).getItem() instanceof PickaxeItem
                || npc.countItems(s -> s.getItem() instanceof PickaxeItem) > 0;
    }
}
