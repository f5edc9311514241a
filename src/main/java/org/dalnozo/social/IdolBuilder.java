package org.dalnozo.social;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

import org.dalnozo.entity.OtherPlayerEntity;

/**
 * Raises an idol — a small engraved marker — near a settlement's center
 * when a member of the community dies.
 */
public final class IdolBuilder {
    private IdolBuilder() {}

    public static final int MAX_IDOLS = 3;

    /**
     * Builds an idol near the settlement center honoring {@code dead}. Returns
     * the idol's position, or null if the settlement has no room or is full.
     */
    @Nullable
    public static BlockPos build(ServerLevel level, Settlements.Settlement s, OtherPlayerEntity dead) {
        // A settlement keeps at most MAX_IDOLS, so later deaths get no idol.
        if (s.idols.size() >= MAX_IDOLS) return null;
        BlockPos spot = findSpot(level, s.center);
        if (spot == null) return null;

        // The idol itself: a stone-brick block with an engraved sign beside it.
        level.setBlock(spot.below(), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
        // Excluding the spot keeps the sign beside the idol, never on top of it.
        BlockPos signPos = Graves.findSpot(level, spot, spot);
        if (signPos != null) {
            // One day is 24000 ticks; for example, day time 50000 gives day 2.
            long day = level.getDayTime() / 24000L;
            Graves.placeSign(level, signPos,
                    "In memory of", dead.getGamertag(),
                    dead.getPersonality().label(), "day " + day);
        }
        // Without a sign, the recorded marker is the empty block above the brick.
        BlockPos marker = signPos == null ? spot : signPos;
        Settlements.get(level.getServer()).addIdol(s, new Settlements.Idol(
                dead.getGamertag(), marker, level.getGameTime()));
        return marker;
    }

    @Nullable
    private static BlockPos findSpot(ServerLevel level, BlockPos center) {
        // Rings of radius 2 to 6 with twelve points at 30-degree steps; for example, r=2, i=3
        // gives offset (0, 2).
        for (int r = 2; r <= 6; r++) {
            for (int i = 0; i < 12; i++) {
                double a = (Math.PI * 2) * i / 12;
                int x = center.getX() + (int) Math.round(Math.cos(a) * r);
                int z = center.getZ() + (int) Math.round(Math.sin(a) * r);
                BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        new BlockPos(x, 0, z));
                // Accepts a spot within 3 blocks of the centre's height, with two air blocks over
                // a solid one.
                if (Math.abs(ground.getY() - center.getY()) <= 3
                        && level.getBlockState(ground).isAir()
                        && level.getBlockState(ground.above()).isAir()
                        && level.getBlockState(ground.below()).isSolid()) {
                    return ground;
                }
            }
        }
        return null;
    }
}
