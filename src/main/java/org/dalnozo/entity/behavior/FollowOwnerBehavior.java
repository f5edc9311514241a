/*
 * Keeps an owned entity that is set to follow near its human owner, walking toward the owner and
 * teleporting into a 5 by 5 square around them when far away. The owner is looked up again in the
 * start check, the continue check and the tick, so a dead, absent, spectating or other-dimension
 * owner ends following.
 */
package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.player.Player;

import org.dalnozo.ai.MiningUtil;
import org.dalnozo.entity.OtherPlayerEntity;

/**
 * Follows a human owner at close range (9 blocks before starting, stops at 4 blocks, teleports at 24).
 * Yields to combat: doesn't run while the entity has an attack target.
 */
public class FollowOwnerBehavior extends Behavior<OtherPlayerEntity> {

   private static final double FOLLOW_START_SQ = 81.0;
   private static final double FOLLOW_STOP_SQ = 16.0;
   private static final double TELEPORT_SQ = 576.0;
   private static final float SPEED = 1.5F;

   public FollowOwnerBehavior() {
      super(ImmutableMap.of(MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_ABSENT));
   }

   @Override
   protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity entity) {
      Player owner = ownerNearby(entity);
      // Starting beyond 9 blocks but stopping only inside 4 keeps the entity from toggling at a
      // single distance.
      return owner != null && entity.distanceToSqr(owner) > FOLLOW_START_SQ;
   }

   @Override
   protected boolean canStillUse(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
      Player owner = ownerNearby(entity);
      return owner != null && entity.distanceToSqr(owner) > FOLLOW_STOP_SQ;
   }

   @Override
   protected void tick(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
      Player owner = ownerNearby(entity);
      if (owner == null) return;
      // The && means teleporting is tried only beyond 24 blocks; if no spot is found the entity
      // walks instead, with 2 as the distance at which the walk target counts as reached.
      if (entity.distanceToSqr(owner) > TELEPORT_SQ && teleportNear(level, entity, owner)) return;
      BehaviorUtils.setWalkAndLookTargetMemories(entity, owner, SPEED, 2);
   }

   @Override
   protected void stop(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
      entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
   }

   private static Player ownerNearby(OtherPlayerEntity entity) {
      if (!entity.isOwned() || !entity.isFollowing()) return null;
      Player owner = entity.getOwnerPlayer();
      // Comparing levels keeps distances and teleports within the owner's own dimension.
      if (owner == null || !owner.isAlive() || owner.level() != entity.level() || owner.isSpectator()) return null;
      return owner;
   }

   private static boolean teleportNear(ServerLevel level, OtherPlayerEntity entity, Player owner) {
      for (int i = 0; i < 8; i++) {
         // Offsets run from -2 to 2, so up to eight tries sample a 5 by 5 square at the owner's
         // feet level.
         int dx = entity.getRandom().nextInt(5) - 2;
         int dz = entity.getRandom().nextInt(5) - 2;
         BlockPos pos = owner.blockPosition().offset(dx, 0, dz);
         if (!MiningUtil.isStandable(level, pos.below())) continue;
         if (!MiningUtil.isPassable(level, pos)) continue;
         if (!MiningUtil.isPassable(level, pos.above())) continue;
         entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
               entity.getYRot(), entity.getXRot());
         // Stopping navigation drops the path computed from the old position.
         entity.getNavigation().stop();
         return true;
      }
      return false;
   }
}
