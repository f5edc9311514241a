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

    /** English texts of the translation keys the host shows (death messages). */
    private static final java.util.Map<String, String> EN = java.util.Map.ofEntries(
            java.util.Map.entry("death.attack.generic", "%1$s died"), java.util.Map.entry("death.attack.genericKill", "%1$s was killed"),
            java.util.Map.entry("death.attack.mob", "%1$s was slain by %2$s"), java.util.Map.entry("death.attack.player", "%1$s was slain by %2$s"),
            java.util.Map.entry("death.attack.arrow", "%1$s was shot by %2$s"), java.util.Map.entry("death.attack.thrown", "%1$s was pelted by %2$s"),
            java.util.Map.entry("death.attack.explosion", "%1$s blew up"), java.util.Map.entry("death.attack.explosion.player", "%1$s was blown up by %2$s"),
            java.util.Map.entry("death.attack.fireworks", "%1$s went off with a bang"), java.util.Map.entry("death.attack.fall", "%1$s hit the ground too hard"),
            java.util.Map.entry("death.attack.lava", "%1$s tried to swim in lava"), java.util.Map.entry("death.attack.inFire", "%1$s went up in flames"),
            java.util.Map.entry("death.attack.onFire", "%1$s burned to death"), java.util.Map.entry("death.attack.inWall", "%1$s suffocated in a wall"),
            java.util.Map.entry("death.attack.drown", "%1$s drowned"), java.util.Map.entry("death.attack.starve", "%1$s starved to death"),
            java.util.Map.entry("death.attack.magic", "%1$s was killed by magic"), java.util.Map.entry("death.attack.outOfWorld", "%1$s fell out of the world"),
            java.util.Map.entry("death.attack.cactus", "%1$s was pricked to death"));

    @Override public String getContentsString() {
        if (text != null) return text;
        String pattern = EN.getOrDefault(key, fallback != null ? fallback : key);
        // With no arguments the pattern comes back as it is, so "100%%" stays doubled. The game's
        // translation still turns %% into a single % when no arguments are given.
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
