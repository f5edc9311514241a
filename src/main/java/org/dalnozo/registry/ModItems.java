/*
 * Registers a spawn egg item for the OTHER_PLAYER entity type through a separate deferred register
 * in the same namespace.
 */
package org.dalnozo.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    private ModItems() {}

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(BuiltInRegistries.ITEM, "other_player");

    /**
     * The egg receives the entity supplier rather than the resolved type, so it can be built
     * without ModEntities having finished; the two ints are the egg's base and spot colours.
     */
    public static final Supplier<Item> OTHER_PLAYER_SPAWN_EGG =
            ITEMS.register("other_player_spawn_egg",
                    () -> new DeferredSpawnEggItem(ModEntities.OTHER_PLAYER, 0x2E5BB8,
                            0xC69B77, new Item.Properties()));
}
