/*
 * Represents rule conditions as immutable trees of sealed records that are evaluated against a
 * sensor snapshot, saved to NBT and read back, and printed for display. Each node writes a "t"
 * type tag plus its children, and fromNbt dispatches on that tag recursively. Any tag other than
 * cmp, not, and or becomes Always, which is also how a saved "always" node comes back. depth lets
 * callers bound how large a tree grows.
 */
package org.dalnozo.evo;

import net.minecraft.nbt.CompoundTag;

/**
 * Boolean AST over {@link Sensors}. Node types: comparison (leaf), NOT, AND, OR, plus an always-true node.
 * Comparison: {@code sensorValue < threshold} / {@code > threshold} — a boolean sensor has
 * real values 0/1 so the same operator covers both.
 */
public sealed interface Condition {

    /**
     * Only two strict comparisons exist, so a value exactly equal to the threshold fails both:
     * with v = 0.5 and threshold 0.5, LT and GT are both false.
     */
    enum Op { LT, GT }

    boolean eval(SensorSnapshot s);

    /** AST depth (leaf = 1). */
    int depth();

    CompoundTag toNbt();

    record Cmp(String sensorId, Op op, double threshold) implements Condition {
        @Override public boolean eval(SensorSnapshot s) {
            double v = s.getById(sensorId);
            // For a 0/1 flag with threshold 0.5, GT holds exactly when the flag is set and LT
            // holds exactly when it is clear.
            return op == Op.LT ? v < threshold : v > threshold;
        }
        @Override public int depth() { return 1; }
        @Override public CompoundTag toNbt() {
            CompoundTag t = new CompoundTag();
            t.putString("t", "cmp"); t.putString("s", sensorId);
            t.putString("op", op.name()); t.putDouble("th", threshold);
            return t;
        }
    }

    record Not(Condition c) implements Condition {
        @Override public boolean eval(SensorSnapshot s) { return !c.eval(s); }
        @Override public int depth() { return 1 + c.depth(); }
        @Override public CompoundTag toNbt() {
            CompoundTag t = new CompoundTag(); t.putString("t", "not"); t.put("c", c.toNbt()); return t;
        }
    }

    record And(Condition a, Condition b) implements Condition {
        @Override public boolean eval(SensorSnapshot s) { return a.eval(s) && b.eval(s); }
        /**
         * Depth counts the longest path to a leaf, e.g. And(Cmp, Not(Cmp)) = 1 + max(1, 1 + 1) =
         * 3.
         */
        @Override public int depth() { return 1 + Math.max(a.depth(), b.depth()); }
        @Override public CompoundTag toNbt() {
            CompoundTag t = new CompoundTag(); t.putString("t", "and");
            t.put("a", a.toNbt()); t.put("b", b.toNbt()); return t;
        }
    }

    record Or(Condition a, Condition b) implements Condition {
        @Override public boolean eval(SensorSnapshot s) { return a.eval(s) || b.eval(s); }
        @Override public int depth() { return 1 + Math.max(a.depth(), b.depth()); }
        @Override public CompoundTag toNbt() {
            CompoundTag t = new CompoundTag(); t.putString("t", "or");
            t.put("a", a.toNbt()); t.put("b", b.toNbt()); return t;
        }
    }

    static Condition fromNbt(CompoundTag t) {
        return switch (t.getString("t")) {
            // Op.valueOf throws IllegalArgumentException if the stored "op" string is neither LT
            // nor GT.
            case "cmp" -> new Cmp(t.getString("s"), Op.valueOf(t.getString("op")), t.getDouble("th"));
            case "not" -> new Not(fromNbt(t.getCompound("c")));
            case "and" -> new And(fromNbt(t.getCompound("a")), fromNbt(t.getCompound("b")));
            case "or" -> new Or(fromNbt(t.getCompound("a")), fromNbt(t.getCompound("b")));
            // Unrecognised or "always" tags decode to a node that always evaluates true.
            default -> new Always();
        };
    }

    /** Trivially true condition; also the result for unknown node types. */
    record Always() implements Condition {
        @Override public boolean eval(SensorSnapshot s) { return true; }
        @Override public int depth() { return 1; }
        @Override public CompoundTag toNbt() {
            CompoundTag t = new CompoundTag(); t.putString("t", "always"); return t;
        }
    }

    /** Pretty printer. */
    static String describe(Condition c) {
        if (c instanceof Cmp cmp) {
            // Thresholds print with two decimals in the default locale, e.g. Cmp("night", GT, 0.5)
            // prints as night>0.50.
            return cmp.sensorId() + (cmp.op() == Op.LT ? "<" : ">")
                    + String.format("%.2f", cmp.threshold());
        }
        if (c instanceof Not n) return "!(" + describe(n.c()) + ")";
        if (c instanceof And a) return "(" + describe(a.a()) + " & " + describe(a.b()) + ")";
        if (c instanceof Or o) return "(" + describe(o.a()) + " | " + describe(o.b()) + ")";
        // Always, and any node not matched above, prints as "true".
        return "true";
    }
}
