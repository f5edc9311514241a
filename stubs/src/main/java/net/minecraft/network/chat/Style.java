// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

/** Colour plus bold/italic/underlined/strikethrough/obfuscated flags. Immutable. */
public final class Style {
    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class));
    private final ChatFormatting color;
    private final Set<ChatFormatting> formats;

    private Style(ChatFormatting color, Set<ChatFormatting> formats) { this.color = color; this.formats = formats; }

    public boolean isEmpty() { return this == EMPTY || (color == null && formats.isEmpty()); }

    public Style withColor(ChatFormatting c) { return c != null && !c.isColor() ? this : new Style(c, formats); }
    private Style withFlag(ChatFormatting f, Boolean on) {
        Set<ChatFormatting> s = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        if (Boolean.TRUE.equals(on)) s.add(f); else s.remove(f);
        return new Style(color, s);
    }
    public Style applyFormat(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return EMPTY;
        return f.isColor() ? withColor(f) : withFlag(f, true);
    }
    public Style applyFormats(ChatFormatting... fs) { Style s = this; for (ChatFormatting f : fs) s = s.applyFormat(f); return s; }
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        Set<ChatFormatting> s = EnumSet.noneOf(ChatFormatting.class);
        // Flags are unioned with the parent's, so a child cannot switch off a flag the parent
        // sets, unlike the game, where a child's explicit false overrides the parent.
        s.addAll(parent.formats); s.addAll(formats);
        return new Style(color != null ? color : parent.color, s);
    }
    @Override public boolean equals(Object o) { return this == o || o instanceof Style s && s.color == color && s.formats.equals(formats); }
    @Override public int hashCode() { return java.util.Objects.hash(color, formats); }
    @Override public String toString() { return "Style{color=" + color + ", formats=" + formats + "}"; }
}
