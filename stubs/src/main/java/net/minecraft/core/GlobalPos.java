// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Decoding does not catch anything that ResourceLocation.parse throws for a malformed dimension
 * name, so it escapes from parse, where the game's codec gives an error result instead.
 */
public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
    /** Encoded as a map {dimension: "ns:path", pos: [x, y, z]}. */
    public static final Codec<GlobalPos> CODEC = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, GlobalPos g) {
            return BlockPos.CODEC.encodeStart(ops, g.pos()).map(p -> ops.createMap(java.util.Map.of(
                    ops.createString("dimension"), ops.createString(g.dimension().location().toString()), ops.createString("pos"), p)));
        }
        @Override public <T> DataResult<GlobalPos> parse(DynamicOps<T> ops, T in) {
            return ops.get(in, "dimension").flatMap(ops::getStringValue).flatMap(d -> ops.get(in, "pos").flatMap(p -> BlockPos.CODEC.parse(ops, p))
                    .map(p -> GlobalPos.of(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(d)), p)));
        }
    };

    public static GlobalPos of(ResourceKey<Level> dimension, BlockPos pos) { return new GlobalPos(dimension, pos.immutable()); }
    @Override public String toString() { return dimension + " " + pos; }
}
