/*
 * Holds a rulebook brain: an ordered list of rules, each voting a salience for one action when its
 * condition holds, plus a fallback action. rank sums those votes for a snapshot and orders actions
 * by total, and allowedActions returns the same actions unordered. seedDefault and random build
 * starting genomes, while mutate and crossover build new genomes from copied rule lists. Rules and
 * conditions are immutable records, so copies share them harmlessly. toNbt and fromNbt store the
 * rules with a version stamp, and a stamp that does not match yields null.
 */
package org.dalnozo.evo;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.RandomSource;

/**
 * Brain = a rulebook genome. A list of {@link Rule}s plus a fallback action, ranked by
 * {@link #rank}. Genetic operators ({@link #mutate}, {@link #crossover}) return new genomes
 * and leave this one untouched.
 */
public final class Genome {
    /**
     * Written into every saved genome; fromNbt rejects any other value.
     */
    public static final int VERSION = 1;
    /**
     * Caps crossover children only; mutate limits added rules with EvolutionConfig.maxRules
     * instead.
     */
    private static final int HARD_MAX_RULES = 32;

    private final List<Rule> rules;
    private final MacroAction fallback;

    public Genome(List<Rule> rules, MacroAction fallback) {
        // The incoming list is copied, but rules() hands out this internal list itself, so changes
        // made through it change this genome.
        this.rules = new ArrayList<>(rules);
        this.fallback = fallback;
    }

    public List<Rule> rules() { return rules; }
    public MacroAction fallback() { return fallback; }

    /**
     * Sum saliences of matching rules per action, descending. Always includes the fallback at the
     * tail so an NPC whose situation matches NO rules still makes progress.
     */
    public List<MacroAction> rank(SensorSnapshot s) {
        EnumMap<MacroAction, Double> score = new EnumMap<>(MacroAction.class);
        for (Rule r : rules) {
            // Saliences of matching rules for the same action add up, e.g. two firing DEPOSIT
            // rules with 1.0 and 2.0 give DEPOSIT 3.0.
            if (r.cond().eval(s)) score.merge(r.action(), r.salience(), Double::sum);
        }
        List<MacroAction> ranked = new ArrayList<>(score.keySet());
        // Highest total first. List.sort is stable and EnumMap iterates in enum order, so tied
        // actions keep enum declaration order.
        ranked.sort((x, y) -> Double.compare(score.get(y), score.get(x)));
        // The fallback goes last only if no firing rule already scored it; otherwise it keeps its
        // scored position.
        if (!ranked.contains(fallback)) ranked.add(fallback);
        return ranked;
    }

    /** Actions with at least one firing rule + the fallback. A cheap "is this in-character?" probe. */
    public Set<MacroAction> allowedActions(SensorSnapshot s) {
        EnumSet<MacroAction> set = EnumSet.noneOf(MacroAction.class);
        // Salience is ignored here; any single firing rule admits its action.
        for (Rule r : rules) if (r.cond().eval(s)) set.add(r.action());
        set.add(fallback);
        return set;
    }

    /** Defensive copy. */
    public Genome copy() { return new Genome(new ArrayList<>(rules), fallback); }

    // --- Hand-coded reference brain ----------------------------------------
    public static Genome seedDefault() {
        // With these rules at night, SLEEP scores 3.0 and each staple scores 1.0. A full inventory
        // lifts DEPOSIT to 1.0 + 2.0 = 3.0, tying with SLEEP, and enum order then decides between
        // them.
        List<Rule> rs = new ArrayList<>();
        // Always-on staples (low salience). The fallback below is EXPLORE.
        for (MacroAction a : new MacroAction[]{
                MacroAction.GATHER, MacroAction.MINE, MacroAction.BUILD, MacroAction.CRAFT,
                MacroAction.SMELT, MacroAction.DEPOSIT, MacroAction.HUNT, MacroAction.FARM,
                MacroAction.PLANT, MacroAction.BREED, MacroAction.TRADE, MacroAction.RAID}) {
            // Always makes each staple fire in every situation, so each staple action is always
            // ranked.
            rs.add(new Rule(new Condition.Always(), a, 1.0));
        }
        // Sleep at night or when the NPC wants to sleep.
        rs.add(new Rule(new Condition.Or(cmp("night", 0.5), cmp("wants_sleep", 0.5)),
                MacroAction.SLEEP, 3.0));
        // GT 0.5 on a 0/1 sensor means the rule fires exactly when the flag is 1.
        rs.add(new Rule(cmp("inventory_full", 0.5), MacroAction.DEPOSIT, 2.0));
        rs.add(new Rule(cmp("needs_shelter", 0.5), MacroAction.BUILD, 2.0));
        return new Genome(rs, MacroAction.EXPLORE);
    }

