/*
 * Keeps a band member at its settlement's campfire at night while the settlement is not settled.
 * At start, a band leader who is far from the recorded centre, or whose centre has no campfire,
 * lights a new campfire at a spot from Graves.findSpot and moves the centre there. Each tick then
 * walks the NPC toward the fire. Within three blocks it stops, looks at the fire, marks itself
 * camp-resting and slowly heals. stop clears the resting flag and movement.
 */
package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.dalnozo.ai.path.Traveler;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.social.Graves;
import org.dalnozo.social.Settlements;

public class CampBehavior extends Behavior<OtherPlayerEntity> {
    /**
     * Within 3 blocks of the fire's centre the NPC stops and rests.
     */
    private static final double AT_CAMP_SQ = 3 * 3;
    /**
     * Tolerance value passed to the traveler when walking to the fire.
     */
    private static final double ACCEPT_SQ = 2.5;
    /**
     * A leader more than 24 blocks from the centre lights a new campfire instead of walking back.
     */
    private static final double MOVE_CAMP_SQ = 24 * 24;
    /**
     * Run time limit in ticks, handed to the base Behavior.
     */
    private static final int MAX_DURATION = 14000;

    /**
     * Campfire this NPC gathers at. It stays null until a campfire exists at the settlement
     * centre.
     */
    private BlockPos fire;

    public CampBehavior() {
        super(ImmutableMap.of(MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_ABSENT),
                MAX_DURATION);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity npc) {
        // Starts only at night, for a band member that is not owned and whose settlement exists
        // and is not settled.
        if (level.isDay() || !npc.hasBand() || npc.isOwned()) return false;
        Settlements.Settlement settlement = Settlements.get(level.getServer()).get(npc.getBandId());
        return settlement != null && !settlement.settled;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity npc, long gameTime) {
        // Being settled is not checked again, so once started the behaviour runs until daybreak,
        // until the NPC leaves the band or until an attack target appears.
        return !level.isDay() && npc.hasBand() && !npc.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET);
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity npc, long gameTime) {
        fire = null;
        Settlements data = Settlements.get(level.getServer());
        Settlements.Settlement settlement = data.get(npc.getBandId());
        if (settlement == null) return;

        // Only the leader relocates the camp. Other members wait for the leader's fire.
        if (settlement.isLeader(npc.getUUID())
                && (settlement.center.distSqr(npc.blockPosition()) > MOVE_CAMP_SQ
                || !isCampfire(level, settlement.center))) {
            BlockPos spot = Graves.findSpot(level, npc.blockPosition(), null);
            if (spot != null) {
                level.setBlock(spot, Blocks.CAMPFIRE.defaultBlockState()
                                .setValue(CampfireBlock.LIT, true),
                        Block.UPDATE_ALL);
                settlement.center = spot.immutable();
                // The centre change has to be marked dirty so the saved settlement data includes
                // it.
                data.setDirty();
            }
        }

        // Even after a failed relocation, an existing campfire at the old centre is still used.
        fire = isCampfire(level, settlement.center) ? settlement.center : null;
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity npc, long gameTime) {
        // With no fire yet, the settlement centre is checked again every tick, so members pick up
        // a campfire the leader lights later.
        if (fire == null) {
            Settlements.Settlement settlement = Settlements.get(level.getServer()).get(npc.getBandId());
            if (settlement != null && isCampfire(level, settlement.center)) {
                fire = settlement.center;
            }
            return;
        }

        double distSq = npc.position().distanceToSqr(Vec3.atCenterOf(fire));
        if (distSq > AT_CAMP_SQ) {
            Traveler traveler = npc.getTraveler();
            traveler.setDestination(fire, ACCEPT_SQ, false, false);
            traveler.tick(level);
            return;
        }

        npc.getTraveler().stop(level);
        npc.getNavigation().stop();
        npc.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        npc.getBrain().setMemory(MemoryModuleType.LOOK_TARGET,
                new BlockPosTracker(fire));
        npc.setCampResting(true);

        // Heals 1 health every 100 ticks, which is one point every five seconds at 20 ticks per
        // second.
        if (gameTime % 100 == 0 && npc.getHealth() < npc.getMaxHealth()) {
            npc.heal(1.0f);
        }
    }

    @Override
    protected void stop(ServerLevel level, OtherPlayerEntity npc, long gameTime) {
        npc.setCampResting(false);
        npc.getTraveler().stop(level);
        npc.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        fire = null;
    }

    /**
     * Positions in unloaded chunks count as having no campfire.
     */
    private static boolean isCampfire(ServerLevel level, BlockPos pos) {
        return level.isLoaded(pos) && level.getBlockState(pos).is(Blocks.CAMPFIRE);
    }
}
