package org.dalnozo.entity.system;

import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

/**
 * A request for a number of items matching a predicate.
 */
public record StoreRequest(String id, Predicate<ItemStack> matches, int desiredCount, String purpose) {
    /**
     * Zero and negative counts are rejected, so every request asks for at least one item.
     */
    public StoreRequest {
        if (desiredCount < 1) throw new IllegalArgumentException("desiredCount must be positive");
    }
}
