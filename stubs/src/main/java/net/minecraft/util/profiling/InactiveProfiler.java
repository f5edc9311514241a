// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.util.profiling;

import java.util.function.Supplier;

/** The profiler that records nothing. */
public class InactiveProfiler implements ProfilerFiller {
    public static final InactiveProfiler INSTANCE = new InactiveProfiler();
    private InactiveProfiler() {}
    @Override public void push(String name) {}
    @Override public void push(Supplier<String> name) {}
    @Override public void pop() {}
}
