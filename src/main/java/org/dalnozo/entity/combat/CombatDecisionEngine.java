/*
 * Chooses a combat response from a snapshot of an entity's situation, and separately tests whether
 * a projectile moving in a straight line will pass within hit range. decide applies hard overrides
 * in a fixed order: an imminent explosion, then an incoming projectile that can be dodged, blocked
 * or covered from, then a healthy one-on-one melee duel. Only when none of these applies does it
 * score every response and return the highest. The class holds no state, so both methods can be
 * called in any order.
 */
package org.dalnozo.entity.combat;

import java.util.EnumMap;

/** Pure tactical scoring. Distances are in world units, projectile times in ticks and health as fractions. */
public final class CombatDecisionEngine {
    public enum Response { NONE, DODGE, BLOCK, EVADE_BLAST, TAKE_COVER, RETREAT, RANGED_KITE, CLOSE_ZIGZAG, MELEE_KITE }
    public record Situation(double healthFraction, double distance, double learnedDamage, int nearbyThreats,
            boolean projectileIncoming, double projectileTicks, boolean safeDodge, boolean shield, boolean cover,
            boolean explosionImminent, boolean usableWeapon, boolean bow, boolean enemyRanged,
            boolean enemyFaster, boolean enemyFlying) {}
    public record Decision(Response response, double score, String reason) {}
    public record ProjectileIntercept(boolean incoming, double ticks, double missDistance) {}

    private CombatDecisionEngine() {}

    /** Chooses the best response while guaranteeing survival outranks ordinary combat preference. */
    public static Decision decide(Situation s) {
        if (s == null) return new Decision(Response.NONE, 0, "no threat");
        if (s.explosionImminent()) return new Decision(Response.EVADE_BLAST, 1000, "imminent explosion");
        if (s.projectileIncoming()) {
            // A safe dodge outranks a shield, and both outrank cover.
            double projectileUrgency = Math.max(0, 12 - s.projectileTicks()) * 8.0;
            if (s.safeDodge()) return new Decision(Response.DODGE, 900 + projectileUrgency, "incoming projectile");
            if (s.shield()) return new Decision(Response.BLOCK, 850 + projectileUrgency, "block incoming projectile");
            if (s.cover()) return new Decision(Response.TAKE_COVER, 800 + projectileUrgency, "break ranged line of sight");
        }
        // Healthy single melee duels stay committed to close melee. Ranged/flying foes and larger enemy groups still enter the full scoring model below.
        if (s.usableWeapon() && !s.bow() && !s.enemyRanged() && !s.enemyFlying()
                && s.nearbyThreats() <= 1 && s.healthFraction() >= 0.72 && s.learnedDamage() < 5.0) {
            return new Decision(Response.MELEE_KITE, 200, "manageable melee threat");
        }
        // Every response starts at -1000 so one that is never scored, such as EVADE_BLAST, cannot
        // win here. NONE starts at 0, so a response must score above zero to be chosen.
        EnumMap<Response, Double> scores = new EnumMap<>(Response.class);
        for (Response response : Response.values()) scores.put(response, -1000.0);
        scores.put(Response.NONE, 0.0);
        double injury = Math.max(0, 1 - s.healthFraction());
        // Each threat beyond the first adds 3 to danger, so learned damage 3 with two nearby
        // threats gives 3 + 3 = 6.
        double danger = Math.max(0, s.learnedDamage()) + Math.max(0, s.nearbyThreats() - 1) * 3.0;
        if (s.projectileIncoming()) {
            double projectileUrgency = Math.max(0, 12 - s.projectileTicks()) * 8.0;
            scores.put(Response.DODGE, (s.safeDodge() ? 150.0 : 20.0) + projectileUrgency);
            // Without a shield BLOCK is pushed far below zero. With one, a projectile at least 4
            // ticks out earns 20 more because there is time to raise it.
            scores.put(Response.BLOCK, (s.shield() ? 145.0 : -500.0) + projectileUrgency + (s.projectileTicks() >= 4 ? 20.0 : 0.0));
            scores.put(Response.TAKE_COVER, (s.cover() ? 130.0 : 10.0) + projectileUrgency * 0.7);
        }
        // Taking the maximum keeps a higher projectile-driven cover score from being lowered by
        // the general cover formula.
        scores.put(Response.TAKE_COVER, Math.max(scores.get(Response.TAKE_COVER), (s.cover() ? 55.0 : 5.0) + injury * 100.0 + danger * 5.0 + (s.enemyRanged() ? 35.0 : 0.0)));
        scores.put(Response.RETREAT, 35.0 + injury * 120.0 + danger * 6.0 + (!s.usableWeapon() && !s.bow() ? 70.0 : 0.0) + (s.enemyFaster() ? -10.0 : 10.0));
        scores.put(Response.RANGED_KITE, s.bow() ? 100.0 + s.distance() * 1.5 + (s.enemyFlying() ? 25.0 : 0.0) : -500.0);
        scores.put(Response.CLOSE_ZIGZAG, s.usableWeapon() && s.enemyRanged() && !s.enemyFlying() ? 62.0 + s.healthFraction() * 30.0 - danger * 3.0 : -500.0);
        scores.put(Response.MELEE_KITE, s.usableWeapon() && !s.enemyFlying() ? 58.0 + s.healthFraction() * 35.0 - danger * 3.0 : -500.0);
        // Crisis bonus. For example, at health 0.4, learned damage 3, two threats, a weapon, a
        // melee foe that is not faster and no cover: RETREAT is 35 + 72 + 36 + 10 = 153, plus 130
        // = 283, which beats MELEE_KITE at 58 + 14 - 18 = 54.
        if (s.healthFraction() <= 0.45 || s.nearbyThreats() >= 3 || s.learnedDamage() >= 7.0) {
            scores.compute(Response.RETREAT, (k, v) -> v + 130.0);
            if (s.cover()) scores.compute(Response.TAKE_COVER, (k, v) -> v + 145.0);
        }
        if (!s.usableWeapon() && !s.bow()) {
            scores.compute(Response.RETREAT, (k, v) -> v + 90.0);
            if (s.cover()) scores.compute(Response.TAKE_COVER, (k, v) -> v + 140.0);
        }
        // A strict comparison means ties go to the earlier enum constant. NONE is kept when
        // nothing scores above 0.
        Response best = Response.NONE; double bestScore = scores.get(best);
        for (Response response : Response.values()) {
            double score = scores.get(response);
            if (score > bestScore) { best = response; bestScore = score; }
        }
        return new Decision(best, bestScore, reason(best, s));
    }

