// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.core.component;

import java.util.List;

import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class DataComponents {
    private DataComponents() {}

    public static final DataComponentType<Integer> MAX_STACK_SIZE = plain();
    public static final DataComponentType<Integer> MAX_DAMAGE = plain();
    /**
     * The types built by plain() have no save key, so they are never written with a stack here,
     * though the game persists them.
     */
    public static final DataComponentType<Integer> DAMAGE = new DataComponentType<>("minecraft:damage",
            IntTag::valueOf, t -> ((NumericTag) t).getAsInt());
    /**
     * The name is saved as its plain text, so styling is lost, unlike the game, which stores the
     * full text component.
     */
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("minecraft:custom_name",
            c -> StringTag.valueOf(c.getString()), t -> Component.literal(t.getAsString()));
    public static final DataComponentType<FoodProperties> FOOD = plain();
    public static final DataComponentType<Fireworks> FIREWORKS = plain();
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = plain();
    /** The types written with an item stack. */
    public static final List<DataComponentType<?>> SAVED = List.of(DAMAGE, CUSTOM_NAME);

    private static <T> DataComponentType<T> plain() { return new DataComponentType<>(null, null, null); }
}
