// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.resources;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    public static final char NAMESPACE_SEPARATOR = ':';
    public static final String DEFAULT_NAMESPACE = "minecraft";
    private final String namespace, path;

    private ResourceLocation(String namespace, String path) { this.namespace = namespace; this.path = path; }

    public static ResourceLocation fromNamespaceAndPath(String ns, String path) {
        // Bad input throws IllegalArgumentException here, while the game throws its own
        // ResourceLocationException, so a caller catching only that type would miss these errors.
        if (!isValidNamespace(ns)) throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + ns + ":" + path);
        if (!isValidPath(path)) throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + ns + ":" + path);
        return new ResourceLocation(ns, path);
    }
    public static ResourceLocation withDefaultNamespace(String path) { return fromNamespaceAndPath(DEFAULT_NAMESPACE, path); }
    public static ResourceLocation parse(String s) { return bySeparator(s, NAMESPACE_SEPARATOR); }
    public static ResourceLocation bySeparator(String s, char sep) {
        int i = s.indexOf(sep);
        if (i < 0) return withDefaultNamespace(s);
        String ns = s.substring(0, i), p = s.substring(i + 1);
        return fromNamespaceAndPath(ns.isEmpty() ? DEFAULT_NAMESPACE : ns, p);
    }
    public static ResourceLocation tryParse(String s) {
        if (s == null) return null;
        int i = s.indexOf(NAMESPACE_SEPARATOR);
        String ns = i < 0 ? DEFAULT_NAMESPACE : s.substring(0, i), p = i < 0 ? s : s.substring(i + 1);
        if (ns.isEmpty()) ns = DEFAULT_NAMESPACE;
        return isValidNamespace(ns) && isValidPath(p) ? new ResourceLocation(ns, p) : null;
    }
    public static boolean isValidNamespace(String ns) {
        for (int i = 0; i < ns.length(); i++) { char c = ns.charAt(i); if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false; }
        return true;
    }
    public static boolean isValidPath(String p) {
        for (int i = 0; i < p.length(); i++) { char c = p.charAt(i); if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false; }
        return true;
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }
    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return this == o || o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public int compareTo(ResourceLocation o) { int c = path.compareTo(o.path); return c != 0 ? c : namespace.compareTo(o.namespace); }
}
