/*
 * Declares the mod's entity types through a deferred register in the other_player namespace, so
 * OTHER_PLAYER is only usable once that register has been attached and registration has run.
 */
package org.dalnozo.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.dalnozo.entity.OtherPlayerEntity;

/**
 * The Other entity types.
 */
public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "other_player");

    /**
     * Builds a MISC-category type 0.6 blocks wide and 1.8 tall that clients track within 10
     * chunks; get() on this supplier before registration completes fails.
     */
    public static final Supplier<EntityType<OtherPlayerEntity>> OTHER_PLAYER =
            ENTITY_TYPES.register("other_player", () -> EntityType.Builder
                    .of(OtherPlayerEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.8F)
                    .clientTrackingRange(10)
                    .build("other_player"));
}
