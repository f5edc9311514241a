// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;

/** Drawn with use animation BOW; the mod and the mobs shoot their arrows themselves. */
public class BowItem extends Item {
    public BowItem(Item.Properties properties) { super(properties); }

    /** Draw power 0..1 for the ticks drawn, full at 20. */
    public static float getPowerForTime(int ticks) {
        float f = ticks / 20.0F;
        return Math.min((f * f + f * 2.0F) / 3.0F, 1.0F);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.BOW; }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }
}
