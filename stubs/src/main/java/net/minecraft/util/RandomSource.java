// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.util;

public interface RandomSource {
    static RandomSource create() { return new JavaRandomSource(System.nanoTime() ^ 0x5DEECE66DL); }
    static RandomSource create(long seed) { return new JavaRandomSource(seed); }

    int nextInt();
    int nextInt(int bound);
    long nextLong();
    boolean nextBoolean();
    float nextFloat();
    double nextDouble();
    double nextGaussian();

    default int nextInt(int origin, int bound) {
        if (origin >= bound) throw new IllegalArgumentException("bound - origin is non positive");
        return origin + nextInt(bound - origin);
    }
}
