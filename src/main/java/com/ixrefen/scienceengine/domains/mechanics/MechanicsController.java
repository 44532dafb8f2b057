/*
 * Builds the mechanics topic's controller, pairing one MechanicsModel with a MechanicsView that
 * draws the same model. createActor turns each body into an actor. SimpleBody gets a plain
 * Science2DActor and SpringBalance gets a SpringBalanceActor. Type names that are not mechanics
 * components go to the base controller.
 */
package com.ixrefen.scienceengine.domains.mechanics;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.core.controller.AbstractScience2DController;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.mechanics.model.ComponentType;
import com.ixrefen.scienceengine.domains.mechanics.model.SpringBalance;
import com.ixrefen.scienceengine.domains.mechanics.view.SpringBalanceActor;

public class MechanicsController extends AbstractScience2DController {

    /**
     * Holds the model only during construction, so the model and view arguments share one
     * instance.
     */
    private static MechanicsModel m;

    private static MechanicsModel m() {
        if (m == null) {
            m = new MechanicsModel();
        }
        return m;
    }

    public MechanicsController(AbstractLearningGame app, Topic subTopic, ModelCoords modelCoords, Skin skin,
                               Fixture[] fixtures) {
        super(app, Topic.Mechanics, subTopic, m(), new MechanicsView(modelCoords, m(), skin), skin, fixtures);
        // Reset so each new controller builds its own model.
        MechanicsController.m = null;
    }

    @Override
    protected Actor createActor(String name, String type, Science2DBody body,
                                String model, String textureName, TextureRegion textureRegion) {
        ComponentType componentType;
        try {
            // valueOf throws IllegalArgumentException for names outside the mechanics
            // ComponentType, which routes them to the base controller.
            componentType = ComponentType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return super.createActor(name, type, body, model, textureName, textureRegion);
        }
        Actor actor;
        switch (componentType) {
        case SimpleBody:
            actor = new Science2DActor(body, textureRegion);
            break;
        case SpringBalance: 
            // The cast holds when the body came from MechanicsModel, which creates a SpringBalance
            // for this type.
            actor = new SpringBalanceActor((SpringBalance)body, textureRegion);
            break;
        default:
            actor = null;
            break;
        }
        return actor;

    }
}
