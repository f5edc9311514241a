package org.dalnozo.event;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.Wolf;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.dalnozo.entity.OtherPlayerEntity;

/** Wolf companions owned by agents: they follow their owner, defend it, and never stay sitting. */
@EventBusSubscriber(modid = "other_player", bus = EventBusSubscriber.Bus.GAME)
public final class WolfEvents {
    public static final String OWNER_TAG = "other_player_owner";

    private WolfEvents() {}

    /** Tames the wolf for the agent, plays the taming effect (entity event 7) and adds the follow goal. */
    public static void tame(Wolf wolf, OtherPlayerEntity owner) {
        wolf.setTame(true, true);
        wolf.setOwnerUUID(owner.getUUID());
        wolf.setOrderedToSit(false);
        wolf.setTarget(null);
        // This tag, not the vanilla owner, is what onJoin and onEntityTick use to recognise agent
        // wolves after a reload.
        wolf.getPersistentData().putUUID(OWNER_TAG, owner.getUUID());
        wolf.level().broadcastEntityEvent(wolf, (byte) 7);
        addFollowGoal(wolf, owner.getUUID());
    }

    public static int wolvesOwnedBy(ServerLevel level, OtherPlayerEntity owner) {
        // Only wolves within 48 blocks of the agent are counted.
        return level.getEntitiesOfClass(Wolf.class, owner.getBoundingBox().inflate(48),
                w -> owner.getUUID().equals(w.getOwnerUUID())).size();
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Wolf wolf)) return;
        if (!wolf.getPersistentData().hasUUID(OWNER_TAG)) return;
        wolf.setOrderedToSit(false); // the follow goal isn't saved, so re-add it on load
        addFollowGoal(wolf, wolf.getPersistentData().getUUID(OWNER_TAG));
    }

    /** Keeps owned wolves from sitting. */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof Wolf wolf)) return;
        if (!wolf.getPersistentData().hasUUID(OWNER_TAG)) return;
        // Any sit order, from a player or otherwise, is undone on the next server tick.
        if (wolf.isOrderedToSit()) wolf.setOrderedToSit(false);
    }

    private static void addFollowGoal(Wolf wolf, UUID owner) {
        // This uses goal priority 4 in the wolf's goal selector.
        wolf.goalSelector.addGoal(4, new FollowSurvivorGoal(wolf, owner));
    }

    /** Follows the owning agent, teleporting to it when it is far away. */
    static final class FollowSurvivorGoal extends Goal {
        private final Wolf wolf;
        private final UUID ownerId;
        private LivingEntity owner;
        private int recalc;

        FollowSurvivorGoal(Wolf wolf, UUID ownerId) {
            this.wolf = wolf;
            this.ownerId = ownerId;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * Returns null when the owner is dead, not loaded in this level, or not an agent.
         */
        private LivingEntity findOwner() {
            if (!(wolf.level() instanceof ServerLevel sl)) return null;
            return sl.getEntity(ownerId) instanceof OtherPlayerEntity o && o.isAlive() ? o : null;
        }

        @Override public boolean canUse() {
            if (wolf.isOrderedToSit()) wolf.setOrderedToSit(false);
            owner = findOwner();
            // Following starts beyond 6 blocks and stops within 3, so the goal does not toggle
            // every tick near one distance.
            return owner != null && wolf.distanceToSqr(owner) > 36; // 6 blocks
        }

        @Override public boolean canContinueToUse() {
            // The goal also ends once navigation finishes, and canUse may restart it.
            return owner != null && owner.isAlive() && !wolf.isOrderedToSit()
                    && wolf.distanceToSqr(owner) > 9 && !wolf.getNavigation().isDone();
        }

        @Override public void start() {
            // Resetting to 0 makes the first tick path right away.
            recalc = 0;
        }

        @Override public void stop() {
            owner = null;
            wolf.getNavigation().stop();
        }

        @Override public void tick() {
            wolf.getLookControl().setLookAt(owner, 10, wolf.getMaxHeadXRot());
            // The path is recomputed or a teleport is checked only every 10 ticks. Looking at the
            // owner happens every tick.
            if (--recalc > 0) return;
            recalc = 10;
            if (wolf.distanceToSqr(owner) > 24 * 24) { // teleport when more than 24 blocks away
                wolf.moveTo(owner.getX(), owner.getY(), owner.getZ(), wolf.getYRot(), wolf.getXRot());
                // The old path is dropped so the wolf does not walk back along it after the
                // teleport.
                wolf.getNavigation().stop();
            } else {
                wolf.getNavigation().moveTo(owner, 1.1);
            }
        }
    }

    /** Sets this owner's nearby standing wolves on the attacker. */
    public static void defend(ServerLevel level, OtherPlayerEntity owner, LivingEntity attacker) {
        // Only wolves within 16 blocks of the owner respond.
        for (Wolf w : level.getEntitiesOfClass(Wolf.class, owner.getBoundingBox().inflate(16),
                w -> owner.getUUID().equals(w.getOwnerUUID()) && !w.isOrderedToSit())) {
            // The wolf must not be the attacker, so a wolf that hit its owner doesn't target
            // itself.
            if (attacker != null && attacker.isAlive() && attacker != w) w.setTarget(attacker);
        }
    }
}
