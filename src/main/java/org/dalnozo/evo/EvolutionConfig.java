package org.dalnozo.evo;

/**
 * Tunable evolution/fitness constants, kept as plain mutable statics in one place.
 */
public final class EvolutionConfig {
    /**
     * Holds only statics, so no instances are made.
     */
    private EvolutionConfig() {}

    /** Master kill-switch. */
    public static boolean enabled = true;

    /** Ticks between decisions. */
    public static int decisionIntervalTicks = 10;

    /** Max genomes retained per personality bucket in the gene pool. */
    public static int poolSizePerBucket = 20;

    /** Bucket key: true = one bucket per personality, false = a single shared bucket. */
    public static boolean perPersonalityBuckets = true;

    // --- GA knobs ---
    public static double crossoverRate = 0.6;
    /**
     * Drawn separately for salience and for condition, so each mutates with this chance
     * independently per rule.
     */
    public static double mutationRate = 0.3;        // per-rule chance to mutate salience / condition
    public static double mutAddRule = 0.15;
    public static double mutRemoveRule = 0.10;
    public static double mutAction = 0.10;
    /**
     * The shifted threshold is then clamped to [0, 1].
     */
    public static double mutThresholdSigma = 0.15;  // Gaussian sigma for threshold gene
    /**
     * Caps random init and the add-rule mutation. Crossover is capped by the genome's own hard
     * limit instead.
     */
    public static int maxRules = 12;
    /**
     * Applies only to randomly built conditions. Mutation keeps the tree's shape.
     */
    public static int maxConditionDepth = 3;

    // --- fitness weights ---
    public static double wSurvivalPerSecond = 1.0;
    public static double wResources = 0.5;
    public static double wCollected = 0.2;
    public static double wShelter = 20.0;
    public static double wKills = 5.0;
    public static double wHealed = 0.5;
    public static double wTasks = 15.0;
    public static double wDescendants = 0.0;
}
