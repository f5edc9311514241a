/*
 * Keeps one static list of recent death sites, shared by all levels, that helper NPCs claim,
 * release and finish. register and claimNear both prune first, dropping sites that are done or
 * older than STALE_AFTER game ticks. claimNear hands each site to at most one helper by recording
 * its UUID; release puts it back in the pool, and finish makes the next prune remove it.
 */
package org.dalnozo.social;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.dalnozo.entity.OtherPlayerEntity;

/**
 * Memory of recent deaths so a nearby NPC can claim and visit a fallen
 * player's death site.
 */
public final class DeathSites {
    private DeathSites() {}

    /**
     * Age limit in game ticks; a site recorded at tick 1000 is still kept at tick 7000 and removed
     * from 7001 on.
     */
    private static final long STALE_AFTER = 6000; // ~5 minutes of game time

    public static final class Site {
        public final UUID player;
        public final String playerName;
        public final ResourceKey<Level> dimension;
        public final BlockPos pos;
        public final long time;
        /**
         * Non-null while a helper holds the site; claimNear skips claimed sites until release
         * clears this.
         */
        @Nullable public UUID claimedBy;
        public boolean done;
        Site(UUID player, String name, ResourceKey<Level> dimension, BlockPos pos, long time) {
            this.player = player; this.playerName = name; this.dimension = dimension;
            this.pos = pos; this.time = time;
        }
    }

    private static final List<Site> SITES = new ArrayList<>();

    public static void register(ServerLevel level, UUID player, String name, BlockPos pos) {
        prune(level.getGameTime());
        SITES.add(new Site(player, name, level.dimension(), pos.immutable(), level.getGameTime()));
    }

    /** Claims the nearest unclaimed site for a helper, if any is in range. */
    @Nullable
    public static Site claimNear(ServerLevel level, OtherPlayerEntity helper, double range) {
        prune(level.getGameTime());
        Site best = null;
        // Comparing squared distances avoids square roots: range 16 gives 256, so a site 10 blocks
        // away (100) beats one 15 away (225). With <=, a later site at equal distance replaces an
        // earlier one.
        double bestD = range * range;
        for (Site s : SITES) {
            if (s.done || s.claimedBy != null) continue;
            if (!s.dimension.equals(level.dimension())) continue;
            double d = s.pos.distSqr(helper.blockPosition());
            if (d <= bestD) { bestD = d; best = s; }
        }
        // Marking the claim before returning means a later call gets a different site.
        if (best != null) best.claimedBy = helper.getUUID();
        return best;
    }

    public static void release(Site site) { site.claimedBy = null; }

    public static void finish(Site site) { site.done = true; }

    private static void prune(long now) {
        Iterator<Site> it = SITES.iterator();
        while (it.hasNext()) {
            Site s = it.next();
            if (s.done || now - s.time > STALE_AFTER) it.remove();
        }
    }
}
