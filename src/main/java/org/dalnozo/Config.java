/*
 * Declares every mod setting in a NeoForge ModConfigSpec, grouped into four sections:
 * personalities, spawning, social and evolution. On each config event it copies the current values
 * into plain public static fields, here and in EvolutionConfig, so other code can read them
 * without calling get(). Before the first event, the fields here hold literals equal to the spec
 * defaults, so early reads see the default values. While copying, the hostile weights are zeroed
 * when hostiles are off, and two min/max pairs are clamped so the maximum never falls below the
 * minimum.
 */
package org.dalnozo;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

@EventBusSubscriber(modid = "other_player", bus = EventBusSubscriber.Bus.MOD)
public class Config {
    /**
     * Used only inside the static initializer. Each push opens a section, and entries defined
     * before the matching pop get that section's path. Every push must be popped before build() is
     * called.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * These are handles into the spec, not values. get() returns whatever the loaded config file
     * currently holds, so they are read only in onLoad.
     */
    private static final ModConfigSpec.BooleanValue HOSTILES_ENABLED;
    private static final ModConfigSpec.IntValue W_SURVIVOR, W_MINER, W_FARMER, W_BUILDER, W_GUARD,
            W_MERCHANT, W_HERMIT, W_RAIDER, W_GRIEFER, W_MOLE;

    /**
     * The two distance entries have independent ranges, so a file can set the minimum above the
     * maximum; onLoad repairs that.
     */
    private static final ModConfigSpec.IntValue SPAWN_MAX_POPULATION, SPAWN_INTERVAL, SPAWN_MIN_DIST, SPAWN_MAX_DIST;

    private static final ModConfigSpec.BooleanValue SOCIAL_ENABLED, GRAVES_ENABLED, CHAT_ENABLED, DEBUG_LOGGING, TASKS_ENABLED, SHARED_BUILDINGS, HOME_FIRST;
    /**
     * MOLE_MIN_DAYS and MOLE_MAX_DAYS are likewise independent, and onLoad clamps them the same
     * way.
     */
    private static final ModConfigSpec.IntValue SETTLE_SIZE, LONELY_SECONDS, MIN_NOMAD_DAYS, MOLE_MIN_DAYS, MOLE_MAX_DAYS;
    private static final ModConfigSpec.DoubleValue LONELY_THRESHOLD, IDOL_CLOUT;

    // ------ evolution ------
    private static final ModConfigSpec.BooleanValue EVO_ENABLED, EVO_PER_PERSONALITY;
    private static final ModConfigSpec.IntValue EVO_DECISION_INTERVAL, EVO_POOL_SIZE, EVO_MAX_RULES, EVO_MAX_DEPTH;
    private static final ModConfigSpec.DoubleValue EVO_CROSSOVER, EVO_MUTATION, EVO_ADD_RULE, EVO_REMOVE_RULE,
            EVO_MUT_ACTION, EVO_THRESHOLD_SIGMA,
            EVO_W_SURVIVAL, EVO_W_RESOURCES, EVO_W_COLLECTED, EVO_W_SHELTER, EVO_W_KILLS, EVO_W_HEALED, EVO_W_DESCENDANTS, EVO_W_TASKS;

    /**
     * The finished spec, package-private. The handles above only return file values once this spec
     * is registered as a mod config and loaded.
     */
    static final ModConfigSpec SPEC;

