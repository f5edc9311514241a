package org.dalnozo.entity;

import net.minecraft.ChatFormatting;
import net.minecraft.util.RandomSource;

/**
 * Broad behavioural archetype a bot adopts: a display label and colour, behaviour
 * flags and base stats.
 */
public enum Personality {
    /** Generalist and default worker. */
    SURVIVOR("Survivor", ChatFormatting.GREEN,
            /*hostile*/ false, /*nomadic*/ false, /*raids*/ false, /*trades*/ true,
            /*retreats*/ true, /*assists*/ true, /*guards*/ false,
            /*gatherMul*/ 1.0, /*maxHealth*/ 20.0, /*attackDmg*/ 1.0, /*speed*/ 0.30),

    /** Mining specialist with a tripled gather target. */
    MINER("Miner", ChatFormatting.AQUA,
            false, false, false, true, true, true, false, 3.0, 20.0, 1.0, 0.30),

    /** Farming specialist. */
    FARMER("Farmer", ChatFormatting.YELLOW,
            false, false, false, true, true, true, false, 1.0, 20.0, 1.0, 0.30),

    /** Building specialist with a larger gather target. */
    BUILDER("Builder", ChatFormatting.GOLD,
            false, false, false, true, true, true, false, 1.5, 20.0, 1.0, 0.30),

    /** Defender: guards, with extra health. */
    GUARD("Guard", ChatFormatting.BLUE,
            false, false, false, true, true, true, true, 1.0, 24.0, 1.0, 0.30),

    /** Trader. */
    MERCHANT("Merchant", ChatFormatting.LIGHT_PURPLE,
            false, false, false, true, true, true, false, 1.0, 20.0, 1.0, 0.30),

    /** Reclusive solo: no trading, no assisting. */
    HERMIT("Hermit", ChatFormatting.DARK_GREEN,
            false, false, false, false, true, false, false, 1.0, 20.0, 1.0, 0.30),

    /** Hostile, nomadic raider. */
    RAIDER("Raider", ChatFormatting.DARK_RED,
            /*hostile*/ true, /*nomadic*/ true, /*raids*/ true, /*trades*/ false,
            /*retreats*/ true, /*assists*/ false, /*guards*/ false,
            /*gatherMul*/ 1.0, /*maxHealth*/ 22.0, /*attackDmg*/ 1.0, /*speed*/ 0.30),

    /** Hostile, nomadic raider that never retreats, with extra health. */
    GRIEFER("Griefer", ChatFormatting.RED,
            /*hostile*/ true, /*nomadic*/ true, /*raids*/ true, /*trades*/ false,
            /*retreats*/ false, /*assists*/ false, /*guards*/ false,
            /*gatherMul*/ 1.0, /*maxHealth*/ 24.0, /*attackDmg*/ 1.0, /*speed*/ 0.30),

    /** Survivor variant; labelled "Survivor" so it reads the same as a survivor. */
    MOLE("Survivor", ChatFormatting.GREEN,
            /*hostile*/ false, /*nomadic*/ false, /*raids*/ false, /*trades*/ true,
            /*retreats*/ true, /*assists*/ true, /*guards*/ false,
            /*gatherMul*/ 1.0, /*maxHealth*/ 20.0, /*attackDmg*/ 1.0, /*speed*/ 0.30);

    /**
     * Default weights for {@link #SURVIVOR}, {@link #MINER}, {@link #FARMER},
     * {@link #BUILDER}, {@link #GUARD}, {@link #MERCHANT}, {@link #HERMIT},
     * {@link #RAIDER}, {@link #GRIEFER}, {@link #MOLE}, in declaration order.
     */
    private static final int[] WEIGHTS = {30, 12, 10, 8, 8, 7, 5, 8, 7, 4};

