// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Mines its tag's blocks at tier speed; correct tool unless the block needs a higher tier (NEEDS_*_TOOL). */
public class DiggerItem extends TieredItem {
    private final TagKey<Block> blocks;

    public DiggerItem(Tier tier, TagKey<Block> blocks, Item.Properties properties) {
        super(tier, properties);
        this.blocks = blocks;
    }

    /** Main-hand ATTACK_DAMAGE (attackDamage + tier bonus, added to the holder's base) and ATTACK_SPEED. */
    public static ItemAttributeModifiers createAttributes(Tier tier, float attackDamage, float attackSpeed) {
        return new ItemAttributeModifiers(List.of(
                entry(Attributes.ATTACK_DAMAGE, "base_attack_damage", attackDamage + tier.getAttackDamageBonus(), EquipmentSlot.MAINHAND),
                entry(Attributes.ATTACK_SPEED, "base_attack_speed", attackSpeed, EquipmentSlot.MAINHAND)));
    }

    static ItemAttributeModifiers.Entry entry(net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute,
                                              String id, double amount, EquipmentSlot slot) {
        return new ItemAttributeModifiers.Entry(attribute, new AttributeModifier(ResourceLocation.withDefaultNamespace(id),
                amount, AttributeModifier.Operation.ADD_VALUE), slot);
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) { return state.is(blocks) ? getTier().getSpeed() : 1.0F; }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        // Ranks tiers by a level against the NEEDS_*_TOOL tags, where the game checks the tier's
        // incorrect-for-drops block tag through the tool component; a tier that is not a Tiers
        // constant counts as level 0 here.
        int level = getTier() instanceof Tiers t ? t.level : 0;
        int needed = state.is(BlockTags.NEEDS_DIAMOND_TOOL) ? 3 : state.is(BlockTags.NEEDS_IRON_TOOL) ? 2
                : state.is(BlockTags.NEEDS_STONE_TOOL) ? 1 : 0;
        return state.is(blocks) && level >= needed;
    }
}
