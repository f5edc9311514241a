/*
 * Builds settlement names from random draws, either a joke name or a FIRST prefix joined to a
 * SECOND suffix, retrying while the result is already in the caller's set.
 */
package org.dalnozo.social;

import java.util.Set;

import net.minecraft.util.RandomSource;

/**
 * Generates names for settlements.
 */
public final class SettlementNames {
    private SettlementNames() {}

    private static final String[] FIRST = {
            "Ash", "Oak", "Stone", "Iron", "River", "Hollow", "Cinder", "Fox", "Wolf", "Elm",
            "Fern", "Moss", "Reed", "Salt", "Clay", "Birch", "Cedar", "Coal", "Ember", "Frost",
            "Gold", "Hazel", "Larch", "Mill", "North", "Pine", "Raven", "Silver", "Thorn", "Willow"
    };
    private static final String[] SECOND = {
            "ford", "haven", "wick", "ridge", "hollow", "stead", "field", "bridge", "gate", "watch",
            "burrow", "cross", "moor", "fall", "reach", "rest", "brook", "hill", "mere", "vale"
    };
    private static final String[] JOKES = {
            "Spawn 2", "Not Spawn", "Base", "The Base", "Home Base", "Cobble Town",
            "Dirt Hut City", "Camp Nowhere", "Idk", "Newtown", "Ourtown", "Cabin", "The Spot"
    };

    /** A name not already in {@code used}; falls back to a numbered name. */
    public static String generate(RandomSource r, Set<String> used) {
        // Up to 40 draws are tried before falling back.
        for (int i = 0; i < 40; i++) {
            String name;
            // About one draw in six takes a joke name; the rest join two parts, e.g. Ash and ford
            // give Ashford.
            if (r.nextInt(6) == 0) {
                name = JOKES[r.nextInt(JOKES.length)];
            } else {
                name = FIRST[r.nextInt(FIRST.length)] + SECOND[r.nextInt(SECOND.length)];
            }
            if (!used.contains(name)) return name;
        }
        // The fallback appends a number from 2 to 10, such as Ashford 7, and is not checked
        // against used.
        return FIRST[r.nextInt(FIRST.length)] + SECOND[r.nextInt(SECOND.length)]
                + " " + (2 + r.nextInt(9));
    }
}
