package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.dalnozo.Config;
import org.dalnozo.ai.path.Traveler;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.social.Graves;
import org.dalnozo.social.NpcChat;
import org.dalnozo.social.Settlements;

/**
 * A band settles down. Fires only for the leader of an unsettled band that has met the settle-size /
 * minimum-age thresholds, during the day, with enough members nearby:
 *
 * <ol>
 *   <li><b>Merge</b> — if a settlement already sits within {@link #MERGE_RANGE}, the band's members join it
 *       instead of founding a rival one.</li>
 *   <li><b>Found</b> — otherwise settle the band on a free site and run a ceremony: place a banner,
 *       launch a firework, shout the name and announce the founding.</li>
 * </ol>
 *
 * While the settlement's ceremony window is open, members walk to the banner and rest there; that
 * trip is the only multi-tick state of this behavior.
 */
public class FoundSettlementBehavior extends Behavior<OtherPlayerEntity> {

    /**
     * 3.5 blocks squared. Beyond this, the member keeps walking instead of resting.
     */
    private static final double AT_BANNER_SQ = 12.25;
    /**
     * Acceptance radius of about 1.58 blocks, passed to the traveler squared.
     */
    private static final double ACCEPT_SQ = 2.5;
    private static final int CHECK_INTERVAL = 200;

    private static final Block[] BANNERS = {
            Blocks.WHITE_BANNER, Blocks.RED_BANNER, Blocks.BLUE_BANNER, Blocks.GREEN_BANNER,
            Blocks.YELLOW_BANNER, Blocks.ORANGE_BANNER, Blocks.PURPLE_BANNER, Blocks.CYAN_BANNER,
            Blocks.LIME_BANNER, Blocks.MAGENTA_BANNER, Blocks.BLACK_BANNER, Blocks.LIGHT_BLUE_BANNER
    };

    private long nextCheck = 0;
    /**
     * Set only by checkExtraStartConditions and read by canStillUse and tick. A run exists only
     * while it is non-null.
     */
    private Settlements.Settlement ceremonyOf;
    private static final double MERGE_RANGE = 80.0;

