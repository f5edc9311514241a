/*
 * Keeps a band member that is not its band's leader close to that leader while the band is
 * unsettled. The start check, the continue check and the tick each look the leader up again, so a
 * missing or dead leader ends following at once. Each tick either teleports the follower when it
 * is very far or sets walk and look targets for the brain's walking behaviour to act on.
 */
package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

import org.dalnozo.ai.MiningUtil;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.social.Settlements;

/**
 * A band follower pursues its leader until it gets within {@value #FOLLOW_STOP_SQ} blocks² (6 blocks).
 * Auto-follow starts at {@value #FOLLOW_START_SQ} blocks² (12 blocks); beyond 40 blocks it
 * teleports next to the leader.
 */
public class FollowLeaderBehavior extends Behavior<OtherPlayerEntity> {

   private static final double FOLLOW_START_SQ = 144.0;   // 12 blocks
   private static final double FOLLOW_STOP_SQ = 36.0;     // 6 blocks
   private static final double TELEPORT_SQ = 1600.0;      // 40 blocks — too far to path; just move
   private static final float SPEED = 1.5F;

   public FollowLeaderBehavior() {
      // Requiring the attack target to be absent keeps following from starting while the entity
      // fights.
      super(ImmutableMap.of(MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_ABSENT));
   }

   @Override
   protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity entity) {
      OtherPlayerEntity leader = leader(level, entity);
      return leader != null && entity.distanceToSqr(leader) > FOLLOW_START_SQ;
   }

   @Override
   protected boolean canStillUse(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
      OtherPlayerEntity leader = leader(level, entity);
      // Stopping at a smaller distance than the start check needs gives hysteresis: a follower
      // between 6 and 12 blocks neither starts nor stops, so it does not flicker on and off at one
      // edge.
      return leader != null && entity.distanceToSqr(leader) > FOLLOW_STOP_SQ;
   }

   @Override
   protected void tick(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
      OtherPlayerEntity leader = leader(level, entity);
      if (leader == null) return;
      if (entity.distanceToSqr(leader) > TELEPORT_SQ) {
         // Too far to path; snap close instead.
         if (teleportNear(level, entity, leader)) return;
      }
      // Reached within teleport range, or when teleportNear found no spot; the 3 is the distance
      // at which the walk target counts as reached.
      BehaviorUtils.setWalkAndLookTargetMemories(entity, leader, SPEED, 3);
   }

   @Override
   protected void stop(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
      // Clearing the walk target keeps the navigator from carrying on toward the leader after the
      // behaviour ends.
      entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
   }

   /** The leader of this entity's band, or null when this entity does not follow. */
   static OtherPlayerEntity leader(ServerLevel level, OtherPlayerEntity entity) {
      if (!entity.hasBand() || entity.isOwned()) return null;
      var settlement = Settlements.get(level.getServer()).get(entity.getBandId());
      // A settled band has no one to follow, so its members get null here.
      if (settlement == null || settlement.settled || settlement.leader == null) return null;
      if (settlement.isLeader(entity.getUUID())) return null;
      var e = level.getEntity(settlement.leader);
      return (e instanceof OtherPlayerEntity lp && lp.isAlive()) ? lp : null;
   }

   private static boolean teleportNear(ServerLevel level, OtherPlayerEntity entity, OtherPlayerEntity leader) {
      for (int i = 0; i < 8; i++) {
         int dx = entity.getRandom().nextInt(7) - 3;
         int dz = entity.getRandom().nextInt(7) - 3;
         BlockPos pos = leader.blockPosition().offset(dx, 0, dz);
         // A spot needs standable ground beneath plus passable feet and head blocks; up to eight
         // random offsets in a 7 by 7 square around the leader are tried, and false means every
         // one failed.
         if (!MiningUtil.isStandable(level, pos.below())) continue;
         if (!MiningUtil.isPassable(level, pos)) continue;
         if (!MiningUtil.isPassable(level, pos.above())) continue;
         entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
               entity.getYRot(), entity.getXRot());
         entity.getNavigation().stop();
         return true;
      }
      return false;
   }
}
