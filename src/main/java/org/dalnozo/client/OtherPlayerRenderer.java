/*
 * Draws each agent entity with the vanilla player model, one fixed skin and a worn-armour layer;
 * the constructor bakes every model from the renderer context, and the texture lookup ignores the
 * entity.
 */
package org.dalnozo.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;

import org.dalnozo.entity.OtherPlayerEntity;

/**
 * Renders an agent as a player model with the default wide skin and an armour layer.
 */
public class OtherPlayerRenderer extends HumanoidMobRenderer<OtherPlayerEntity, PlayerModel<OtherPlayerEntity>> {
    /**
     * Resolves under the default minecraft namespace, so it points at the game's built-in asset.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");

    public OtherPlayerRenderer(EntityRendererProvider.Context ctx) {
        // Passing false selects the wide-arm model, matching the wide skin; 0.5f is the shadow
        // radius.
        super(ctx, new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
        // Armour layer so agents visibly wear their armour.
        addLayer(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(ctx.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                ctx.getModelManager()));
    }

    @Override
    public ResourceLocation getTextureLocation(OtherPlayerEntity entity) {
        // Every agent gets this same skin, whatever its state.
        return TEXTURE;
    }
}
