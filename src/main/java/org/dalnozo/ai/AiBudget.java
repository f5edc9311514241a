package org.dalnozo.ai;

/**
 * Per-tick rate limits shared by all bots. The counters are global, so any
 * number of bots draws from the same budget as one.
 *
 * When the budget is spent the caller keeps acting on its cached result.
 */
public final class AiBudget {
    /**
     * Static-only holder; the budget lives in the static fields below.
     */
    private AiBudget() {}

    // One shared counter set per game tick; not thread-safe.
    private static long tick = Long.MIN_VALUE;
    private static int plans = 0; // A* plans granted this tick
    private static int scans = 0; // scans granted this tick

    /**
     * At most this many tryPlan and tryScan grants per tick, counted over all callers together.
     */
    private static final int MAX_PLANS_PER_TICK = 4;
    private static final int MAX_SCANS_PER_TICK = 6;

    /**
     * Any change of gameTime resets both counters, including a smaller value. The initial tick
     * value makes the first call always reset.
     */
    private static void roll(long gameTime) {
        if (gameTime != tick) {
            tick = gameTime;
            plans = 0;
            scans = 0;
        }
    }

    /** May this caller spend an A* plan this tick? */
    public static boolean tryPlan(long gameTime) {
        roll(gameTime);
        // A refusal does not consume budget.
        if (plans >= MAX_PLANS_PER_TICK) return false;
        plans++;
        return true;
    }

    /** May this caller spend a scan this tick? */
    public static boolean tryScan(long gameTime) {
        roll(gameTime);
        if (scans >= MAX_SCANS_PER_TICK) return false;
        scans++;
        return true;
    }
}
