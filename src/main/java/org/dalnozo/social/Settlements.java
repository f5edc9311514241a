/*
 * Keeps one per-server registry of bands of OtherPlayerEntity mobs, stored in the overworld's data
 * storage, plus a per-dimension pool of abandoned homes. Bands are created by createBand or
 * settleAround, gain and lose members through join and leave, and become permanent through settle,
 * which names them and votes on a charter. The memberIndex map mirrors every band's member set so
 * a member's band is found with one lookup; join and leave keep both in step. tick runs per level
 * every 200 ticks to re-elect missing leaders and let SettlementTasks plan work. Any mutation
 * calls setDirty so the registry is written back through save and rebuilt by load.
 */
package org.dalnozo.social;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.dalnozo.Config;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.Personality;

/**
 * The saved registry of every band in the world.
 *
 * One {@link SavedData} per server, persisted in the overworld storage. Each settlement
 * is anchored to a single dimension.
 *
 * This class holds state and answers queries.
 */
public final class Settlements extends SavedData {

    /** Where a new band sets its roots. */
    public enum Charter {
        /** Shared work and shared stores. */
        COMMUNAL,
        /** Private plots and hoards. */
        PRIVATE;
    }

    /**
     * Key under which the registry is stored in the overworld's data storage; changing it would
     * orphan existing saves.
     */
    private static final String NAME = "other_player_settlements";

    /**
     * Bands by id. Ids come from nextId and are also the keys memberIndex points to.
     */
    private final Map<Integer, Settlement> settlements = new HashMap<>();
    /** member UUID -> settlement id, for O(1) "which band am I in". */
    private final Map<UUID, Integer> memberIndex = new HashMap<>();
    /**
     * Post-incremented by each founding, so ids run 1, 2, 3 and are not reused after a band
     * dissolves; persisted as NextId.
     */
    private int nextId = 1;

    // ── load ─────────────────────────────────────────────────────────────────