    /** Finds the closest approach of a projectile moving along a straight line within the tick limit. */
    public static ProjectileIntercept projectileIntercept(double rx, double ry, double rz,
            double vx, double vy, double vz, double maxTicks, double hitRadius) {
        double speedSquared = vx * vx + vy * vy + vz * vz;
        if (speedSquared < 0.00001) return new ProjectileIntercept(false, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
        // Projecting r onto v gives the time t that minimizes |r - v*t|. For r = (10, 1, 0) and v
        // = (2, 0, 0): t = 20 / 4 = 5, and the miss distance is 1.
        double ticks = (rx * vx + ry * vy + rz * vz) / speedSquared;
        // A negative time means the closest approach has already passed. A time beyond maxTicks is
        // reported but not treated as incoming.
        if (ticks < 0 || ticks > maxTicks) return new ProjectileIntercept(false, ticks, Double.POSITIVE_INFINITY);
        double x = rx - vx * ticks, y = ry - vy * ticks, z = rz - vz * ticks;
        double miss = Math.sqrt(x * x + y * y + z * z);
        return new ProjectileIntercept(miss <= hitRadius, ticks, miss);
    }

    private static String reason(Response response, Situation s) {
        return switch (response) {
            case NONE -> "no response needed";
            case DODGE -> "incoming projectile";
            case BLOCK -> "block incoming projectile";
            case EVADE_BLAST -> "imminent explosion";
            case TAKE_COVER -> s.enemyRanged() ? "break ranged line of sight" : "recover behind cover";
            case RETREAT -> !s.usableWeapon() && !s.bow() ? "outmatched without a weapon" : "danger exceeds fighting strength";
            case RANGED_KITE -> "maintain bow distance";
            case CLOSE_ZIGZAG -> "close on ranged attacker evasively";
            case MELEE_KITE -> "attack between enemy openings";
        };
    }
}
