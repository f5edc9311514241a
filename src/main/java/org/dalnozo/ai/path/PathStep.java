package org.dalnozo.ai.path;

import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * One move of a {@link PathPlan}: stand on {@code feet}, after breaking
 * {@code toBreak}, and having {@code toPlace} placed when it is not null.
 */
public record PathStep(BlockPos feet, List<BlockPos> toBreak, BlockPos toPlace, Type type) {

    /**
     * PILLAR places at the old feet; DIG_DOWN breaks the block it lands in.
     */
    public enum Type { WALK, PILLAR, DIG_DOWN }

    public boolean hasWork() {
        // toBreak must be non-null. A step is plain movement only when both are empty.
        return !toBreak.isEmpty() || toPlace != null;
    }
}
