package org.dalnozo.entity;

import net.minecraft.util.RandomSource;

/**
 * Generates gamer-style names ("xX_ShadowSniper_Xx", "MLG_Wolf_42").
 * Pure function of a {@link RandomSource}, no state.
 */
public final class GamertagGenerator {

    private GamertagGenerator() {
    }

    /* Pools mix gamer-cringe, leet-speak, and edgy words. */
    private static final String[] ADJECTIVES = {
            "Dark", "Shadow", "Epic", "Pro", "Toxic", "Savage", "Silent", "Rapid", "Frost", "Blaze",
            "Iron", "Ghost", "Crimson", "Cyber", "Mystic", "Rogue", "Lucky", "Mega", "Ultra", "Hyper",
            "Lethal", "Royal", "Nitro", "Venom", "Golden", "Phantom", "Arctic", "Cosmic", "Brutal", "Swift"
    };

    private static final String[] NOUNS = {
            "Sniper", "Wolf", "Dragon", "Ninja", "Reaper", "Gamer", "Slayer", "Hunter",
            "Viper", "Falcon", "Knight", "Demon", "Tiger", "Phoenix", "Raptor", "Bandit",
            "Warrior", "Hawk", "Cobra", "Beast", "Legend", "Striker", "Wizard", "Pirate",
            "Samurai", "Goblin", "Titan", "Specter", "Marauder", "Assassin"
    };

    private static final String[] GAMER_WORDS = {
            "MLG", "GG", "OP", "Noob", "Sweat", "Clutch", "NoScope", "360", "Pwn", "Rekt"
    };

    private static final String[] LEET = {
            "Sn1per", "Pr0", "Xx", "K1ng", "Gh0st", "N00b", "Wolv3s"
    };

    /**
     * Generates a gamertag. Guaranteed to be non-null.
     * <br>It picks a pattern at random and assembles it:
     * <ol>
     *   <li>AdjectiveNoun — FrostSpecter, VenomHawk</li>
     *   <li>AdjectiveNounNumber — BlazeMarauder42, IronTiger7</li>
     *   <li>xX_AdjectiveNoun_Xx — xX_ShadowSniper_Xx</li>
     *   <li>GamerWord_Noun — MLG_Wolf, Noob_Knight</li>
     *   <li>Adjective_LeetWord_Number — Frost_Sn1per_99</li>
     *   <li>AdjectiveNoun_GamerWord — RapidHawk_GG</li>
     * </ol>
     * Then, 25% of the time, appends "_" and a number.
     */
    public static String generate(RandomSource random) {
        // Each of the six patterns has a one-in-six chance; the default arm is pattern 5.
        String name = switch (random.nextInt(6)) {
            case 0 -> pick(random, ADJECTIVES) + pick(random, NOUNS);
            // The number is appended with no separator, and the suffix below may add a second one,
            // e.g. IronTiger7_42.
            case 1 -> pick(random, ADJECTIVES) + pick(random, NOUNS) + number(random);
            case 2 -> "xX_" + pick(random, ADJECTIVES) + pick(random, NOUNS) + "_Xx";
            case 3 -> pick(random, GAMER_WORDS) + "_" + pick(random, NOUNS);
            case 4 -> pick(random, ADJECTIVES) + "_" + pick(random, LEET) + "_" + number(random);
            default -> pick(random, ADJECTIVES) + pick(random, NOUNS) + "_" + pick(random, GAMER_WORDS);
        };
        // One in four names gets an extra numeric suffix.
        if (random.nextInt(4) == 0) {
            name = name + "_" + number(random);
        }
        return name;
    }

    private static String pick(RandomSource random, String[] pool) {
        // Every pool must be non-empty, since nextInt(0) throws.
        return pool[random.nextInt(pool.length)];
    }

    /** A number of one, two or three digits. */
    private static String number(RandomSource random) {
        // The arm drawing 0 to 99 can also give one digit; only the 100 to 999 arm always gives
        // three. Nothing keeps names unique.
        return switch (random.nextInt(3)) {
            case 0 -> String.valueOf(random.nextInt(100));
            case 1 -> String.valueOf(100 + random.nextInt(900));
            default -> String.valueOf(random.nextInt(10));
        };
    }
}
