// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemCost costA;
    private final ItemStack result;
    private int uses;
    private final int maxUses;

    public MerchantOffer(ItemCost costA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.costA = costA;
        this.result = result;
        this.maxUses = maxUses;
    }

    public ItemStack getCostA() { return costA.itemStack(); }

    public ItemStack getResult() { return result; }

    public int getUses() { return uses; }

    public void increaseUses() { uses++; }

    public boolean isOutOfStock() { return uses >= maxUses; }

    /** In stock and the payment stack covers the price. */
    public boolean satisfiedBy(ItemStack payment) {
        return !isOutOfStock() && payment.is(costA.item()) && payment.getCount() >= costA.count();
    }
}
