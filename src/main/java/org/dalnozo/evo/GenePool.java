package org.dalnozo.evo;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

import org.dalnozo.entity.Personality;

/**
 * Cross-lifetime brain memory. A world-level {@link SavedData} of top-fitness {@link Genome}s,
 * bucketed per {@link Personality}. Parent genomes are roulette-sampled from a personality bucket
 * (falling back to any non-empty bucket).
 * Serialized via the level DataStorage so buckets survive world save/load.
 */
public final class GenePool extends SavedData {
    /**
     * Storage key. Renaming it means the saved pool is no longer found and a fresh, empty one is
     * created.
     */
    private static final String NAME = "other_player_genepool";

    public record Entry(Genome genome, double fitness, long recordedGameTime) {}

    private final Map<Personality, List<Entry>> buckets = new EnumMap<>(Personality.class);

    /**
     * Always stored on the overworld, so every dimension shares one pool.
     */
    public static GenePool get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(GenePool::new, GenePool::load, DataFixTypes.LEVEL), NAME);
    }

    /**
     * When the flag is off, everything goes to the SURVIVOR bucket. Buckets filled earlier under
     * other keys stay and are reached only through the fallback in sampleParent.
     */
    private static Personality bucketKey(Personality p) {
        return EvolutionConfig.perPersonalityBuckets ? p : Personality.SURVIVOR;
    }

    /** Submit a genome. Clones it, caches fitness, and keeps the bucket capped to the top-N. */
    public void submit(Personality p, Genome g, double fitness, long gameTime) {
        List<Entry> b = buckets.computeIfAbsent(bucketKey(p), k -> new ArrayList<>());
        // Stores a copy so later edits to the caller's rule list don't alter the pooled entry.
        b.add(new Entry(g.copy(), fitness, gameTime));
        // Descending by fitness, so trimming from the end drops the weakest. The sort is stable,
        // so a new entry tied at the bottom sits after older equals and is the one removed.
        b.sort((x, y) -> Double.compare(y.fitness(), x.fitness()));
        while (b.size() > EvolutionConfig.poolSizePerBucket) b.remove(b.size() - 1);
        setDirty();
    }

    /** Fitness-proportionate roulette sample from the personality's bucket, or null if empty. */
    public Genome sampleParent(Personality p, RandomSource rng) {
        List<Entry> b = buckets.get(bucketKey(p));
        // Fallback scans buckets in enum order and takes the first non-empty one.
        if (b == null || b.isEmpty()) {
            // Try any non-empty bucket as a graceful fallback.
            for (List<Entry> any : buckets.values()) if (!any.isEmpty()) { b = any; break; }
            if (b == null || b.isEmpty()) return null;
        }
        return roulette(b, rng).genome();
    }

    /**
     * Weight is fitness + shift + 0.001. For fitnesses -2, 0, 3 the shift is 2, giving weights
     * 0.001, 2.001, 5.001 (total 7.003), so every entry keeps a nonzero chance.
     */
    private static Entry roulette(List<Entry> b, RandomSource rng) {
        // Shift fitness so all weights positive (fitness can be 0; avoid a degenerate 0 total).
        double min = Double.MAX_VALUE;
        for (Entry e : b) min = Math.min(min, e.fitness());
        double shift = min < 0 ? -min : 0;
        double total = 0;
        for (Entry e : b) total += (e.fitness() + shift + 0.001);
        double r = rng.nextDouble() * total;
        for (Entry e : b) {
            r -= (e.fitness() + shift + 0.001);
            if (r <= 0) return e;
        }
        // Reached only if rounding leaves r slightly above zero after the loop. It returns the
        // fittest entry.
        return b.get(0);
    }

    public List<Entry> bucket(Personality p) {
        return buckets.getOrDefault(bucketKey(p), List.of());
    }

    /**
     * Live map: changes made through it don't call setDirty.
     */
    public Map<Personality, List<Entry>> buckets() { return buckets; }

    public int clear() {
        int removed = buckets.values().stream().mapToInt(List::size).sum();
        buckets.clear();
        setDirty();
        return removed;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        for (Map.Entry<Personality, List<Entry>> e : buckets.entrySet()) {
            ListTag list = new ListTag();
            for (Entry entry : e.getValue()) {
                CompoundTag t = new CompoundTag();
                t.put("g", entry.genome().toNbt());
                t.putDouble("f", entry.fitness());
                t.putLong("rt", entry.recordedGameTime());
                list.add(t);
            }
            // Keyed by enum name. load reads only current names, so a bucket under a renamed
            // personality is dropped.
            tag.put(e.getKey().name(), list);
        }
        return tag;
    }

    public static GenePool load(CompoundTag tag, HolderLookup.Provider registries) {
        GenePool pool = new GenePool();
        for (Personality p : Personality.values()) {
            if (!tag.contains(p.name())) continue;
            ListTag list = tag.getList(p.name(), Tag.TAG_COMPOUND);
            List<Entry> b = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                CompoundTag t = list.getCompound(i);
                Genome g = Genome.fromNbt(t.getCompound("g"));
                // Entries whose genome fails to load are skipped. The rest keep their saved order,
                // which is already fitness-descending.
                if (g != null) b.add(new Entry(g, t.getDouble("f"), t.getLong("rt")));
            }
            // Empty lists are not stored, matching how buckets only appear once something is
            // submitted.
            if (!b.isEmpty()) pool.buckets.put(p, b);
        }
        return pool;
    }
}
