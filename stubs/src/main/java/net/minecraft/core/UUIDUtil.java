// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.UUID;
import java.util.stream.IntStream;

public final class UUIDUtil {
    /** A UUID as four ints (most significant first), like NbtUtils.createUUID. */
    public static final Codec<UUID> CODEC = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, UUID u) { return DataResult.success(ops.createIntList(IntStream.of(uuidToIntArray(u)))); }
        @Override public <T> DataResult<UUID> parse(DynamicOps<T> ops, T in) {
            return ops.getIntStream(in).flatMap(s -> {
                int[] a = s.toArray();
                return a.length == 4 ? DataResult.success(uuidFromIntArray(a)) : DataResult.error(() -> "Expected 4 ints for a UUID");
            });
        }
    };
    private UUIDUtil() {}
    public static int[] uuidToIntArray(UUID u) {
        long m = u.getMostSignificantBits(), l = u.getLeastSignificantBits();
        return new int[] { (int) (m >> 32), (int) m, (int) (l >> 32), (int) l };
    }
    public static UUID uuidFromIntArray(int[] v) {
        return new UUID((long) v[0] << 32 | (v[1] & 0xFFFFFFFFL), (long) v[2] << 32 | (v[3] & 0xFFFFFFFFL));
    }
}
