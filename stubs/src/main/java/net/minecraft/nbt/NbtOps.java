// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Map;
import java.util.stream.IntStream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();
    protected NbtOps() {}

    @Override public Tag empty() { return EndTag.INSTANCE; }
    @Override public Tag createString(String s) { return StringTag.valueOf(s); }
    @Override public DataResult<String> getStringValue(Tag t) { return t instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + t); }
    @Override public Tag createInt(int v) { return IntTag.valueOf(v); }
    @Override public DataResult<Number> getNumberValue(Tag t) { return t instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + t); }
    @Override public Tag createIntList(IntStream s) { return new IntArrayTag(s.toArray()); }
    /**
     * Only an IntArrayTag, an empty list or a list of IntTag is read here, whereas the game also
     * reads other numeric lists and arrays as ints.
     */
    @Override public DataResult<IntStream> getIntStream(Tag t) {
        if (t instanceof IntArrayTag a) return DataResult.success(IntStream.of(a.getAsIntArray()));
        if (t instanceof ListTag l && (l.isEmpty() || l.getElementType() == Tag.TAG_INT)) return DataResult.success(l.stream().mapToInt(e -> ((IntTag) e).getAsInt()));
        return DataResult.error(() -> "Not an int list: " + t);
    }
    @Override public Tag createMap(Map<Tag, Tag> map) {
        CompoundTag c = new CompoundTag();
        map.forEach((k, v) -> { if (v.getId() != Tag.TAG_END) c.put(k.getAsString(), v); });
        return c;
    }
    @Override public DataResult<Tag> get(Tag t, String key) {
        if (t instanceof CompoundTag c && c.contains(key)) return DataResult.success(c.get(key));
        return DataResult.error(() -> "No key " + key + " in " + t);
    }
    @Override public String toString() { return "NBT"; }
}
