// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        // The dirty callback is a no-op here, so changed attributes are never queued for syncing
        // or updating as the game's AttributeMap does.
        return attributes.computeIfAbsent(attribute, a -> supplier.createInstance(i -> { }, a));
    }

    public boolean hasAttribute(Holder<Attribute> attribute) { return attributes.get(attribute) != null || supplier.hasAttribute(attribute); }
    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance i = attributes.get(attribute);
        return i != null ? i.getValue() : supplier.getValue(attribute);
    }

    public ListTag save() {
        ListTag list = new ListTag();
        for (AttributeInstance inst : attributes.values()) {
            if (inst == null) continue;
            ResourceLocation key = BuiltInRegistries.ATTRIBUTE.getKey(inst.getAttribute().value());
            if (key == null) continue;
            CompoundTag t = new CompoundTag();
            t.putString("id", key.toString());
            // Only the base value is saved; the game also writes each instance's permanent
            // modifiers.
            t.putDouble("base", inst.getBaseValue());
            list.add(t);
        }
        return list;
    }

    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            ResourceLocation key = ResourceLocation.tryParse(t.getString("id"));
            if (key == null) continue;
            for (Holder<Attribute> h : supplier.attributes()) {
                if (key.equals(BuiltInRegistries.ATTRIBUTE.getKey(h.value()))) {
                    AttributeInstance inst = getInstance(h);
                    if (inst != null && t.contains("base", Tag.TAG_DOUBLE)) inst.setBaseValue(t.getDouble("base"));
                }
            }
        }
    }
}