    public FoundSettlementBehavior() {
        // Starts only without an attack target. A run lasts at most 400 ticks.
        super(ImmutableMap.of(MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_ABSENT), 400);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity entity) {
        if (!Config.socialEnabled || !entity.hasBand()) return false;
        Settlements data = Settlements.get(level.getServer());
        Settlements.Settlement s = data.get(entity.getBandId());
        if (s == null) return false;

        // mid-ceremony takes priority: walk to the banner
        long now = level.getGameTime();
        // Any band member, not just the leader, joins the ceremony while the window is open. This
        // check comes before the leader, daylight and throttle checks so those never block the
        // walk to the banner.
        if (s.settled && s.bannerPos != null && now < s.ceremonyUntil) {
            ceremonyOf = s;
            return true;
        }
        ceremonyOf = null;

        // only the leader, and only in daylight
        if (s.settled || !s.isLeader(entity.getUUID()) || !level.isDay()) return false;
        if (now < nextCheck) return false;
        // The next check is scheduled before the thresholds are tested, so every failed attempt,
        // including a missing site, waits a full 200 ticks.
        nextCheck = now + CHECK_INTERVAL;

        if (s.members.size() < Config.settleSize) return false;
        // One day is 24,000 ticks, so minNomadDays = 2 needs 48,000 ticks since s.founded.
        if (now - s.founded < Config.minNomadDays * 24_000L) return false;
        List<OtherPlayerEntity> present = presentMembers(level, s, entity, 32);
        // The check above already guarantees members >= settleSize, so this effectively requires
        // settleSize living members within 32 blocks of the leader.
        if (present.size() < Math.min(s.members.size(), Config.settleSize)) return false;

        // overlap → merge into the neighbouring settlement rather than founding a rival
        Settlements.Settlement neighbour = data.nearestSettled(level, entity.blockPosition(), MERGE_RANGE);
        if (neighbour != null) {
            // every loaded, living member joins the neighbouring settlement
            List<OtherPlayerEntity> all = presentMembers(level, s, entity, 1_000_000);
            for (OtherPlayerEntity e : all) data.join(neighbour, e);
            NpcChat.announce(level.getServer(), "[" + neighbour.displayName() + "] " + entity.getGamertag()
                    + "'s band joined (" + all.size() + ")");
            // Merging is a one-shot action and never starts a run.
            return false;
        }

        BlockPos site = ClaimHomePosition.findSite(level, entity.blockPosition(), entity.scanOtherClaimedHomes());
        if (site == null) return false; // no free site — try again next interval
        found(level, s, site, entity, present);
        // Returning false means the leader does not run this tick. Once the band is settled, a
        // later start check takes the ceremony branch if its window is still open.
        return false; // founding is instantaneous; no ceremony trot for the leader this tick
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity entity, long time) {
        // Ends the run as soon as the ceremony window closes, even if the member never reached the
        // banner.
        return ceremonyOf != null && ceremonyOf.bannerPos != null && time < ceremonyOf.ceremonyUntil;
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity entity, long time) {
        BlockPos banner = ceremonyOf.bannerPos;
        if (entity.position().distanceToSqr(Vec3.atCenterOf(banner)) > AT_BANNER_SQ) {
            Traveler traveler = entity.getTraveler();
            traveler.setDestination(banner, ACCEPT_SQ, false, false);
            traveler.tick(level);
        } else {
            entity.getTraveler().stop(level);
            entity.getNavigation().stop();
            entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            entity.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new BlockPosTracker(banner));
            entity.setCampResting(true);
            // Every 60 ticks, i.e. once every 3 seconds.
            if (time % 60 == 0) entity.swing(InteractionHand.MAIN_HAND); // ceremonial gesture
        }
    }

    @Override
    protected void stop(ServerLevel level, OtherPlayerEntity entity, long time) {
        entity.setCampResting(false);
        entity.getTraveler().stop(level);
        entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        ceremonyOf = null;
    }

    // ---- helpers --------------------------------------------------------------

    static List<OtherPlayerEntity> presentMembers(ServerLevel level, Settlements.Settlement s,
                                                  OtherPlayerEntity around, double range) {
        List<OtherPlayerEntity> out = new ArrayList<>();
        // Keeps only loaded, living members within range, comparing squared distances. Includes
        // the centre entity itself if it is a member.
        for (UUID id : s.members)
            if (level.getEntity(id) instanceof OtherPlayerEntity e && e.isAlive()
                    && e.distanceToSqr(around) <= range * range)
                out.add(e);
        return out;
    }

    /** Settle, plant the banner, fire, announce. Called by the leader once conditions are met. */
    static void found(ServerLevel level, Settlements.Settlement s, BlockPos site, OtherPlayerEntity leader,
                      List<OtherPlayerEntity> present) {
        Settlements data = Settlements.get(level.getServer());
        // Settling runs before the ceremony so the ceremony sees the settled state.
        data.settle(level, s, site, present);
        ceremony(level, s, leader);
    }

    /** Banner + firework + level-up sound, the leader's shout and a server-wide announcement. */
    static void ceremony(ServerLevel level, Settlements.Settlement s, OtherPlayerEntity leader) {
        // Falls back to the settlement centre when no banner has been placed yet.
        BlockPos banner = s.bannerPos == null ? s.center : s.bannerPos;
        // anchor the marker
        BlockPos spot = Graves.findSpot(level, banner, null);
        // If no spot is found, no banner is placed and bannerPos is left as it was. The firework
        // and sound still play at the fallback position.
        if (spot != null) {
            // Flag 3 updates neighbours and sends the change to clients.
            level.setBlock(spot, BANNERS[level.getRandom().nextInt(BANNERS.length)].defaultBlockState(), Block.UPDATE_ALL);
            // Stored as an immutable copy because the returned position may be mutable.
            s.bannerPos = spot.immutable();
            // Marks the saved data dirty so the new bannerPos is persisted.
            Settlements.get(level.getServer()).setDirty();
            banner = spot;
        }
        launchFirework(level, banner);
        level.playSound(null, banner, SoundEvents.PLAYER_LEVELUP, SoundSource.NEUTRAL, 1.0F, 1.0F);

        NpcChat.shout(level, leader, "ok we're settling here. calling it " + s.name);
        StringJoiner sj = new StringJoiner(", ");
        for (UUID id : s.members)
            if (level.getEntity(id) instanceof OtherPlayerEntity e) sj.add(e.getGamertag());
        NpcChat.announce(level.getServer(), "[" + s.name + "] founded by " + sj + " — "
                + (s.charter == Settlements.Charter.COMMUNAL ? "communal" : "private") + " charter");
    }

    private static void launchFirework(ServerLevel level, BlockPos at) {
        ItemStack rocket = new ItemStack(Items.FIREWORK_ROCKET);
        FireworkExplosion.Shape shape = level.getRandom().nextBoolean()
                ? FireworkExplosion.Shape.SMALL_BALL : FireworkExplosion.Shape.LARGE_BALL;
        IntList colors = IntList.of(0x3FA9FF, 0xFF5B4F, 0xFFFFFF);
        // No fade colours and no trail, with twinkle.
        FireworkExplosion explosion = new FireworkExplosion(shape, colors, IntList.of(), false, true);
        // A flight duration of 1.
        rocket.set(DataComponents.FIREWORKS, new Fireworks(1, List.of(explosion)));
        FireworkRocketEntity fw = new FireworkRocketEntity(level,
                at.getX() + 0.5, at.getY() + 1.0, at.getZ() + 0.5, rocket);
        level.addFreshEntity(fw);
    }
}
