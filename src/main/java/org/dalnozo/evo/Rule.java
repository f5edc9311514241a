/*
 * A rule pairs a condition with the action it votes for and the salience that rank adds to that
 * action's score when the condition holds. It round-trips through NBT by nesting the condition's
 * own tag.
 */
package org.dalnozo.evo;

import net.minecraft.nbt.CompoundTag;

/** One IF-THEN rule with a salience weight. */
public record Rule(Condition cond, MacroAction action, double salience) {
    public CompoundTag toNbt() {
        CompoundTag t = new CompoundTag();
        t.put("cond", cond.toNbt());
        t.putString("act", action.id);
        t.putDouble("sal", salience);
        return t;
    }

    public static Rule fromNbt(CompoundTag t) {
        return new Rule(Condition.fromNbt(t.getCompound("cond")),
                MacroAction.byId(t.getString("act")), t.getDouble("sal"));
    }

    @Override public String toString() {
        // Prints as, for example, "night>0.50 -> id (3.00)", with the action's id.
        return Condition.describe(cond) + " -> " + action.id
                + " (" + String.format("%.2f", salience) + ")";
    }
}
