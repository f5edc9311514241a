/*
 * Supplies the hooks of BuildShelterBehavior for a settlement BUILD task instead of a private
 * shelter. `wants` and `stillWants` decide whether to start or keep building. `origin`, `nextSpot`
 * and `facing` read the settlement and its shared plan to say where to build. `onComplete` logs
 * the finished job and sets a cooldown. Each hook looks up the active task afresh, so one that
 * ends or changes type mid-build makes them return false or null.
 */
package org.dalnozo.entity.behavior;

import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.ShovelItem;

import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.social.Settlements;
import org.slf4j.Logger;

/**
 * Builds the settlement structure named by the active BUILD
 * {@link org.dalnozo.social.Settlements.Task#what}, reconciled against
 * {@link SharedBlueprints} rather than a private blueprint.
 */
public class BuildSharedBehavior extends BuildShelterBehavior {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Minimum plank count before {@link #wants} claims a plank-built job. */
    private static final int MIN_PLANKS = 8;

    /** The active BUILD {@link org.dalnozo.social.Settlements.Task}, or null if there is none right now. */
    private static Settlements.Task buildTask(OtherPlayerEntity npc) {
        Settlements.Task t = npc.activeTask();
        return t != null && t.type == Settlements.TaskType.BUILD ? t : null;
    }

    @Override
    protected boolean wants(ServerLevel level, OtherPlayerEntity npc) {
        Settlements.Task t = buildTask(npc);
        // Starting requires daytime, a current BUILD task and no pull to go home. The later checks
        // then rule out shelter building, sleep and being underground.
        if (!level.isDay() || npc.wantsToBeHome() || t == null) return false;
        if (npc.wantsToBuildShelter()) return false;
        if (npc.wantsToSleep() || npc.isUnderground()) return false;
        Settlements.Settlement s = npc.settlement();
        // The settlement's structure positions only make sense in its own dimension, so an entity
        // elsewhere never starts.
        if (s == null || !s.dimension.equals(level.dimension())) return false;
        if (!hasMaterials(npc, t)) return false;
        // A null first unsatisfied spot means every block of the named structure already matches
        // the plan, so there is nothing to start.
        return SharedBlueprints.firstUnsatisfied(level, npc, s, t.what) != null;
    }

    @Override
    protected boolean stillWants(ServerLevel level, OtherPlayerEntity npc) {
        Settlements.Task t = buildTask(npc);
        if (!level.isDay() || npc.wantsToBeHome() || t == null) return false;
        // field needs a hoe, paths a shovel, everything else planks
        if (t.what.equals("field")) return npc.countItems(s -> s.getItem() instanceof HoeItem) > 0;
        if (t.what.equals("paths")) return npc.countItems(s -> s.getItem() instanceof ShovelItem) > 0;
        // Continuing is looser than starting: any plank keeps a running plank job alive, while
        // `hasMaterials` needs MIN_PLANKS to begin. With 3 planks a job already underway goes on,
        // but no new one starts.
        return npc.countItems(s -> s.is(ItemTags.PLANKS)) > 0;
    }

    private static boolean hasMaterials(OtherPlayerEntity npc, Settlements.Task t) {
        if (t.what.equals("field")) return npc.countItems(s -> s.getItem() instanceof HoeItem) > 0;
        if (t.what.equals("paths")) return npc.countItems(s -> s.getItem() instanceof ShovelItem) > 0;
        return npc.countItems(s -> s.is(ItemTags.PLANKS)) >= MIN_PLANKS;
    }

    @Override
    protected BlockPos origin(ServerLevel level, OtherPlayerEntity npc) {
        Settlements.Task t = buildTask(npc);
        Settlements.Settlement s = npc.settlement();
        // The task's `what` string is the key into the settlement's structure positions. If that
        // name has no entry, the origin is null.
        return t == null || s == null ? null : s.structures.get(t.what);
    }

    @Override
    protected ShelterBlueprint.Spot nextSpot(ServerLevel level, OtherPlayerEntity npc, BlockPos origin) {
        Settlements.Task t = buildTask(npc);
        Settlements.Settlement s = npc.settlement();
        return t == null || s == null ? null : SharedBlueprints.firstUnsatisfied(level, npc, s, t.what);
    }

    @Override
    protected Direction facing(ServerLevel level, OtherPlayerEntity npc, BlockPos origin) {
        Settlements.Settlement s = npc.settlement();
        // With no settlement the door faces south; otherwise the direction comes from the origin
        // and the settlement centre.
        return s == null ? Direction.SOUTH
                : SharedBlueprints.hallDoor(origin, s.center);
    }

    @Override
    protected void onComplete(ServerLevel level, OtherPlayerEntity npc, BlockPos origin) {
        Settlements.Task t = buildTask(npc);
        LOGGER.info("[#{}] BuildSharedBehavior: nothing more to place on {} at {} ({} placed)",
                npc.getId(), t == null ? "?" : t.what, origin.toShortString(), placed);
        // Holds off restarting for 400 ticks after a structure reports nothing left to place.
        canStartAt = level.getGameTime() + 400L;
    }

    @Override
    protected String label() { return "BuildSharedBehavior"; }

    /** Every spot comes from this structure's own plan, so its protected cells are ours to clear. */
    @Override
    protected boolean clearsOwnProtectedCells() { return true; }
}
