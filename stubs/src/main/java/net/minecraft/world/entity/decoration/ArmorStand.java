// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.decoration;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    private final ItemStack[] handItems = {ItemStack.EMPTY, ItemStack.EMPTY};
    private final ItemStack[] armorItems = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) { super(type, level); }

    public ArmorStand(Level level, double x, double y, double z) {
        this(EntityType.ARMOR_STAND, level);
        setPos(x, y, z);
    }

    @Override public Iterable<ItemStack> getHandSlots() { return Arrays.asList(handItems); }
    @Override public Iterable<ItemStack> getArmorSlots() { return Arrays.asList(armorItems); }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> handItems[slot.getIndex()];
            case HUMANOID_ARMOR -> armorItems[slot.getIndex()];
            default -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot.getType()) {
            case HAND -> handItems[slot.getIndex()] = stack;
            case HUMANOID_ARMOR -> armorItems[slot.getIndex()] = stack;
            default -> { }
        }
    }


    /** Any hit breaks the stand, dropping it and what it wears. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // One hit breaks it here; the game's stand needs two quick hits from a survival player,
        // and breaks at once in creative or from explosions.
        if (level().isClientSide || isRemoved() || isInvulnerableTo(source)) return false;
        if (level() instanceof ServerLevel) {
            for (ItemStack s : handItems) if (!s.isEmpty()) spawnAtLocation(s);
            for (ItemStack s : armorItems) if (!s.isEmpty()) spawnAtLocation(s);
        }
        kill();
        return true;
    }

    @Override
    public void aiStep() {
        travel(net.minecraft.world.phys.Vec3.ZERO);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Only the worn items are saved here; the game also stores flags such as Invisible, Small,
        // ShowArms, NoBasePlate and Marker, plus the Pose.
        super.addAdditionalSaveData(tag);
        var access = level().registryAccess();
        ListTag armor = new ListTag();
        for (ItemStack s : armorItems) armor.add(s.isEmpty() ? new CompoundTag() : s.save(access));
        tag.put("ArmorItems", armor);
        ListTag hands = new ListTag();
        for (ItemStack s : handItems) hands.add(s.isEmpty() ? new CompoundTag() : s.save(access));
        tag.put("HandItems", hands);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        var access = level().registryAccess();
        ListTag armor = tag.getList("ArmorItems", Tag.TAG_COMPOUND);
        for (int i = 0; i < armorItems.length && i < armor.size(); i++) armorItems[i] = ItemStack.parseOptional(access, armor.getCompound(i));
        ListTag hands = tag.getList("HandItems", Tag.TAG_COMPOUND);
        for (int i = 0; i < handItems.length && i < hands.size(); i++) handItems[i] = ItemStack.parseOptional(access, hands.getCompound(i));
    }
}
