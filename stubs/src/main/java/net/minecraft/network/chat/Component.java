// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.network.chat;

import java.util.List;
import com.mojang.brigadier.Message;

public interface Component extends Message {
    Style getStyle();
    List<Component> getSiblings();
    /** This component's own text (no siblings). */
    String getContentsString();
    MutableComponent plainCopy();

    /** Text of this component and its siblings, no formatting codes. */
    @Override default String getString() {
        StringBuilder b = new StringBuilder(getContentsString());
        for (Component c : getSiblings()) b.append(c.getString());
        return b.toString();
    }
    default MutableComponent copy() {
        MutableComponent m = plainCopy().setStyle(getStyle());
        for (Component c : getSiblings()) m.append(c.copy());
        return m;
    }

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent translatable(String key) { return new MutableComponent(null, key, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) { return new MutableComponent(null, key, args).withFallback(fallback); }
    static MutableComponent empty() { return literal(""); }
}
