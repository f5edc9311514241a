/*
 * Adds one brain memory type, GATHER_TARGET, whose stored value is a block position.
 */
package org.dalnozo.registry;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMemories {
    public static final DeferredRegister<MemoryModuleType<?>> MEMORY_MODULE_TYPES = DeferredRegister.create(Registries.MEMORY_MODULE_TYPE, "other_player");

    /**
     * Supplying BlockPos.CODEC makes the memory serializable, so a stored target is kept when the
     * entity is saved and loaded.
     */
    public static final Supplier<MemoryModuleType<BlockPos>> GATHER_TARGET = MEMORY_MODULE_TYPES.register("gather_target", () -> new MemoryModuleType<>(Optional.of(BlockPos.CODEC)));

}
