// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        this.effectiveDifficulty = calculate(base, levelTime, chunkInhabitedTime, moonBrightness);
    }
    /** Stand-in: grows from 0.75x to 1.25x of the difficulty id with world age, chunk use and moon. */
    private static float calculate(Difficulty d, long levelTime, long inhabited, float moon) {
        if (d == Difficulty.PEACEFUL) return 0.0f;
        float age = Math.max(0f, Math.min(1f, levelTime / 1_512_000f));
        float used = Math.max(0f, Math.min(1f, inhabited / 3_600_000f));
        return d.getId() * (0.75f + 0.2f * age + 0.2f * used + 0.1f * Math.max(0f, Math.min(1f, moon)));
    }
    public Difficulty getDifficulty() { return base; }
    public float getEffectiveDifficulty() { return effectiveDifficulty; }
    public boolean isHard() { return effectiveDifficulty >= Difficulty.HARD.ordinal(); }
    public boolean isHarderThan(float v) { return effectiveDifficulty > v; }
    public float getSpecialMultiplier() {
        if (effectiveDifficulty < 2.0f) return 0.0f;
        return effectiveDifficulty > 4.0f ? 1.0f : (effectiveDifficulty - 2.0f) / 2.0f;
    }
}