    /**
     * Labels are not unique: MOLE shares "Survivor" with SURVIVOR, so identify personalities by
     * name(), not by label.
     */
    private final String label;
    private final ChatFormatting colour;
    private final boolean hostile;
    private final boolean nomadic;
    private final boolean raids;
    private final boolean trades;
    private final boolean retreats;
    private final boolean assists;
    private final boolean guards;
    private final double gatherMultiplier;
    private final double maxHealth;
    private final double attackDamage;
    private final double speed;

    /**
     * Arguments are positional and must follow the order of the labelled rows above; the seven
     * booleans are easy to swap.
     */
    Personality(String label, ChatFormatting colour,
                boolean hostile, boolean nomadic, boolean raids, boolean trades,
                boolean retreats, boolean assists, boolean guards,
                double gatherMultiplier, double maxHealth, double attackDamage, double speed) {
        this.label = label;
        this.colour = colour;
        this.hostile = hostile;
        this.nomadic = nomadic;
        this.raids = raids;
        this.trades = trades;
        this.retreats = retreats;
        this.assists = assists;
        this.guards = guards;
        this.gatherMultiplier = gatherMultiplier;
        this.maxHealth = maxHealth;
        this.attackDamage = attackDamage;
        this.speed = speed;
    }

    public String label() {
        return label;
    }

    public ChatFormatting colour() {
        return colour;
    }

    public boolean hostile() {
        return hostile;
    }

    public boolean nomadic() {
        return nomadic;
    }

    public boolean raids() {
        return raids;
    }

    public boolean trades() {
        return trades;
    }

    public boolean retreats() {
        return retreats;
    }

    public boolean assists() {
        return assists;
    }

    public boolean guards() {
        return guards;
    }

    /**
     * Multiplier applied to the bot's gather target.
     */
    public double gatherMultiplier() {
        return gatherMultiplier;
    }

    /**
     * Maximum health for this personality.
     */
    public double maxHealth() {
        return maxHealth;
    }

    /**
     * Attack damage for this personality.
     */
    public double attackDamage() {
        return attackDamage;
    }


    /**
     * Movement speed for this personality.
     */
    public double speed() {
        return speed;
    }

    /** Parses a {@link #name()} identifier back to a {@link Personality}, or {@link #SURVIVOR} on failure. */
    public static Personality byName(String name) {
        // Matches the constant name, ignoring case, and never the label: "mole" gives MOLE, while
        // "Survivor" gives SURVIVOR. A null or unknown name gives SURVIVOR.
        for (Personality p : values()) {
            if (p.name().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return SURVIVOR;
    }

    /** Picks a personality from the default weight table {@link #WEIGHTS}. */
    public static Personality random(RandomSource rnd) {
        // With the default table SURVIVOR comes up 30 times in 99 and MOLE 4 in 99.
        return random(rnd, WEIGHTS);
    }

    /**
     * Picks a personality based on the provided weight table. {@code null} or
     * wrong-length weight arrays fall back to {@link #WEIGHTS}; negative weights
     * count as zero, and an all-zero table yields {@link #SURVIVOR}.
     */
    public static Personality random(RandomSource rnd, int[] weights) {
        // A table needs one entry per constant. WEIGHTS must grow with the enum; otherwise it
        // fails this check too, and as the fallback it gives any new constant no chance at all.
        if (weights == null || weights.length != values().length) {
            weights = WEIGHTS;
        }
        int total = 0;
        for (int w : weights) {
            total += Math.max(0, w);
        }
        if (total <= 0) {
            return SURVIVOR;
        }
        // roll lies in [0, total). With the default table total is 99: 0 to 29 gives SURVIVOR, 30
        // to 41 MINER, 42 to 51 FARMER, and so on. A zero weight is never chosen.
        int roll = rnd.nextInt(total);
        for (int i = 0; i < weights.length; i++) {
            roll -= Math.max(0, weights[i]);
            if (roll < 0) {
                return values()[i];
            }
        }
        // With a positive total the loop always returns before this line.
        return SURVIVOR;
    }
}
