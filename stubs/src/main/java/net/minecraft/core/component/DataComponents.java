// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.core.component;

import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/** The component types the stand-in uses. DAMAGE and CUSTOM_NAME are saved with a stack. */
public final class DataComponents {
    private DataComponents() {}

    public static final DataComponentType<Integer> MAX_STACK_SIZE = DataComponentType.<Integer>builder().build();
    public static final DataComponentType<Integer> MAX_DAMAGE = DataComponentType.<Integer>builder().build();
    public static final DataComponentType<Integer> DAMAGE = DataComponentType.<Integer>builder()
            .persistent("minecraft:damage", IntTag::valueOf, t -> ((NumericTag) t).getAsInt()).build();
    public static final DataComponentType<Component> CUSTOM_NAME = DataComponentType.<Component>builder()
            .persistent("minecraft:custom_name", c -> StringTag.valueOf(c.getString()), t -> Component.literal(t.getAsString())).build();
    static final DataComponentType<?>[] SAVED = {DAMAGE, CUSTOM_NAME};

    /** The component types written with an item stack. */
    public static DataComponentType<?>[] savedTypes() { return SAVED.clone(); }

    public static final DataComponentType<FoodProperties> FOOD = DataComponentType.<FoodProperties>builder().build();
    public static final DataComponentType<Fireworks> FIREWORKS = DataComponentType.<Fireworks>builder().build();
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS =
            DataComponentType.<ItemAttributeModifiers>builder().build();
}