    static {
        // The weights are defined in a different order from the array that onLoad builds.
        // Definition order only affects the layout of the file; the array order is what gives each
        // slot its meaning.
        BUILDER.comment("OtherPlayer entity personalities").push("personalities");
        HOSTILES_ENABLED = BUILDER.comment("If false, hostile types (raider, griefer, mole) never spawn.")
                .define("hostilesEnabled", true);
        // Each weight entry accepts 0 to 10000. A weight of 0 leaves that personality out of the
        // weighted spawn array.
        W_SURVIVOR = weight("survivorWeight", 30);
        W_MINER = weight("minerWeight", 12);
        W_FARMER = weight("farmerWeight", 10);
        W_BUILDER = weight("builderWeight", 8);
        W_GUARD = weight("guardWeight", 8);
        W_MERCHANT = weight("merchantWeight", 7);
        W_HERMIT = weight("hermitWeight", 5);
        W_RAIDER = weight("raiderWeight", 8);
        W_GRIEFER = weight("grieferWeight", 7);
        // Built inline rather than through weight() so it can carry a comment, but it uses the
        // same 0 to 10000 range.
        W_MOLE = BUILDER.comment("The Mole looks and acts like a Survivor, joins a settlement, then one night empties its chests and leaves as a Raider.")
                .defineInRange("moleWeight", 4, 0, 10000);
        BUILDER.pop();

        BUILDER.comment("Natural spawning of other players near real players").push("spawning");
        // A cap of 0 is within range. The bounds in each defineInRange call are enforced by the
        // spec, so values outside them are not passed through as written.
        SPAWN_MAX_POPULATION = BUILDER.comment("Hard cap on loaded OtherPlayers across all dimensions.")
                .defineInRange("maxPopulation", 10, 0, 500);
        SPAWN_INTERVAL = BUILDER.comment("Ticks between spawn attempts.")
                .defineInRange("spawnIntervalTicks", 200, 20, 72000);
        SPAWN_MIN_DIST = BUILDER.comment("Closest a natural spawn may be to the anchoring player (blocks).")
                .defineInRange("minSpawnDistance", 32, 8, 512);
        // The upper bound here, 1024, still lies above the lowest minimum the clamp in onLoad can
        // produce. The largest allowed minimum is 512, so the clamp yields at most 513.
        SPAWN_MAX_DIST = BUILDER.comment("Farthest a natural spawn may be from the anchoring player (blocks).")
                .defineInRange("maxSpawnDistance", 80, 16, 1024);
        BUILDER.pop();

        BUILDER.comment("Bands, settlements, graves and chat").push("social");
        SOCIAL_ENABLED = BUILDER.comment("Master switch for loneliness, bands, settlements, idols and the mole's betrayal.")
                .define("enabled", true);
        LONELY_SECONDS = BUILDER.comment("Seconds alone (no friendly survivor or player within 16 blocks) for loneliness to reach 1.0.")
                .defineInRange("lonelinessSecondsToMax", 300, 10, 86400);
        LONELY_THRESHOLD = BUILDER.comment("Loneliness (0-1) at which a survivor goes looking for company.")
                .defineInRange("lonelinessSeekThreshold", 0.7, 0.0, 1.0);
        SETTLE_SIZE = BUILDER.comment("Members a nomadic band needs before it will settle and found a named settlement.")
                .defineInRange("settleSize", 3, 2, 50);
        MIN_NOMAD_DAYS = BUILDER.comment("Minimum in-game days a band travels before it may settle.")
                .defineInRange("minNomadDays", 1, 0, 100);
        IDOL_CLOUT = BUILDER.comment("Clout a settlement member needs for its death to earn a memorial idol (leaders always qualify).")
                .defineInRange("idolCloutThreshold", 20.0, 0.0, 10000.0);
        MOLE_MIN_DAYS = BUILDER.comment("Earliest (in-game days after spawning) a Mole turns.")
                .defineInRange("moleMinDays", 2, 0, 100);
        MOLE_MAX_DAYS = BUILDER.comment("Latest (in-game days after spawning) a Mole turns.")
                .defineInRange("moleMaxDays", 5, 0, 200);
        GRAVES_ENABLED = BUILDER.comment("Other players get graves (chest + sign) when they die, and a friendly survivor collects a real player's death drops into a chest with a sign.")
                .define("gravesEnabled", true);
        // Still defined and copied in onLoad so that existing files keep a valid key.
        CHAT_ENABLED = BUILDER.comment("Legacy option retained for config compatibility. NPC speech is disabled; only death messages appear.")
                .define("chatEnabled", false);
        DEBUG_LOGGING = BUILDER.comment("Log every entity's brain state every ~5 seconds (very noisy; for debugging AI).")
                .define("debugLogging", false);
        TASKS_ENABLED = BUILDER.comment("Settlements run a task board: members stock the store, build shared buildings and keep watch according to their personality.")
                .define("tasksEnabled", true);
        SHARED_BUILDINGS = BUILDER.comment("Settlements raise a hall (communal store), a shared field and a palisade once most members have finished their huts.")
                .define("sharedBuildings", true);
        HOME_FIRST = BUILDER.comment("A survivor finishes its own hut before going mining (solo and settled alike).")
                .define("homeFirst", true);
        BUILDER.pop();

        BUILDER.comment("Evolvable peacetime-strategy system (entities inherit rule-sets from the longest-surviving)").push("evolution");
        EVO_ENABLED = BUILDER.comment("Master switch. When false, entities behave exactly as before.")
                .define("enabled", true);
        // Entries with no comment call defineInRange directly, which gives them no description in
        // the generated file.
        EVO_DECISION_INTERVAL = BUILDER.defineInRange("decisionIntervalTicks", 10, 1, 200);
        EVO_POOL_SIZE = BUILDER.defineInRange("poolSizePerBucket", 20, 1, 1000);
        EVO_PER_PERSONALITY = BUILDER.comment("Separate gene pools per personality (true) or one shared pool (false).")
                .define("perPersonalityBuckets", true);
        EVO_CROSSOVER = BUILDER.defineInRange("crossoverRate", 0.6, 0.0, 1.0);
        EVO_MUTATION = BUILDER.defineInRange("mutationRate", 0.3, 0.0, 1.0);
        EVO_ADD_RULE = BUILDER.defineInRange("mutAddRule", 0.15, 0.0, 1.0);
        EVO_REMOVE_RULE = BUILDER.defineInRange("mutRemoveRule", 0.10, 0.0, 1.0);
        EVO_MUT_ACTION = BUILDER.defineInRange("mutAction", 0.10, 0.0, 1.0);
        EVO_THRESHOLD_SIGMA = BUILDER.defineInRange("mutThresholdSigma", 0.15, 0.0, 1.0);
        // The rule count runs from 1 to 32 and the nesting depth from 1 to 6, so neither can be
        // set to zero.
        EVO_MAX_RULES = BUILDER.defineInRange("maxRules", 12, 1, 32);
        EVO_MAX_DEPTH = BUILDER.defineInRange("maxConditionDepth", 3, 1, 6);
        EVO_W_SURVIVAL = BUILDER.comment("Fitness: weight per second survived.").defineInRange("fitnessSurvivalPerSecond", 1.0, 0.0, 1000.0);
        EVO_W_RESOURCES = BUILDER.comment("Fitness: weight per resource banked in chests.").defineInRange("fitnessResources", 0.5, 0.0, 1000.0);
        EVO_W_COLLECTED = BUILDER.comment("Fitness: weight per item collected off the ground (gathering/mining drops).").defineInRange("fitnessCollected", 0.2, 0.0, 1000.0);
        EVO_W_SHELTER = BUILDER.comment("Fitness: weight per shelter tier built.").defineInRange("fitnessShelter", 20.0, 0.0, 1000.0);
        EVO_W_KILLS = BUILDER.comment("Fitness: weight per mob slain.").defineInRange("fitnessKills", 5.0, 0.0, 1000.0);
        EVO_W_HEALED = BUILDER.comment("Fitness: weight per HP regained over the life.").defineInRange("fitnessHealed", 0.5, 0.0, 1000.0);
        EVO_W_TASKS = BUILDER.comment("Fitness: weight per settlement task finished (rewards cooperative strategies).")
                .defineInRange("fitnessTasks", 15.0, 0.0, 1000.0);
        // Defaults to 0.0, so by default descendants add nothing to fitness.
        EVO_W_DESCENDANTS = BUILDER.comment("Fitness: weight per descendant (reserved; default 0).").defineInRange("fitnessDescendants", 0.0, 0.0, 1000.0);
        BUILDER.pop();

        // Must run last. An entry defined after build() would not be part of SPEC, and the section
        // stack must be empty by this point.
        SPEC = BUILDER.build();
    }

