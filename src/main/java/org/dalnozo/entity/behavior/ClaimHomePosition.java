package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;
import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.level.levelgen.Heightmap;

import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.social.NpcChat;
import org.dalnozo.social.Settlements;
import org.slf4j.Logger;

/**
 * One-shot behavior: pick a flat building site near the origin and set HOME to it.
 * If an abandoned house is nearby the NPC claims it instead.
 *
 * <p>The site is chosen by scanning a grid around the origin, keeping only spots that
 * pass the {@link #siteCost} flatness test and are not too close to other claimed homes,
 * and taking the lowest score. If no site is found and the origin itself crowds an
 * existing claim, HOME is not set and the behavior retries after a delay.</p>
 */
public class ClaimHomePosition extends Behavior<OtherPlayerEntity> {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Radius around origin scan. */
    private static final int SEARCH_RADIUS = 24;
    /** Grid step - we score per-footprint sites, not individual blocks. */
    private static final int GRID_STEP = 4;
    /** Half-width of the footprint checked for flatness around a candidate site. */
    private static final int FOOTPRINT = 4;
    /** Cost marking a site that can't be used. */
    private static final double UNUSABLE = Double.MAX_VALUE;
    /** Score: flatness cost + DIST_WEIGHT * distance to origin. */
    private static final double DIST_WEIGHT = 0.05;
    // Min Chebyshev distance (blocks) between a chosen home and any home
    // already claimed by other NPCs.
    private static final int MIN_HOME_SEPARATION = 12;
    /** When every nearby site crowds existing claims, retry after this many ticks. */
    private static final int RETRY_DELAY = 200;

    private long retryAt = 0L;

    public ClaimHomePosition() {
        // HOME must be absent for this to run. Any path that writes HOME ends it for good, while
        // the retry path leaves HOME empty so it can start again.
        super(ImmutableMap.of(MemoryModuleType.HOME, MemoryStatus.VALUE_ABSENT));
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity entity) {
        if (!entity.claimsHome()) return false;
        // retryAt starts at 0, so the first attempt is never delayed. Only the crowded-origin path
        // in start moves it forward.
        return level.getGameTime() >= retryAt;
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        // Scan around the settlement the NPC belongs to when it is close enough,
        // otherwise around the NPC itself.
        BlockPos center = entity.settlementCenter();
        // 9216 is 96 squared, so a settlement center more than 96 blocks away is ignored and the
        // scan centers on the NPC.
        BlockPos origin = (center != null
                && center.distSqr(entity.blockPosition()) < 9216.0)
                ? center : entity.blockPosition();

        // Prefer claiming an abandoned house over picking a new site.
        Settlements settlements = Settlements.get(level.getServer());
        // A house found here wins outright, skipping the flat-site scan and the separation check.
        BlockPos claimed = settlements.claimAbandoned(level, origin, 48.0);
        if (claimed != null) {
            LOGGER.info("[#{}] ClaimHomePosition: moving into the abandoned house at {}",
                    entity.getId(), claimed.toShortString());
            NpcChat.say(level, entity, "free house. don't mind if I do");
            entity.getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(level.dimension(), claimed));
            entity.invalidateShelterCheck();
            return;
        }

