// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package com.mojang.serialization;

/** A value together with the ops that read it (Brain.makeBrain gets the saved brain this way). */
public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) { this.ops = ops; this.value = value == null ? ops.empty() : value; }
    public DynamicOps<T> getOps() { return ops; }
    public T getValue() { return value; }
    @Override public String toString() { return "Dynamic[" + value + "]"; }
}