    /**
     * Shared helper for the nine weights defined through it; it keeps their range at 0 to 10000.
     */
    private static ModConfigSpec.IntValue weight(String name, int def) {
        return BUILDER.defineInRange(name, def, 0, 10000);
    }

    /** Spawn weight per personality; hostile entries are zeroed when hostiles are disabled. */
    public static int[] personalityWeights = {30, 12, 10, 8, 8, 7, 5, 8, 7, 4};

    /**
     * Mirrors of the spec values that other code reads directly. They are public and non-final,
     * and onLoad overwrites them on every config event.
     */
    public static int maxPopulation = 10;
    public static int spawnIntervalTicks = 200;
    public static int minSpawnDistance = 32;
    public static int maxSpawnDistance = 80;
    public static boolean socialEnabled = true;
    public static int lonelinessSecondsToMax = 300;
    public static double lonelinessSeekThreshold = 0.7;
    public static int settleSize = 3;
    public static int minNomadDays = 1;
    public static double idolCloutThreshold = 20.0;
    public static int moleMinDays = 2;
    public static int moleMaxDays = 5;
    public static boolean gravesEnabled = true;
    public static boolean chatEnabled = false;
    public static boolean debugLogging = false;
    public static boolean tasksEnabled = true;
    public static boolean sharedBuildingsEnabled = true;
    public static boolean homeFirst = true;