    public static Settlements get(MinecraftServer server) {
        // All dimensions share this one instance because it always lives in the overworld's
        // storage.
        ServerLevel overworld = server.overworld();
        // Creates a fresh registry on first use, otherwise loads the stored tag through load.
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(Settlements::new, Settlements::load, DataFixTypes.LEVEL),
                NAME);
    }

    // ── queries ──────────────────────────────────────────────────────────────

    @Nullable
    public Settlement get(int id) {
        // Dissolved bands are removed from the map, so a stale id yields null.
        return settlements.get(id);
    }

    /**
     * Resolves through memberIndex, then the id map; null when the UUID belongs to no band.
     */
    @Nullable
    public Settlement of(UUID member) {
        Integer id = memberIndex.get(member);
        return id == null ? null : settlements.get(id);
    }

    /**
     * Returns a copy, so callers can iterate while join, leave or tick change the map.
     */
    public List<Settlement> all() {
        return new ArrayList<>(settlements.values());
    }

    /** The nearest settled settlement in this dimension whose centre is within {@code maxDist}. */
    @Nullable
    public Settlement nearestSettled(ServerLevel level, BlockPos from, double maxDist) {
        // Starts with the squared radius as the bar, so only centres within maxDist qualify; with
        // maxDist 64 the bar is 4096 and a centre exactly 64 blocks away still counts.
        Settlement best = null;
        double bestD = maxDist * maxDist;
        for (Settlement s : settlements.values()) {
            // Unsettled bands and bands of other dimensions are never returned.
            if (!s.settled || !s.dimension.equals(level.dimension())) continue;
            double d = s.center.distSqr(from);
            // The comparison uses <=, so among equally distant centres the last one met in map
            // order wins.
            if (d <= bestD) { bestD = d; best = s; }
        }
        return best;
    }

    // ── lifecycle ────────────────────────────────────────────────────────────

    /**
     * Found a band centred on the leader's position. No ceremony yet — settling is a
     * separate, later event.
     */
    public Settlement createBand(ServerLevel level, OtherPlayerEntity leader, OtherPlayerEntity other) {
        // Only the leader's position is recorded as centre here; settling later moves it to the
        // chosen site.
        Settlement s = new Settlement(nextId++);
        s.dimension = level.dimension();
        s.center = leader.blockPosition().immutable();
        s.leader = leader.getUUID();
        s.founded = level.getGameTime();
        settlements.put(s.id, s);
        // The leader joins first so its UUID is the first in the insertion-ordered member set,
        // which electLeader walks in order.
        join(s, leader);
        join(s, other);
        setDirty();
        return s;
    }

    /** Admit {@code entity} to {@code s}. Removes it from any previous band first. */
    public void join(Settlement s, OtherPlayerEntity entity) {
        // A member can sit in only one band: the old band is left before the new one is joined,
        // and leaving may dissolve that old band if this was its last member.
        Settlement old = of(entity.getUUID());
        if (old != null && old != s) leave(old, entity.getUUID());
        s.members.add(entity.getUUID());
        memberIndex.put(entity.getUUID(), s.id);
        // Mirrors the id on the entity so it can find its band without querying the registry.
        entity.setBandId(s.id);
        setDirty();
    }

    /** Remove a member. If that empties the band, the band ceases to exist. */
    public void leave(Settlement s, UUID who) {
        // Touches only registry state by UUID, so it works for members that are not loaded.
        s.members.remove(who);
        memberIndex.remove(who);
        // The band stays leaderless here; tick notices the absence and elects someone after the
        // delay.
        if (s.isLeader(who)) s.leader = null;
        // Frees any task the departing member claimed so another member can pick it up.
        for (Task t : s.tasks) if (who.equals(t.claimedBy)) t.claimedBy = null;
        // An emptied band is dropped from the map, but its id is not handed out again.
        if (s.members.isEmpty()) settlements.remove(s.id);
        setDirty();
    }

    /**
     * Settle the band permanently at {@code site}: name it, set its charter by vote, and
     * start the ceremony clock.
     */
    public void settle(ServerLevel level, Settlement s, BlockPos site, List<OtherPlayerEntity> present) {
        // Voters are the given entities plus every band member that is currently loaded and alive,
        // so absent members never vote and present outsiders still do.
        List<OtherPlayerEntity> voters = new ArrayList<>(present);
        for (UUID id : s.members) {
            if (level.getEntity(id) instanceof OtherPlayerEntity e && e.isAlive() && !voters.contains(e)) voters.add(e);
        }
        present = voters;
        s.settled = true;
        s.settledAt = level.getGameTime();
        s.center = site.immutable();
        s.bannerPos = site.immutable();
        s.dimension = level.dimension();
        // A generated name avoids names already in use by other bands; an existing name is kept.
        if (s.name.isEmpty()) s.name = SettlementNames.generate(level.getRandom(), usedNames());

        // The charter follows the temperament of the voters; a tie is a coin toss.
        int communal = 0, priv = 0;
        // Every voter counts exactly once towards one side, so communal plus priv equals the voter
        // count.
        for (OtherPlayerEntity e : present) {
            if (prefersCommunal(e.getPersonality())) communal++; else priv++;
        }
        // For example two farmers and one of another personality give 2 to 1 and COMMUNAL; one of
        // each is a tie settled by the level's random; no voters at all is also a tie.
        s.charter = communal > priv ? Charter.COMMUNAL
                : priv > communal ? Charter.PRIVATE
                : level.getRandom().nextBoolean() ? Charter.COMMUNAL : Charter.PRIVATE;

        // The ceremony end is an absolute game time, compared later against the level clock.
        s.ceremonyUntil = level.getGameTime() + 300L; // 15 s
        setDirty();
    }

    /**
     * Found a band of {@code host} and {@code newcomer} and settle it right away at the
     * host's {@code home}.
     */
    public Settlement settleAround(ServerLevel level, OtherPlayerEntity host,
                                   BlockPos home, OtherPlayerEntity newcomer) {
        // Unlike createBand, the host becomes leader without its position being taken as centre;
        // settle sets the centre to home.
        Settlement s = new Settlement(nextId++);
        s.dimension = level.dimension();
        s.leader = host.getUUID();
        s.founded = level.getGameTime();
        settlements.put(s.id, s);
        join(s, host);
        join(s, newcomer);
        // Both founders are passed as present, and settle adds any other loaded members, which
        // here are the same two.
        settle(level, s, home, List.of(host, newcomer));
        return s;
    }

    /**
     * Personalities not listed in the case lean private; adding a new enum value therefore counts
     * as private until listed.
     */
    private static boolean prefersCommunal(Personality p) {
        return switch (p) {
            case SURVIVOR, FARMER, BUILDER, GUARD -> true;
            default -> false;
        };
    }

    /**
     * Insertion-ordered set of every non-empty name across all bands, including unsettled ones
     * that already carry a name.
     */
    private Set<String> usedNames() {
        Set<String> used = new LinkedHashSet<>();
        for (Settlement s : settlements.values()) if (!s.name.isEmpty()) used.add(s.name);
        return used;
    }

    /** Elect a new leader by clout among the loaded, living members. */
    public void electLeader(ServerLevel level, Settlement s) {
        // Starting the bar at -1 means any member with clout above -1 can win.
        OtherPlayerEntity best = null;
        double bestClout = -1;
        for (UUID id : s.members) {
            if (level.getEntity(id) instanceof OtherPlayerEntity e && e.isAlive()) {
                double c = e.clout();
                // Strict >, so on equal clout the earlier member in join order keeps the post.
                if (c > bestClout) { bestClout = c; best = e; }
            }
        }
        // With no loaded, living member nothing changes, and tick tries again every 200 ticks
        // because leaderMissingSince stays set.
        if (best != null) {
            s.leader = best.getUUID();
            s.leaderMissingSince = 0L;
            setDirty();
        }
    }

    // ── knowledge ────────────────────────────────────────────────────────────

    /** Remember a place, deduplicating within a few blocks. Bounded FIFO per kind. */
    public void recordKnowledge(Settlement s, String kind, BlockPos pos) {
        // Kinds are free-form strings; a list is created on first record.
        List<BlockPos> list = s.knowledge.computeIfAbsent(kind, k -> new ArrayList<>());
        // Any stored point within 8 blocks absorbs the new one: with (0,64,0) stored, (5,64,5) has
        // squared distance 50 ≤ 64 and is ignored without marking dirty.
        for (BlockPos p : list) if (p.distSqr(pos) <= KNOWLEDGE_DEDUPE_SQ) return;
        // Stores an immutable copy so a caller's mutable position cannot change the record later.
        list.add(pos.immutable());
        while (list.size() > KNOWLEDGE_PER_KIND) list.remove(0);
        setDirty();
    }

    /**
     * Same squared-distance scan as nearestSettled, limited to one kind's list; null when the kind
     * was never recorded.
     */
    @Nullable
    public BlockPos knownNear(Settlement s, String kind, BlockPos from, double maxDist) {
        List<BlockPos> list = s.knowledge.get(kind);
        if (list == null) return null;
        BlockPos best = null;
        double bestD = maxDist * maxDist;
        for (BlockPos p : list) {
            double d = p.distSqr(from);
            if (d <= bestD) { bestD = d; best = p; }
        }
        return best;
    }

    /**
     * Matches by exact position, not the 8-block radius used for dedupe; dirty is set only when
     * something was removed.
     */
    public void forgetKnowledge(Settlement s, String kind, BlockPos pos) {
        List<BlockPos> list = s.knowledge.get(kind);
        if (list != null && list.remove(pos)) setDirty();
    }

    /**
     * With 12 entries per kind, recording a 13th distinct place evicts the oldest.
     */
    private static final int KNOWLEDGE_PER_KIND = 12;
    /**
     * Squared form of the 8-block dedupe radius, compared against distSqr to avoid a square root.
     */
    private static final double KNOWLEDGE_DEDUPE_SQ = 8.0 * 8.0;

    // ── idols ────────────────────────────────────────────────────────────────

    public void addIdol(Settlement s, Idol idol) {
        // Idols are appended without dedupe and kept in insertion order.
        s.idols.add(idol);
        setDirty();
    }

    // ── ticking ──────────────────────────────────────────────────────────────

    public void tick(ServerLevel level) {
        // Runs once per level, so each level's tick handles only bands anchored in its own
        // dimension.
        long now = level.getGameTime();
        if (now % 200L != 0L) return; // every 10 s
        // A snapshot: electing or planning may mutate the registry.
        List<Settlement> mine = new ArrayList<>();
        // Bands of other dimensions are skipped here; their own level's tick handles them.
        for (Settlement s : settlements.values()) if (s.dimension.equals(level.dimension())) mine.add(s);
        for (Settlement s : mine) {
            // Elect a new leader after a lasting absence.
            boolean leaderLoaded = s.leader != null
                    && level.getEntity(s.leader) instanceof OtherPlayerEntity e && e.isAlive();
            // A loaded, living leader resets the absence clock each pass.
            if (leaderLoaded) {
                s.leaderMissingSince = 0L;
            } else {
                // Marks the first pass the leader was seen absent; 0 means not absent.
                if (s.leaderMissingSince == 0L) s.leaderMissingSince = now;
                // For example, absence first seen at tick 4000 gives 1200 at tick 5200, which is
                // not above 1200, so election first runs at 5400.
                if (now - s.leaderMissingSince > 20 * 60) electLeader(level, s); // one minute
            }
            // plan returns true when it changed the band, which is what triggers saving.
            if (s.settled && Config.tasksEnabled && SettlementTasks.plan(level, this, s)) {
                setDirty();
            }
        }
    }

    // ── NBT ──────────────────────────────────────────────────────────────────

    public static Settlements load(CompoundTag tag, HolderLookup.Provider registries) {
        // Every section read with the tag getters falls back to empty or zero values when a key is
        // missing.
        Settlements data = new Settlements();
        data.nextId = tag.getInt("NextId");
        ListTag list = tag.getList("Settlements", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            Settlement s = new Settlement(t.getInt("Id"));
            s.name = t.getString("Name");
            s.settled = t.getBoolean("Settled");
            // Any stored text other than COMMUNAL, including a missing one, loads as PRIVATE.
            s.charter = t.getString("Charter").equals("COMMUNAL") ? Charter.COMMUNAL : Charter.PRIVATE;
            ResourceLocation dim = ResourceLocation.tryParse(t.getString("Dimension"));
            // An unparseable dimension leaves the default overworld in place.
            if (dim != null) s.dimension = ResourceKey.create(Registries.DIMENSION, dim);
            s.center = BlockPos.of(t.getLong("Center"));
            if (t.contains("Banner")) s.bannerPos = BlockPos.of(t.getLong("Banner"));
            if (t.hasUUID("Leader")) s.leader = t.getUUID("Leader");
            s.founded = t.getLong("Founded");
            s.settledAt = t.getLong("SettledAt");
            s.ceremonyUntil = t.getLong("CeremonyUntil");

            // Members are read as int-array UUID tags, the form save writes with
            // NbtUtils.createUUID.
            ListTag members = t.getList("Members", Tag.TAG_INT_ARRAY);
            for (int j = 0; j < members.size(); j++) {
                UUID u = NbtUtils.loadUUID(members.get(j));
                s.members.add(u);
                // The member index is rebuilt here rather than stored; if a UUID appears in two
                // bands, the band loaded last owns it.
                data.memberIndex.put(u, s.id);
            }
            CompoundTag know = t.getCompound("Knowledge");
            for (String kind : know.getAllKeys()) {
                ListTag positions = know.getList(kind, Tag.TAG_LONG);
                List<BlockPos> ps = new ArrayList<>();
                // Positions are packed longs written by BlockPos.asLong in save.
                for (int j = 0; j < positions.size(); j++) ps.add(BlockPos.of(((LongTag) positions.get(j)).getAsLong()));
                s.knowledge.put(kind, ps);
            }
            ListTag idols = t.getList("Idols", Tag.TAG_COMPOUND);
            for (int j = 0; j < idols.size(); j++) {
                CompoundTag it = idols.getCompound(j);
                s.idols.add(new Idol(it.getString("Name"), BlockPos.of(it.getLong("Pos")), it.getLong("When")));
            }
            CompoundTag structs = t.getCompound("Structures");
            for (String kind : structs.getAllKeys()) s.structures.put(kind, BlockPos.of(structs.getLong(kind)));
            // Clamped to at least 1 so new task ids start at 1 even in old or incomplete data.
            s.nextTaskId = Math.max(1, t.getInt("NextTaskId"));
            s.tasksCompleted = t.getInt("TasksCompleted");
            ListTag tasks = t.getList("Tasks", Tag.TAG_COMPOUND);
            for (int j = 0; j < tasks.size(); j++) {
                CompoundTag tt = tasks.getCompound(j);
                TaskType type;
                // Tasks whose type name no longer matches a TaskType are dropped instead of
                // failing the whole load.
                try { type = TaskType.valueOf(tt.getString("Type")); } catch (IllegalArgumentException ex) { continue; }
                Task task = new Task(tt.getInt("Id"), type, tt.getString("What"));
                task.amount = tt.getInt("Amount");
                task.origin = BlockPos.of(tt.getLong("Origin"));
                if (tt.hasUUID("ClaimedBy")) task.claimedBy = tt.getUUID("ClaimedBy");
                task.claimedAt = tt.getLong("ClaimedAt");
                task.createdAt = tt.getLong("CreatedAt");
                s.tasks.add(task);
            }
            data.settlements.put(s.id, s);
        }
        // Abandoned homes are keyed by dimension id; unparseable keys are skipped.
        CompoundTag abandoned = tag.getCompound("Abandoned");
        for (String dim : abandoned.getAllKeys()) {
            ResourceLocation rl = ResourceLocation.tryParse(dim);
            if (rl == null) continue;
            ListTag l = abandoned.getList(dim, Tag.TAG_LONG);
            List<BlockPos> ps = new ArrayList<>();
            for (int i = 0; i < l.size(); i++) ps.add(BlockPos.of(((LongTag) l.get(i)).getAsLong()));
            data.abandonedHomes.put(ResourceKey.create(Registries.DIMENSION, rl), ps);
        }
        return data;
    }

    /**
     * Writes the same keys load reads; the member index is not written since load rebuilds it from
     * Members.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("NextId", nextId);
        ListTag list = new ListTag();
        for (Settlement s : settlements.values()) {
            CompoundTag t = new CompoundTag();
            t.putInt("Id", s.id);
            t.putString("Name", s.name);
            t.putBoolean("Settled", s.settled);
            t.putString("Charter", s.charter.name());
            // The dimension is stored as its resource location text, parsed back by tryParse on
            // load.
            t.putString("Dimension", s.dimension.location().toString());
            t.putLong("Center", s.center.asLong());
            // Banner and Leader are written only when set, matching the contains and hasUUID
            // checks in load.
            if (s.bannerPos != null) t.putLong("Banner", s.bannerPos.asLong());
            if (s.leader != null) t.putUUID("Leader", s.leader);
            t.putLong("Founded", s.founded);
            t.putLong("SettledAt", s.settledAt);
            t.putLong("CeremonyUntil", s.ceremonyUntil);

            ListTag members = new ListTag();
            // Each member becomes an int-array UUID tag in set order, so join order survives a
            // reload.
            for (UUID u : s.members) members.add(NbtUtils.createUUID(u));
            t.put("Members", members);

            CompoundTag know = new CompoundTag();
            // Knowledge keeps its kind order and each list's age order, so FIFO eviction continues
            // correctly after reload.
            for (Map.Entry<String, List<BlockPos>> e : s.knowledge.entrySet()) {
                ListTag positions = new ListTag();
                for (BlockPos p : e.getValue()) positions.add(LongTag.valueOf(p.asLong()));
                know.put(e.getKey(), positions);
            }
            t.put("Knowledge", know);

            ListTag idols = new ListTag();
            for (Idol idol : s.idols) {
                CompoundTag it = new CompoundTag();
                it.putString("Name", idol.name());
                it.putLong("Pos", idol.pos().asLong());
                it.putLong("When", idol.when());
                idols.add(it);
            }
            t.put("Idols", idols);

            CompoundTag structs = new CompoundTag();
            // One packed position per structure kind.
            for (Map.Entry<String, BlockPos> e : s.structures.entrySet()) structs.putLong(e.getKey(), e.getValue().asLong());
            t.put("Structures", structs);

            t.putInt("NextTaskId", s.nextTaskId);
            t.putInt("TasksCompleted", s.tasksCompleted);
            ListTag tasks = new ListTag();
            for (Task task : s.tasks) {
                CompoundTag tt = new CompoundTag();
                tt.putInt("Id", task.id);
                tt.putString("Type", task.type.name());
                tt.putString("What", task.what);
                tt.putInt("Amount", task.amount);
                tt.putLong("Origin", task.origin.asLong());
                // An unclaimed task omits ClaimedBy, which loads back as null.
                if (task.claimedBy != null) tt.putUUID("ClaimedBy", task.claimedBy);
                tt.putLong("ClaimedAt", task.claimedAt);
                tt.putLong("CreatedAt", task.createdAt);
                tasks.add(tt);
            }
            t.put("Tasks", tasks);

            list.add(t);
        }
        tag.put("Settlements", list);
        CompoundTag abandoned = new CompoundTag();
        // Lists are stored per dimension under the dimension's resource location text.
        for (Map.Entry<ResourceKey<Level>, List<BlockPos>> e : abandonedHomes.entrySet()) {
            ListTag l = new ListTag();
            for (BlockPos p : e.getValue()) l.add(LongTag.valueOf(p.asLong()));
            abandoned.put(e.getKey().location().toString(), l);
        }
        tag.put("Abandoned", abandoned);
        return tag;
    }

    // ── abandoned homes ──────────────────────────────────────────────────────
    // Homes left behind, per dimension, which others may claim.

    private final Map<ResourceKey<Level>, List<BlockPos>> abandonedHomes = new HashMap<>();

    /**
     * Exact duplicates are ignored, though the registry is marked dirty either way.
     */
    public void addAbandonedHome(ServerLevel level, BlockPos home) {
        List<BlockPos> list = abandonedHomes.computeIfAbsent(level.dimension(), k -> new ArrayList<>());
        if (!list.contains(home)) list.add(home.immutable());
        setDirty();
    }

    /** The nearest abandoned home in this dimension within {@code maxDist}, removed from
     *  the pool — claiming is exclusive. Null if there is none. */
    @Nullable
    public BlockPos claimAbandoned(ServerLevel level, BlockPos from, double maxDist) {
        // A dimension with no recorded homes yields null at once.
        List<BlockPos> list = abandonedHomes.get(level.dimension());
        if (list == null) return null;
        BlockPos best = null;
        double bestD = maxDist * maxDist;
        for (BlockPos p : list) {
            double d = p.distSqr(from);
            // Same <= scan as nearestSettled, so with ties the later entry wins.
            if (d <= bestD) { bestD = d; best = p; }
        }
        // Removing it means two callers can never claim the same home.
        if (best != null) { list.remove(best); setDirty(); }
        return best;
    }

    /**
     * Checks exact position equality within this level's dimension only.
     */
    public boolean isAbandoned(ServerLevel level, BlockPos home) {
        List<BlockPos> list = abandonedHomes.get(level.dimension());
        return list != null && list.contains(home);
    }

    // ── inner types ──────────────────────────────────────────────────────────

    /**
     * One band's social state. Plain data with small lookups; everything that changes
     * it lives in {@link Settlements}.
     */
    public static final class Settlement {
        /**
         * Assigned from the registry's counter and used as the key in both maps.
         */
        public final int id;
        /**
         * Empty until settling generates one; usedNames ignores empty names.
         */
        public String name = "";
        public boolean settled;
        /**
         * The default applies until settle holds the vote.
         */
        public Charter charter = Charter.PRIVATE;
        public ResourceKey<Level> dimension = Level.OVERWORLD;
        /**
         * ZERO until set by createBand or settle.
         */
        public BlockPos center = BlockPos.ZERO;
        @Nullable public BlockPos bannerPos;
        /** Null while leaderless. */
        @Nullable public UUID leader;
        /**
         * Insertion-ordered, which fixes the tie order in electLeader and the save order.
         */
        public final Set<UUID> members = new LinkedHashSet<>();
        public long founded;
        public long settledAt;
        /**
         * Game time at which the settling ceremony ends, set by settle.
         */
        public long ceremonyUntil;
        /** Tick at which the leader was first found absent, or 0 while present. After a
         *  debounced interval a new leader is elected. */
        public long leaderMissingSince;

        /** Remembered locations per kind. Bounded FIFO. */
        public final Map<String, List<BlockPos>> knowledge = new LinkedHashMap<>();

        /**
         * Appended by addIdol; each holds a name, position and a long stamp.
         */
        public final List<Idol> idols = new ArrayList<>();

        /** Structure sites by kind. */
        public final Map<String, BlockPos> structures = new LinkedHashMap<>();

        /**
         * Looked up by linear scan, so order only affects which claimed task taskOf finds first.
         */
        public final List<Task> tasks = new ArrayList<>();
        /**
         * Restored as at least 1 by load.
         */
        public int nextTaskId = 1;
        /** Number of tasks completed. */
        public int tasksCompleted;

        /**
         * Package-private, so bands are created only through the registry's factory methods.
         */
        Settlement(int id) { this.id = id; }

        /**
         * Linear scan by id; null when no task has that id.
         */
        @Nullable public Task task(int taskId) {
            for (Task t : tasks) if (t.id == taskId) return t;
            return null;
        }

        /** The task a given member is working on, if any. */
        @Nullable public Task taskOf(UUID who) {
            // Returns the first task claimed by who; a null UUID never matches.
            for (Task t : tasks) if (who != null && who.equals(t.claimedBy)) return t;
            return null;
        }

        /**
         * False for null and while the band is leaderless.
         */
        public boolean isLeader(UUID who) {
            return who != null && who.equals(leader);
        }

        /** A name that works before, during, and after the band finds one. */
        public String displayName() {
            // For example band 3 reads as "band #3" until it is settled with a non-empty name.
            return settled && !name.isEmpty() ? name : "band #" + id;
        }
    }

    /**
     * Persisted under Name, Pos and When in each band's Idols list.
     */
    public record Idol(String name, BlockPos pos, long when) {}

    // ── tasks ────────────────────────────────────────────────────────────────
    // Nothing here moves an entity.

    public enum TaskType {
        /** Bring {@code amount} of {@code what} to storage. */
        STOCK,
        /** A structure of kind {@code what} to build at {@code origin}. */
        BUILD,
        /** Guard {@code origin}. */
        GUARD,
        /** Haul from the chest at {@code origin}. */
        HAUL;
    }

    /**
     * One unit of communal work. Plain data, like {@link Settlement}: everything that
     * acts on it lives in {@link Settlements} or {@link SettlementTasks}.
     *
     * A claim is cleared when its claimant leaves the band.
     */
    public static final class Task {
        /**
         * Unique within its band; save and load keep it, and nextTaskId is stored alongside.
         */
        public final int id;
        /**
         * Persisted by enum name; load skips tasks whose name no longer matches.
         */
        public final TaskType type;
        public final String what;
        /** Target quantity for STOCK. */
        public int amount;
        public BlockPos origin = BlockPos.ZERO;
        /**
         * Null while unclaimed; leave clears it when the claimant departs.
         */
        @Nullable public UUID claimedBy;
        /**
         * Game-time stamp stored alongside the claim.
         */
        public long claimedAt;
        public long createdAt;

        public Task(int id, TaskType type, String what) {
            this.id = id;
            this.type = type;
            this.what = what;
        }

        /**
         * Only the claimant field decides this; claimedAt is not consulted.
         */
        public boolean isClaimed() {
            return claimedBy != null;
        }

        /** A short human-readable summary. */
        public String describe() {
            // For example a STOCK task for wheat with amount 32 reads "stock wheat ×32".
            return switch (type) {
                case STOCK -> "stock " + what + " \u00d7" + amount;
                case BUILD -> "build " + what + " @" + origin.toShortString();
                case GUARD -> "guard " + origin.toShortString();
                case HAUL -> "haul chest @" + origin.toShortString();
            };
        }
    }
}
