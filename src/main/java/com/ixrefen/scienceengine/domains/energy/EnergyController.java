/*
 * Builds the energy topic's controller on top of the electromagnetism controller. It pairs one
 * EnergyModel with an EnergyView drawing that same model. Actor creation handles the energy
 * component names and hands every other type name back to the electromagnetism controller.
 */
package com.ixrefen.scienceengine.domains.energy;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.view.LabelActor;
import com.ixrefen.scienceengine.domains.electromagnetism.ElectroMagnetismController;
import com.ixrefen.scienceengine.domains.energy.model.ComponentType;

public class EnergyController extends ElectroMagnetismController {

    /**
     * Set only while a constructor runs, and null again once it finishes.
     */
    private static EnergyModel m;

    private static EnergyModel m() {
        if (m == null) {
            m = new EnergyModel();
        }
        return m;
    }

    public EnergyController(AbstractLearningGame app, Topic subTopic, ModelCoords modelCoords, Skin skin,
                            Fixture[] fixtures) {
        // The first m() call creates the model and the second returns it, so the view draws the
        // model passed to the superclass.
        super(app, Topic.Energy, subTopic, m(), new EnergyView(modelCoords, m(), skin), skin, fixtures);
        // Clearing the field makes the next controller build a fresh model instead of sharing this
        // one.
        EnergyController.m = null;
    }

    @Override
    protected Actor createActor(String name, String type, Science2DBody body,
                                String model, String textureName, TextureRegion textureRegion) {
        ComponentType componentType;
        try {
            // Names outside the energy ComponentType, such as electromagnetism types, throw here
            // and go to the superclass unchanged.
            componentType = ComponentType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return super.createActor(name, type, body, model, textureName, textureRegion);
        }
        Actor actor;
        switch (componentType) {
        case Energy:
            actor = new LabelActor(body, textureRegion);
            break;
        default:
            actor = null;
            break;
        }
        return actor;

    }
}
