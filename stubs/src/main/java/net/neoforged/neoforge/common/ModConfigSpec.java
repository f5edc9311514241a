// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.neoforged.fml.config.IConfigSpec;

/**
 * A config layout built by {@link Builder}, loaded from a plain TOML file ([section] headers, key = value,
 * # comments). Missing or invalid values take their defaults and the file is (re)written with them.
 */
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<String, String> sectionComments;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<String, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    public boolean isLoaded() { return loaded; }

    @Override
    public void load(Path file) {
        Map<String, String> raw = new HashMap<>();
        boolean rewrite = !Files.exists(file);
        try {
            if (!rewrite) {
                String section = "";
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    line = line.strip();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    if (line.startsWith("[") && line.endsWith("]")) {
                        section = line.substring(1, line.length() - 1).strip() + ".";
                        continue;
                    }
                    int eq = line.indexOf('=');
                    if (eq > 0) raw.put(section + line.substring(0, eq).strip(), line.substring(eq + 1).strip());
                }
            }
            for (ConfigValue<?> value : values) rewrite |= !value.read(raw.get(value.key()));
            if (rewrite) write(file);
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to load config " + file, e);
        }
        loaded = true;
    }

    private void write(Path file) throws IOException {
        StringBuilder out = new StringBuilder();
        String section = null;
        List<ConfigValue<?>> ordered = new ArrayList<>(values);
        ordered.sort((a, b) -> Boolean.compare(!a.section.isEmpty(), !b.section.isEmpty())); // root keys first
        for (ConfigValue<?> value : ordered) {
            String indent = value.section.isEmpty() ? "" : "\t";
            if (!value.section.equals(section)) {
                section = value.section;
                if (!section.isEmpty()) {
                    if (out.length() > 0) out.append('\n');
                    String comment = sectionComments.get(section);
                    if (comment != null) for (String l : comment.split("\n")) out.append('#').append(l).append('\n');
                    out.append('[').append(section).append("]\n");
                }
            }
            if (value.comment != null) for (String l : value.comment.split("\n")) out.append(indent).append('#').append(l).append('\n');
            if (value.min != null) out.append(indent).append("#Range: ").append(value.min).append(" ~ ").append(value.max).append('\n');
            out.append(indent).append(value.name).append(" = ").append(value.get()).append('\n');
        }
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        Files.writeString(file, out.toString(), StandardCharsets.UTF_8);
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<String, String> sectionComments = new LinkedHashMap<>();
        private final List<String> path = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder comment(String... lines) { return comment(String.join("\n", lines)); }

        /**
         * The key is ignored in this stub, unlike NeoForge, which stores it as the entry's
         * translation key.
         */
        public Builder translation(String key) { return this; }

        public Builder push(String name) {
            path.add(name);
            if (comment != null) sectionComments.put(String.join(".", path), comment);
            comment = null;
            return this;
        }

        public Builder pop() { return pop(1); }

        public Builder pop(int count) {
            if (count > path.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when only " + path.size() + " exist");
            for (int i = 0; i < count; i++) path.remove(path.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(String.join(".", path), name, comment, defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(String.join(".", path), name, comment, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(String.join(".", path), name, comment, defaultValue, min, max));
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) throw new IllegalStateException("Missing pop() for " + path);
            return new ModConfigSpec(List.copyOf(values), Map.copyOf(sectionComments));
        }
    }

    public static class ConfigValue<T extends Comparable<? super T>> implements java.util.function.Supplier<T> {
        final String section, name, comment;
        final T defaultValue, min, max;
        private final Function<String, T> parser;
        private T value;

        ConfigValue(String section, String name, String comment, T defaultValue, T min, T max, Function<String, T> parser) {
            this.section = section;
            this.name = name;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.parser = parser;
        }

        String key() { return section.isEmpty() ? name : section + "." + name; }

        /** Takes the file's text for this key; false (and the default) when it is missing or not valid. */
        boolean read(String text) {
            value = defaultValue;
            if (text == null) return false;
            try {
                T parsed = parser.apply(text);
                if (parsed == null || min != null && (parsed.compareTo(min) < 0 || parsed.compareTo(max) > 0)) return false;
                value = parsed;
                return true;
            } catch (RuntimeException e) {
                return false;
            }
        }

        @Override
        public T get() { return value == null ? defaultValue : value; }

        public void set(T value) { this.value = value; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String section, String name, String comment, boolean def) {
            super(section, name, comment, def, null, null,
                    s -> s.equals("true") ? Boolean.TRUE : s.equals("false") ? Boolean.FALSE : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String section, String name, String comment, int def, int min, int max) {
            super(section, name, comment, def, min, max, Integer::parseInt);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String section, String name, String comment, double def, double min, double max) {
            super(section, name, comment, def, min, max, Double::parseDouble);
        }
    }
}
