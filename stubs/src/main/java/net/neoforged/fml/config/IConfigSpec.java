// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.neoforged.fml.config;

import java.nio.file.Path;

/** A config spec the loader can load from (and write defaults to) a file. */
public interface IConfigSpec {
    void load(Path file);
}
