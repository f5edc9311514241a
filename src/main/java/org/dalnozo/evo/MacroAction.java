package org.dalnozo.evo;

import java.util.function.Predicate;

import org.dalnozo.entity.OtherPlayerEntity;

/**
 * The macro-action alphabet – the discrete goals a router can pick. Each
 * carries a structural {@link #viable} predicate: just the "is this goal set / is there
 * anything to do" check. It does not rank or prioritise; salience and the genome's
 * conditions do that.
 */
public enum MacroAction {
    GATHER("gather", e -> e.getCurrentGatherGoal() != null && !e.isInventoryFull()),
    MINE("mine", e -> e.getFirstUnsatisfiedUndergroundGoal() != null
            && !e.shouldReturnToSurface() && !e.isMiningOnCooldown()),
    BUILD("build", OtherPlayerEntity::wantsToBuildShelter),
    SMELT("smelt", e -> !e.isUnderground()),
    CRAFT("craft", e -> true),
    DEPOSIT("deposit", e -> !e.isUnderground()),
    HUNT("hunt", e -> true),
    PLANT("plant", e -> !e.isUnderground()),
    FARM("farm", e -> !e.isUnderground()),
    BREED("breed", e -> !e.isHostile() && !e.isUnderground()),
    SLEEP("sleep", OtherPlayerEntity::wantsToSleep),
    TRADE("trade", OtherPlayerEntity::tradesGoods),
    RAID("raid", e -> e.raids() && !e.isInventoryFull()),
    EXPLORE("explore", e -> true);

    /**
     * Saved in NBT by Rule and Genome; renaming an id makes saved rules that use it load as
     * EXPLORE.
     */
    public final String id;
    private final Predicate<OtherPlayerEntity> viable;

    MacroAction(String id, Predicate<OtherPlayerEntity> viable) {
        this.id = id;
        this.viable = viable;
    }

    public boolean viable(OtherPlayerEntity e) { return viable.test(e); }

    /**
     * Unmatched ids, including null, fall back to EXPLORE, the same action the generated genomes
     * use as their fallback.
     */
    public static MacroAction byId(String id) {
        for (MacroAction a : values()) if (a.id.equals(id)) return a;
        return EXPLORE;
    }
}
