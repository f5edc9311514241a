package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;
import com.mojang.logging.LogUtils;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.system.InventoryPolicy;
import org.slf4j.Logger;

/**
 * Empties the inventory when it's jammed AND the worker has nowhere to store it:
 * no claimed home, or a home whose storage is full. As a last resort it drops
 * whatever {@link InventoryPolicy} reports as surplus on the ground to free space.
 */
public class MakeRoomBehavior extends Behavior<OtherPlayerEntity> {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Ticks between clearing attempts.
     */
    private static final int COOLDOWN = 100;

    private long canStartAt = 0;

    public MakeRoomBehavior() {
        // No memory requirements and a one-tick duration, so all work happens in start.
        super(ImmutableMap.of(), 1);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity entity) {
        // Inventory full, something dispensable in it, and no place to put it.
        return level.getGameTime() >= canStartAt
                && entity.hasNoEmptyInventorySlots()
                // A claimed home with free storage is there to bank into instead.
                && (!entity.hasHomeClaimed() || entity.isHomeStorageFull())
                && hasJunk(entity);
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity entity, long time) {
        SimpleContainer bag = entity.getInventory();
        int dropped = 0;
        for (InventoryPolicy.Surplus entry : InventoryPolicy.surplus(entity)) {
            ItemStack stack = bag.getItem(entry.slot());
            if (stack.isEmpty()) continue;
            // spawnAtLocation may give null. The drop is kept from being picked up so it doesn't
            // come straight back into the pockets.
            ItemEntity drop = entity.spawnAtLocation(stack.copyWithCount(entry.count()));
            if (drop != null) drop.setNeverPickUp();
            stack.shrink(entry.count());
            if (stack.isEmpty()) bag.setItem(entry.slot(), ItemStack.EMPTY);
            dropped += entry.count();
        }
        if (dropped > 0) {
            LOGGER.info("[#{}] MakeRoomBehavior: no home to store in — dropped {} surplus/junk items to free space", entity.getId(), dropped);
        }
        // Cooldown applies even if nothing was dropped.
        canStartAt = time + COOLDOWN;
    }

    private static boolean hasJunk(OtherPlayerEntity entity) {
        return InventoryPolicy.hasSurplus(entity);
    }
}
