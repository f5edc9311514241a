// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

/** A literal text or a translation key with arguments (no language files: a key shows as itself, %s filled by the arguments). */
public class MutableComponent implements Component {
    private final String text, key;
    private final Object[] args;
    private String fallback;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }
    MutableComponent withFallback(String f) { this.fallback = f; return this; }

    @Override public String getContentsString() {
        if (text != null) return text;
        String pattern = fallback != null ? fallback : key;
        if (args.length == 0) return pattern;
        Object[] strs = new Object[args.length];
        for (int i = 0; i < args.length; i++) strs[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        if (!pattern.contains("%")) return pattern;
        try { return String.format(pattern, strs); } catch (RuntimeException e) { return pattern; }
    }
    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }
    @Override public MutableComponent plainCopy() { MutableComponent m = new MutableComponent(text, key, args.clone()); m.fallback = fallback; return m; }
    public String getKey() { return key; }

    public MutableComponent setStyle(Style s) { this.style = s; return this; }
    public MutableComponent append(String s) { return append(Component.literal(s)); }
    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent withStyle(UnaryOperator<Style> f) { return setStyle(f.apply(style)); }
    public MutableComponent withStyle(Style s) { return setStyle(s.applyTo(style)); }
    public MutableComponent withStyle(ChatFormatting... fs) { return setStyle(style.applyFormats(fs)); }
    public MutableComponent withStyle(ChatFormatting f) { return setStyle(style.applyFormat(f)); }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent m && Objects.equals(text, m.text) && Objects.equals(key, m.key)
                && java.util.Arrays.equals(args, m.args) && style.equals(m.style) && siblings.equals(m.siblings);
    }
    @Override public int hashCode() { return Objects.hash(text, key, style, siblings); }
    @Override public String toString() { return getString(); }
}
