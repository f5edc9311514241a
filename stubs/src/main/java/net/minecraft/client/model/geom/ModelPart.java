// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.client.model.geom;

/** Compile-only stand-in: a baked model part, remembered by the layer it was baked from. Nothing draws. */
public final class ModelPart {
    private final ModelLayerLocation layer;

    public ModelPart(ModelLayerLocation layer) { this.layer = layer; }

    /** Stand-in: the layer this part was baked from. */
    public ModelLayerLocation layer() { return layer; }
}
