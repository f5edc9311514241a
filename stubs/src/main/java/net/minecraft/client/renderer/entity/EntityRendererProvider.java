// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final ModelManager modelManager;

        public Context(ModelManager modelManager) { this.modelManager = modelManager; }

        public ModelPart bakeLayer(ModelLayerLocation layer) { return new ModelPart(layer); }

        public ModelManager getModelManager() { return modelManager; }
    }
}
