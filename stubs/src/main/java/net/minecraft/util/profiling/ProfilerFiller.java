// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.util.profiling;

import java.util.function.Supplier;

public interface ProfilerFiller {
    void startTick();
    void endTick();
    void push(String name);
    void push(Supplier<String> name);
    void pop();
    void popPush(String name);
    void popPush(Supplier<String> name);
    void incrementCounter(String name, int count);
    default void incrementCounter(String name) { incrementCounter(name, 1); }
}