    private static Condition cmp(String sensorId, double threshold) {
        // Every seed condition uses GT, reading "sensor is above threshold".
        return new Condition.Cmp(sensorId, Condition.Op.GT, threshold);
    }

    // --- Random init -------------------------------------------------------

    /** Fully-random initial brain. */
    public static Genome random(RandomSource rng) {
        // The rule count falls in 1..maxRules, e.g. 1..12 by default. Math.max keeps the bound
        // positive, because nextInt rejects a zero bound.
        int n = 1 + rng.nextInt(Math.max(1, EvolutionConfig.maxRules));
        List<Rule> rs = new ArrayList<>();
        for (int i = 0; i < n; i++) rs.add(randomRule(rng));
        return new Genome(rs, MacroAction.EXPLORE);
    }

    // --- GA operators ------------------------------------------------------

    /** Mutated copy. Per-rule condition/salience/action mutations + add/remove rule events. */
    public Genome mutate(RandomSource rng) {
        // The add step runs before the remove step, so one call can do both. Adding only happens
        // below maxRules, and removal never empties the list.
        List<Rule> rs = new ArrayList<>(rules);

        // Add a rule?
        if (rng.nextDouble() < EvolutionConfig.mutAddRule && rs.size() < EvolutionConfig.maxRules) {
            rs.add(randomRule(rng));
        }
        // Remove a rule?
        if (rng.nextDouble() < EvolutionConfig.mutRemoveRule && rs.size() > 1) {
            rs.remove(rng.nextInt(rs.size()));
        }
        // Tweak rules
        for (int i = 0; i < rs.size(); i++) {
            // Each rule gets three independent rolls: action (mutAction), salience and condition
            // (each mutationRate).
            Rule r = rs.get(i);
            Condition c = r.cond();
            MacroAction a = r.action();
            double sal = r.salience();
            if (rng.nextDouble() < EvolutionConfig.mutAction) {
                a = MacroAction.values()[rng.nextInt(MacroAction.values().length)];
            }
            if (rng.nextDouble() < EvolutionConfig.mutationRate) {
                // The Gaussian nudge has sigma 0.3 with a floor of 0.05, e.g. 0.1 plus a draw of
                // -1.0 gives -0.2, which becomes 0.05.
                sal = Math.max(0.05, sal + rng.nextGaussian() * 0.3);
            }
            if (rng.nextDouble() < EvolutionConfig.mutationRate) {
                c = mutateCondition(c, rng);
            }
            // Records are immutable, so a changed rule is rebuilt and swapped into the copied
            // list, leaving the parent untouched.
            rs.set(i, new Rule(c, a, sal));
        }
        // The fallback is inherited unchanged; no mutation touches it.
        return new Genome(rs, fallback);
    }

    /** Single-point crossover: a random prefix of one parent + suffix of the other. */
    public Genome crossover(Genome other, RandomSource rng) {
        // The cut points fall in [0, size], inclusive. With 4 and 3 rules, ca = 2 and cb = 1 give
        // a[0..1] + b[1..2], 4 rules in all. Taking ca = size(a) and cb = 0 keeps everything, so
        // the child can reach size(a) + size(b) before the cap.
        List<Rule> a = this.rules, b = other.rules;
        int ca = a.isEmpty() ? 0 : rng.nextInt(a.size() + 1);
        int cb = b.isEmpty() ? 0 : rng.nextInt(b.size() + 1);
        List<Rule> child = new ArrayList<>(a.subList(0, ca));
        child.addAll(b.subList(cb, b.size()));
        // The child is empty when ca = 0 and cb = b.size(), and one random rule keeps the genome
        // non-empty.
        if (child.isEmpty()) child.add(randomRule(rng));
        while (child.size() > HARD_MAX_RULES) child.remove(child.size() - 1);
        // The child always takes this parent's fallback, never the other's.
        return new Genome(child, fallback);
    }

