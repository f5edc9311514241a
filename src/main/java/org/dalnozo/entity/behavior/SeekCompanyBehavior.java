package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

import org.dalnozo.Config;
import org.dalnozo.ai.path.Traveler;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.Personality;
import org.dalnozo.social.NpcChat;
import org.dalnozo.social.Settlements;

/**
 * "I'm alone. Find people." The loneliness seek.
 *
 * <p>When an agent has been solitary too long this walks them toward a
 * friendly, unowned, non-hermit peer. On arrival, in order: join the
 * partner's existing group; otherwise join a settled group near the partner;
 * otherwise settle around the partner's home if it is in this dimension;
 * otherwise form a fresh band.
 *
 * <p>This is a peer "social" behavior, so it carries the personality gate
 * (hermits skip it).
 */
public class SeekCompanyBehavior extends Behavior<OtherPlayerEntity> {

    /** How far out an agent looks for someone to find. */
    private static final double SEARCH_RANGE = 96.0;
    private static final double MEET_SQ = 16.0;   // within 4 → they've met
    /**
     * Accept radius handed to the traveler; about 1.7 blocks, tighter than MEET_SQ, so a finished
     * walk already counts as a meeting.
     */
    private static final double ACCEPT_SQ = 3.0;
    private static final int COOLDOWN = 600;      // 30s between seek attempts
    /** Hard ceiling on one seek attempt, in ticks (1/20s). */
    private static final int MAX_DURATION = 1800;

    /** A spoken approach. {@code %s} is the partner's name. */
    private static final String[] GREETINGS = {
            "yo %s wanna team up",
            "hey %s, mind if i tag along?",
            "%s ur alive lol, lets stick together",
            "%s im joining u, too quiet out here",
            "sup %s. team?",
    };

    /** Earliest tick this may start again — throttles failed searches. */
    private long canStartAt = 0;
    /**
     * Set false in start and true once the seek resolves or fails; canStillUse then ends the
     * behavior.
     */
    private boolean finished;
    /**
     * Chosen in checkExtraStartConditions, used by start and tick, and cleared in stop, so each
     * run scans afresh.
     */
    private OtherPlayerEntity partner;
    /** Radius around the partner in which an existing settlement is joined. */
    private static final double MERGE_RANGE = 80.0;

    public SeekCompanyBehavior() {
        super(ImmutableMap.of(
                // Don't seek company while there's an attack target.
                MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_ABSENT),
                MAX_DURATION);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity entity) {
        // The cheap flag checks run first, so the entity scan in findPartner only happens for a
        // lonely, free agent off cooldown.
        if (!Config.socialEnabled
                || entity.isHostile()
                || entity.isOwned()                       // a tamed entity follows its owner.
                || entity.getPersonality() == Personality.HERMIT
                || entity.hasBand()                        // already with a group → socially satisfied.
                || entity.wantsToSleep()
                || entity.getLoneliness() < Config.lonelinessSeekThreshold
                || level.getGameTime() < canStartAt) {
            return false;
        }
        partner = findPartner(level, entity);
        if (partner == null) {
            // Nobody close enough — don't re-scan every tick.
            canStartAt = level.getGameTime() + COOLDOWN;
            return false;
        }
        return true;
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        // Also ends the seek if the agent gains a band some other way while walking.
        return !finished && partner != null && partner.isAlive() && !entity.hasBand();
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        finished = false;
        entity.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(partner, true));
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        if (partner == null || !partner.isAlive()) { finished = true; return; }

        // The destination is re-set every tick because the partner may move.
        if (entity.distanceToSqr(partner) > MEET_SQ) {
            Traveler t = entity.getTraveler();
            t.setDestination(partner.blockPosition(), ACCEPT_SQ, false, false);
            // A failed path counts like an empty search: same 30s cooldown before the next
            // attempt.
            if (t.tick(level) == Traveler.Status.FAILED) {
                canStartAt = level.getGameTime() + COOLDOWN;
                finished = true;
            }
            return;
        }

        // Arrived — resolve the group step-wise.
        entity.getTraveler().stop(level);
        // Runs once per seek; finished stops the behavior on the next check.
        teamUp(level, entity, partner);
        finished = true;
    }

    @Override
    protected void stop(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        entity.getTraveler().stop(level);
        entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        partner = null;
    }

    /** Best friendly, unowned, non-hermit peer in range. Closer is better;
     *  partners already in a band or with a claimed home score higher. */
    private static OtherPlayerEntity findPartner(ServerLevel level, OtherPlayerEntity entity) {
        OtherPlayerEntity best = null;
        // Starting at negative infinity means any candidate beats "none". The strict > keeps the
        // earlier peer on ties.
        double bestScore = Double.NEGATIVE_INFINITY;
        for (OtherPlayerEntity other : level.getEntitiesOfClass(OtherPlayerEntity.class,
                entity.getBoundingBox().inflate(SEARCH_RANGE))) {
            if (other == entity || !entity.isFriendlyTo(other) || other.isOwned()) continue;
            if (other.getPersonality() == Personality.HERMIT) continue;

            // Score is minus the distance plus bonuses. A banded peer at 30 blocks scores 10,
            // while a loner at 10 blocks scores -10. With both bonuses (65), a peer up to 65
            // blocks farther still wins.
            double d = Math.sqrt(entity.distanceToSqr(other));
            double score = -d
                    + (other.hasBand() ? 40.0 : 0.0)
                    + (other.hasHomeClaimed() ? 25.0 : 0.0);
            if (score > bestScore) {
                bestScore = score;
                best = other;
            }
        }
        return best;
    }

    private static void teamUp(ServerLevel level, OtherPlayerEntity me, OtherPlayerEntity them) {
        Settlements data = Settlements.get(level.getServer());
        String greeting = String.format(
                GREETINGS[level.getRandom().nextInt(GREETINGS.length)],
                them.getGamertag());
        NpcChat.say(level, me, greeting);

        // 1. join the partner's existing group
        Settlements.Settlement theirs = data.of(them.getUUID());
        if (theirs != null) {
            data.join(theirs, me);
            // Joining is always done, but only a settled group gets a public announcement.
            if (theirs.settled) NpcChat.announce(level.getServer(),
                    "[" + theirs.displayName() + "] " + me.getGamertag() + " joined");
        } else {
            GlobalPos theirHome = them.getBrain().getMemory(MemoryModuleType.HOME).orElse(null);
            // 2. join a settled group near the partner, or settle around their home
            Settlements.Settlement neighbour = data.nearestSettled(level,
                    them.blockPosition(), MERGE_RANGE);
            if (neighbour != null) {
                // The partner is added before this agent, so both end up in the neighbouring
                // settlement.
                data.join(neighbour, them);
                data.join(neighbour, me);
                NpcChat.announce(level.getServer(), "["
                        + neighbour.displayName() + "] " + them.getGamertag()
                        + " and " + me.getGamertag() + " joined");
            } else if (theirHome != null && theirHome.dimension().equals(level.dimension())) {
                Settlements.Settlement s = data.settleAround(
                        level, them, theirHome.pos(), me);
                FoundSettlementBehavior.ceremony(level, s, them);
            } else {
                // 3. no settlement to join, no spot to settle → band up.
                // The higher-clout party leads.
                OtherPlayerEntity leader = me.clout() >= them.clout() ? me : them;
                OtherPlayerEntity follower = leader == me ? them : me;
                data.createBand(level, leader, follower);
            }
        }
        // Both agents are reset whichever branch ran, so neither retries the seek at once.
        me.resetLoneliness();
        them.resetLoneliness();
    }

}
