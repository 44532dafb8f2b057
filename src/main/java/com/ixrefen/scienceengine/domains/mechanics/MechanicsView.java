/*
 * Gives the mechanics topic its view: the base Science2D view drawing the given MechanicsModel
 * with the given coordinates and skin.
 */
package com.ixrefen.scienceengine.domains.mechanics;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.view.AbstractScience2DView;

public class MechanicsView extends AbstractScience2DView {

    public MechanicsView(ModelCoords modelCoords, MechanicsModel mechanicsModel, Skin skin) {
        super(mechanicsModel, modelCoords, skin);
    }
}