    // --- Random construction helpers ---------------------------------------

    private static Rule randomRule(RandomSource rng) {
        Condition c = randomCondition(rng, EvolutionConfig.maxConditionDepth);
        MacroAction a = MacroAction.values()[rng.nextInt(MacroAction.values().length)];
        // Random saliences fall in [0.1, 2.0), below the seed brain's 2.0 and 3.0 boosts.
        double sal = 0.1 + rng.nextDouble() * 1.9; // [0.1, 2.0)
        return new Rule(c, a, sal);
    }

    private static Condition randomCondition(RandomSource rng, int depthLeft) {
        // A leaf is forced at depth 1 and otherwise chosen with 1-in-3 odds. And, Or and Not then
        // share the rest equally. Not wraps only a leaf, so the tree depth never exceeds
        // max(depthLeft, 2).
        if (depthLeft <= 1 || rng.nextInt(3) == 0) return randomCmp(rng);
        return switch (rng.nextInt(3)) {
            case 0 -> new Condition.And(randomCondition(rng, depthLeft - 1),
                    randomCondition(rng, depthLeft - 1));
            case 1 -> new Condition.Or(randomCondition(rng, depthLeft - 1),
                    randomCondition(rng, depthLeft - 1));
            default -> new Condition.Not(randomCmp(rng));
        };
    }

    private static Condition randomCmp(RandomSource rng) {
        // The sensor is picked uniformly by registry index. The threshold is uniform in [0, 1),
        // matching the ~[0,1] sensor scale.
        String sid = Sensors.idAt(rng.nextInt(Sensors.count()));
        Condition.Op op = rng.nextBoolean() ? Condition.Op.LT : Condition.Op.GT;
        return new Condition.Cmp(sid, op, rng.nextDouble());
    }

    private static Condition mutateCondition(Condition c, RandomSource rng) {
        if (c instanceof Condition.Cmp cmp) {
            return switch (rng.nextInt(3)) {
                // Exactly one leaf on one random path changes, by nudging its threshold (clamped
                // to [0,1]), flipping its operator, or switching its sensor. The tree shape and
                // depth stay the same.
                case 0 -> new Condition.Cmp(cmp.sensorId(), cmp.op(),
                        clamp01(cmp.threshold() + rng.nextGaussian() * EvolutionConfig.mutThresholdSigma));
                case 1 -> new Condition.Cmp(cmp.sensorId(),
                        cmp.op() == Condition.Op.LT ? Condition.Op.GT : Condition.Op.LT,
                        cmp.threshold());
                default -> new Condition.Cmp(Sensors.idAt(rng.nextInt(Sensors.count())),
                        cmp.op(), cmp.threshold());
            };
        }
        if (c instanceof Condition.Not n) return new Condition.Not(mutateCondition(n.c(), rng));
        if (c instanceof Condition.And a) return rng.nextBoolean()
                ? new Condition.And(mutateCondition(a.a(), rng), a.b())
                : new Condition.And(a.a(), mutateCondition(a.b(), rng));
        if (c instanceof Condition.Or o) return rng.nextBoolean()
                ? new Condition.Or(mutateCondition(o.a(), rng), o.b())
                : new Condition.Or(o.a(), mutateCondition(o.b(), rng));
        // Always has no gene to change, so it is returned as is.
        return c;
    }

    private static double clamp01(double v) { return v < 0 ? 0 : (v > 1 ? 1 : v); }

    // --- (De)serialization -------------------------------------------------

    public CompoundTag toNbt() {
        CompoundTag t = new CompoundTag();
        t.putInt("v", VERSION);
        ListTag list = new ListTag();
        for (Rule r : rules) list.add(r.toNbt());
        t.put("rules", list);
        // The fallback is stored by its id string, matching how Rule stores actions.
        t.putString("fallback", fallback.id);
        return t;
    }

    /** Null if the version doesn't match. */
    public static Genome fromNbt(CompoundTag t) {
        // A missing "v" reads as 0 and so also fails this check.
        if (t.getInt("v") != VERSION) return null;
        List<Rule> rs = new ArrayList<>();
        ListTag list = t.getList("rules", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) rs.add(Rule.fromNbt(list.getCompound(i)));
        return new Genome(rs, MacroAction.byId(t.getString("fallback")));
    }
}
