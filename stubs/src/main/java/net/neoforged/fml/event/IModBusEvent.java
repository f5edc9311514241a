// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.neoforged.fml.event;

/** Marker of events posted on a mod's own bus. */
public interface IModBusEvent {}