    /**
     * Runs for every ModConfigEvent, so values that a reload changes are picked up. Field writes
     * happen one by one, so a reader on another thread could see a mix of old and new values
     * mid-copy.
     */
    @SubscribeEvent
    static void onLoad(ModConfigEvent event) {
        // Read once, so that the raider, griefer and mole slots are all gated by the same value.
        boolean hostiles = HOSTILES_ENABLED.get();
        // The slot order is survivor, miner, farmer, builder, guard, merchant, hermit, raider,
        // griefer, mole, indices 0 to 9. Callers index by this order, so it must not change. A new
        // array replaces the reference instead of being written in place, so a caller still
        // holding the old array keeps the old weights.
        personalityWeights = new int[] {
                W_SURVIVOR.get(), W_MINER.get(), W_FARMER.get(), W_BUILDER.get(),
                W_GUARD.get(), W_MERCHANT.get(), W_HERMIT.get(),
                hostiles ? W_RAIDER.get() : 0,
                hostiles ? W_GRIEFER.get() : 0,
                hostiles ? W_MOLE.get() : 0
        };

        maxPopulation = SPAWN_MAX_POPULATION.get();
        spawnIntervalTicks = SPAWN_INTERVAL.get();
        minSpawnDistance = SPAWN_MIN_DIST.get();
        // Keeps the maximum strictly above the minimum. For example, a minimum of 100 with a
        // maximum of 50 gives 101, and a minimum of 32 with a maximum of 32 gives 33.
        maxSpawnDistance = Math.max(SPAWN_MIN_DIST.get() + 1, SPAWN_MAX_DIST.get());

        socialEnabled = SOCIAL_ENABLED.get();
        lonelinessSecondsToMax = LONELY_SECONDS.get();
        lonelinessSeekThreshold = LONELY_THRESHOLD.get();
        settleSize = SETTLE_SIZE.get();
        minNomadDays = MIN_NOMAD_DAYS.get();
        idolCloutThreshold = IDOL_CLOUT.get();
        moleMinDays = MOLE_MIN_DAYS.get();
        // Unlike the spawn distances, equal values are allowed here. For example, a minimum of 4
        // with a maximum of 3 gives 4, so the mole turns on day 4 exactly.
        moleMaxDays = Math.max(MOLE_MIN_DAYS.get(), MOLE_MAX_DAYS.get());
        gravesEnabled = GRAVES_ENABLED.get();
        chatEnabled = CHAT_ENABLED.get();
        debugLogging = DEBUG_LOGGING.get();
        tasksEnabled = TASKS_ENABLED.get();
        sharedBuildingsEnabled = SHARED_BUILDINGS.get();
        homeFirst = HOME_FIRST.get();

        // The evolution settings are pushed into EvolutionConfig's static fields rather than
        // mirrored in this class. Any value that class reads before the first config event is its
        // own initial value, not one from this spec.
        org.dalnozo.evo.EvolutionConfig.enabled = EVO_ENABLED.get();
        org.dalnozo.evo.EvolutionConfig.decisionIntervalTicks = EVO_DECISION_INTERVAL.get();
        org.dalnozo.evo.EvolutionConfig.poolSizePerBucket = EVO_POOL_SIZE.get();
        org.dalnozo.evo.EvolutionConfig.perPersonalityBuckets = EVO_PER_PERSONALITY.get();
        org.dalnozo.evo.EvolutionConfig.crossoverRate = EVO_CROSSOVER.get();
        org.dalnozo.evo.EvolutionConfig.mutationRate = EVO_MUTATION.get();
        org.dalnozo.evo.EvolutionConfig.mutAddRule = EVO_ADD_RULE.get();
        org.dalnozo.evo.EvolutionConfig.mutRemoveRule = EVO_REMOVE_RULE.get();
        org.dalnozo.evo.EvolutionConfig.mutAction = EVO_MUT_ACTION.get();
        org.dalnozo.evo.EvolutionConfig.mutThresholdSigma = EVO_THRESHOLD_SIGMA.get();
        org.dalnozo.evo.EvolutionConfig.maxRules = EVO_MAX_RULES.get();
        org.dalnozo.evo.EvolutionConfig.maxConditionDepth = EVO_MAX_DEPTH.get();
        // The fitness weights are copied unscaled. Each one is a multiplier between 0 and 1000,
        // and 0 turns that term off.
        org.dalnozo.evo.EvolutionConfig.wSurvivalPerSecond = EVO_W_SURVIVAL.get();
        org.dalnozo.evo.EvolutionConfig.wResources = EVO_W_RESOURCES.get();
        org.dalnozo.evo.EvolutionConfig.wCollected = EVO_W_COLLECTED.get();
        org.dalnozo.evo.EvolutionConfig.wShelter = EVO_W_SHELTER.get();
        org.dalnozo.evo.EvolutionConfig.wKills = EVO_W_KILLS.get();
        org.dalnozo.evo.EvolutionConfig.wHealed = EVO_W_HEALED.get();
        org.dalnozo.evo.EvolutionConfig.wTasks = EVO_W_TASKS.get();
        org.dalnozo.evo.EvolutionConfig.wDescendants = EVO_W_DESCENDANTS.get();
    }
}
