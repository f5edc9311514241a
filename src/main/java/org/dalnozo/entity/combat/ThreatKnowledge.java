/*
 * Keeps per-type statistics of hits taken, shield outcomes and defeats, and turns them into a
 * single risk figure. The record methods create entries on demand through entry(), which evicts
 * the oldest-inserted type once the cap is reached. save and load round-trip every counter through
 * NBT. load replaces all current entries, clamps negative values to zero and skips blank type
 * names.
 */
package org.dalnozo.entity.combat;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** Persistent, bounded memory of observed hazards per threat type. */
public final class ThreatKnowledge {
    /**
     * Cap on remembered types, enforced both when recording and when loading.
     */
    private static final int MAX_TYPES = 48;
    public static final class Entry {
        private int hits;
        private float totalDamage;
        private float maximumDamage;
        private int projectileHits;
        private int explosionHits;
        private int shieldBlocks;
        private int shieldFailures;
        private int defeats;
        public int hits() { return hits; }
        /**
         * Zero hits gives 0 rather than dividing by zero.
         */
        public float averageDamage() { return hits == 0 ? 0 : totalDamage / hits; }
        public float maximumDamage() { return maximumDamage; }
        public boolean ranged() { return projectileHits > 0; }
        public boolean explosive() { return explosionHits > 0; }
        public boolean shieldWorked() { return shieldBlocks > 0; }
        public int shieldFailures() { return shieldFailures; }
        /**
         * Reliable when no failures are recorded or blocks outnumber failures. For example, 2
         * blocks and 2 failures is not reliable.
         */
        public boolean shieldReliable() { return shieldFailures == 0 || shieldBlocks > shieldFailures; }
        public int defeats() { return defeats; }
        /** Higher is worse. Recorded defeats of this type lower the risk slightly. */
        public double risk() {
            // Example: an average of 4 and a maximum of 8 give max(4, 5.2) = 5.2. Ranged adds 1.5,
            // three shield failures add 1.5 and two defeats subtract 0.7, for 7.5. Each of the
            // last two terms is capped at 2.
            return Math.max(averageDamage(), maximumDamage * 0.65) + (ranged() ? 1.5 : 0)
                + (explosive() ? 4.0 : 0) + Math.min(2.0, shieldFailures * 0.5) - Math.min(2.0, defeats * 0.35);
        }
    }

    /**
     * Insertion-ordered, so the first key is the oldest-added type. A lookup does not reorder
     * keys, which makes eviction first-in rather than least-recently-used.
     */
    private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<>();

    /**
     * An unknown type yields a fresh zeroed Entry that is not stored, so reading never evicts
     * anything.
     */
    public Entry get(String type) { return entries.getOrDefault(type, new Entry()); }
    public void recordHit(String type, float damage, boolean projectile, boolean explosion, boolean shieldBlocked, boolean shieldFailed) {
        if (type == null || type.isBlank()) return;
        Entry entry = entry(type);
        if (shieldBlocked) entry.shieldBlocks++;
        if (shieldFailed) entry.shieldFailures++;
        // Shield counters are already updated, so a blocked hit with zero damage still counts. The
        // negated test also rejects NaN.
        if (!(damage > 0)) return;
        entry.hits++; entry.totalDamage += damage; entry.maximumDamage = Math.max(entry.maximumDamage, damage);
        if (projectile) entry.projectileHits++;
        if (explosion) entry.explosionHits++;
    }
    public void observeProjectile(String type) {
        if (type == null || type.isBlank()) return;
        // Seeing a projectile marks the type as ranged without counting a damaging hit.
        Entry entry = entry(type); entry.projectileHits = Math.max(1, entry.projectileHits);
    }
    public void recordDefeat(String type) { if (type != null && !type.isBlank()) entry(type).defeats++; }

    private Entry entry(String type) {
        Entry existing = entries.get(type);
        if (existing != null) return existing;
        // At the cap, the oldest-inserted type is dropped before the new one is added.
        if (entries.size() >= MAX_TYPES) entries.remove(entries.keySet().iterator().next());
        Entry made = new Entry(); entries.put(type, made); return made;
    }

    public CompoundTag save() {
        CompoundTag root = new CompoundTag(); ListTag list = new ListTag();
        for (Map.Entry<String, Entry> mapped : entries.entrySet()) {
            Entry e = mapped.getValue(); CompoundTag tag = new CompoundTag();
            tag.putString("Type", mapped.getKey()); tag.putInt("Hits", e.hits); tag.putFloat("TotalDamage", e.totalDamage);
            tag.putFloat("MaximumDamage", e.maximumDamage); tag.putInt("ProjectileHits", e.projectileHits);
            tag.putInt("ExplosionHits", e.explosionHits); tag.putInt("ShieldBlocks", e.shieldBlocks);
            tag.putInt("ShieldFailures", e.shieldFailures); tag.putInt("Defeats", e.defeats); list.add(tag);
        }
        root.put("Types", list); return root;
    }
    public void load(CompoundTag root) {
        entries.clear(); ListTag list = root.getList("Types", Tag.TAG_COMPOUND);
        // Stops at the cap, so extra saved types past the first 48 valid ones are ignored.
        for (int i = 0; i < list.size() && entries.size() < MAX_TYPES; i++) {
            CompoundTag tag = list.getCompound(i); String type = tag.getString("Type"); if (type.isBlank()) continue;
            Entry e = new Entry(); e.hits = Math.max(0, tag.getInt("Hits")); e.totalDamage = Math.max(0, tag.getFloat("TotalDamage"));
            e.maximumDamage = Math.max(0, tag.getFloat("MaximumDamage")); e.projectileHits = Math.max(0, tag.getInt("ProjectileHits"));
            e.explosionHits = Math.max(0, tag.getInt("ExplosionHits")); e.shieldBlocks = Math.max(0, tag.getInt("ShieldBlocks"));
            e.shieldFailures = Math.max(0, tag.getInt("ShieldFailures")); e.defeats = Math.max(0, tag.getInt("Defeats")); entries.put(type, e);
        }
    }
}