        // Home separation: keep the new home away from homes claimed by other NPCs.
        List<BlockPos> claimedHomes = entity.scanOtherClaimedHomes();
        BlockPos site = findSite(level, origin, claimedHomes);
        double cost = (site == null) ? UNUSABLE : siteCost(level, site);
        // There are three outcomes: a scored site, a retry when the origin itself crowds a claim,
        // or the origin used as home even though no flat site was found.
        if (site == null) {
            // The origin itself crowds an existing claim: don't write HOME, retry later.
            if (tooCloseToClaim(origin, claimedHomes)) {
                LOGGER.info("[#{}] ClaimHomePosition: all sites near {} crowd existing claims, retrying in {}t",
                        entity.getId(), origin.toShortString(), RETRY_DELAY);
                retryAt = gameTime + RETRY_DELAY;
                return;
            }
            // No valid flat site nearby - fall back to the origin.
        }
        BlockPos home = (site != null) ? site : origin;
        LOGGER.info("[#{}] ClaimHomePosition: chose home {} ({})",
                entity.getId(), home.toShortString(),
                site != null ? "site cost " + String.format("%.1f", cost) : "no suitable site, using current position");
        entity.getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(level.dimension(), home));
    }

    /** Find the cheapest sufficiently-flat footprint site within {@link #SEARCH_RADIUS}. */
    public static BlockPos findSite(ServerLevel level, BlockPos origin, List<BlockPos> claimedHomes) {
        BlockPos best = null;
        double bestCost = UNUSABLE;
        // Offsets -24..24 in steps of 4 give 13 per axis, so 169 candidates, each checked over a
        // 9x9 footprint.
        for (int dx = -SEARCH_RADIUS; dx <= SEARCH_RADIUS; dx += GRID_STEP) {
            for (int dz = -SEARCH_RADIUS; dz <= SEARCH_RADIUS; dz += GRID_STEP) {
                int wx = origin.getX() + dx;
                int wz = origin.getZ() + dz;
                int y = surfaceY(level, wx, wz);
                BlockPos candidate = new BlockPos(wx, y, wz);
                if (tooCloseToClaim(candidate, claimedHomes)) continue;
                double cost = siteCost(level, candidate);
                if (cost == UNUSABLE) continue;
                // Flatness dominates. One column off by a block adds 1, the same as 20 blocks of
                // distance at weight 0.05, while the farthest grid corner (about 34 blocks) adds
                // only about 1.7. distSqr is 3D, so the height gap counts too.
                double score = cost + DIST_WEIGHT * Math.sqrt(candidate.distSqr(origin));
                // Strict less-than keeps the earliest scanned candidate on equal scores, so ties
                // go to lower dx, then lower dz.
                if (score < bestCost) {
                    bestCost = score;
                    best = candidate;
                }
            }
        }
        return best; // may be null - caller falls back to origin
    }

    /** Any claimed home within MIN_HOME_SEPARATION blocks (Chebyshev) of {@code pos} → reject. */
    private static boolean tooCloseToClaim(BlockPos pos, List<BlockPos> claimedHomes) {
        for (BlockPos claim : claimedHomes) {
            int dx = Math.abs(pos.getX() - claim.getX());
            int dz = Math.abs(pos.getZ() - claim.getZ());
            // Strict comparison, so a claim exactly 12 blocks away on the larger axis is allowed.
            // An empty list never rejects.
            if (Math.max(dx, dz) < MIN_HOME_SEPARATION) return true;
        }
        return false;
    }

    /** Surface Y at a column from the MOTION_BLOCKING_NO_LEAVES heightmap. */
    private static int surfaceY(ServerLevel level, int x, int z) {
        // The heightmap gives the Y just above the topmost motion-blocking block, so candidates
        // sit in the first open space.
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    }

    /**
     * Cost of the footprint around {@code center} (sum of (y - centerY)^2 over the columns).
     * Any column whose Y difference exceeds 2 → UNUSABLE (cliff / canyon).
     */
    private static double siteCost(ServerLevel level, BlockPos center) {
        double cost = 0.0;
        for (int fx = -FOOTPRINT; fx <= FOOTPRINT; fx++) {
            for (int fz = -FOOTPRINT; fz <= FOOTPRINT; fz++) {
                int wx = center.getX() + fx;
                int wz = center.getZ() + fz;
                // Unloaded chunk → never treat as a valid site.
                BlockPos probe = new BlockPos(wx, center.getY(), wz);
                // One unloaded column rejects the whole site and discards the partial cost.
                if (!level.isLoaded(probe)) return UNUSABLE;
                int y = surfaceY(level, wx, wz);
                int diff = Math.abs(y - center.getY());
                // diff is at most 2 here, so each column adds at most 4 and a usable 9x9 footprint
                // scores at most 324; 0 means perfectly level.
                if (diff > 2) return UNUSABLE;
                // Reject columns with fluid at or just below the surface - we don't build in water.
                BlockPos ground = new BlockPos(wx, y - 1, wz);
                // y - 1 is the top surface block and y the space above it; fluid in either rejects
                // the site.
                if (!level.getFluidState(ground).isEmpty()) return UNUSABLE;
                if (!level.getFluidState(ground.above()).isEmpty()) return UNUSABLE;
                cost += diff * diff;
            }
        }
        return cost;
    }
}
