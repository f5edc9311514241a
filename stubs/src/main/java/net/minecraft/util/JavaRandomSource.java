// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.util;

import java.util.Random;

/** The plain LCG random (same generator as java.util.Random). */
final class JavaRandomSource implements RandomSource {
    private final Random random;
    JavaRandomSource(long seed) { random = new Random(seed); }
    @Override public int nextInt() { return random.nextInt(); }
    @Override public int nextInt(int bound) { if (bound <= 0) throw new IllegalArgumentException("Bound must be positive"); return random.nextInt(bound); }
    @Override public long nextLong() { return random.nextLong(); }
    @Override public boolean nextBoolean() { return random.nextBoolean(); }
    @Override public float nextFloat() { return random.nextFloat(); }
    @Override public double nextDouble() { return random.nextDouble(); }
    @Override public double nextGaussian() { return random.nextGaussian(); }
}
