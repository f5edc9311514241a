// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.IntStream;

/** The operations the stand-in codecs use (NbtOps implements them). */
public interface DynamicOps<T> {
    T empty();
    T createString(String s);
    DataResult<String> getStringValue(T input);
    T createInt(int v);
    DataResult<Number> getNumberValue(T input);
    T createIntList(IntStream s);
    DataResult<IntStream> getIntStream(T input);
    T createMap(Map<T, T> map);
    DataResult<T> get(T input, String key);
}
